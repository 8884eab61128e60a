/*
 * Describes a stored file as a row of "core_file": owning tablet, name, MIME type, file type,
 * path, hash, creation and end dates, plus "updated" and "downloaded" flags. Name, MIME type,
 * type, hash and tablet must be set before insert because their columns are not nullable. Path and
 * end date may be left null. Both flags start false and are indexed so rows can be selected by
 * them, and the creation date defaults to the moment the object is built.
 */
package com.seltaren.eezytrace.models.core;

import com.seltaren.eezytrace.common.enums.EnumTypeFile;
import com.seltaren.eezytrace.models.AbstractDataEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Fichier enregistré
 *
 */
@DatabaseTable(tableName = "core_file")
public class File extends AbstractDataEntity {


    public static final String NAME_COLUMN = "name";
    public static final String MIME_TYPE_COLUMN = "mime_type";
    public static final String TYPE_COLUMN = "type";
    public static final String PATH_COLUMN = "path";
    public static final String HASH_COLUMN = "hash";
    public static final String UPDATED_COLUMN = "updated";
    /**
     * UPDATED_FIELD and UPDATED_COLUMN hold the same value, "updated", so either constant selects
     * the same column.
     */
    public static final String UPDATED_FIELD = "updated";
    /**
     * The column name keeps the camel case "endDate", unlike the snake-case names above.
     */
    public static final String END_DATE_COLUMN = "endDate";
    public static final String DOWNLOADED_COLUMN = "downloaded";
    public static final String CREATION_DATE_COLUMN = "creationDate";
    public static final String TABLET_JOIN_COLUMN ="tablet_id";
    /**
     * A required foreign key in "tablet_id". Without auto-refresh, a loaded File holds a Tablet
     * with only its id set.
     */
    @DatabaseField(canBeNull = false, columnName = TABLET_JOIN_COLUMN,foreign = true)
    protected Tablet tablet;

    @DatabaseField(canBeNull = false, columnName = NAME_COLUMN, dataType = DataType.STRING)
    private String name;
    @DatabaseField(canBeNull = false, columnName = MIME_TYPE_COLUMN, dataType = DataType.STRING)
    private String mimeType;

    /**
     * ENUM_STRING stores the constant's name. Renaming an EnumTypeFile constant therefore makes
     * rows that already hold the old name unreadable as that value.
     */
    @DatabaseField(canBeNull = false, columnName = TYPE_COLUMN, dataType = DataType.ENUM_STRING)
    protected EnumTypeFile type;

    /**
     * No canBeNull is given, so ORMLite's default allows null here.
     */
    @DatabaseField(columnName = PATH_COLUMN, dataType = DataType.STRING)
    private String path;

    @DatabaseField(canBeNull = false, columnName = HASH_COLUMN, dataType = DataType.STRING)
    protected String hash;


    /**
     * Starts false and is indexed as "file_updated_idx" for queries that pick files by this flag.
     */
    @DatabaseField(canBeNull = false, columnName = UPDATED_COLUMN, dataType = DataType.BOOLEAN, indexName = "file_updated_idx")
    protected boolean updated = false;

    /**
     * Set when the object is built. A row loaded from the table replaces it with the stored date.
     */
    @DatabaseField(dataType = DataType.DATE, canBeNull = false, columnName = CREATION_DATE_COLUMN)
    protected Date creationDate = new GregorianCalendar().getTime();


    /**
     * Starts false and is indexed as "file_downloaded_idx".
     */
    @DatabaseField(canBeNull = false, columnName = DOWNLOADED_COLUMN, dataType = DataType.BOOLEAN, indexName = "file_downloaded_idx")
    protected boolean downloaded = false;

    @DatabaseField( columnName = END_DATE_COLUMN, dataType = DataType.DATE)
    protected Date endDate;

    public Date getCreationDate() {
        return creationDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public EnumTypeFile getType() {
        return type;
    }

    public void setType(EnumTypeFile type) {
        this.type = type;
    }


    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public Tablet getTablet() {
        return tablet;
    }

    public void setTablet(Tablet tablet) {
        this.tablet = tablet;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
