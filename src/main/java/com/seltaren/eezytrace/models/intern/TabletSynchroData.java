/*
 * Marks one item to be handed out to tablets, keyed by a caller-supplied string uuid and tagged
 * with the kind of object it refers to and a creation date. Per-tablet delivery state lives in
 * TabletSynchroDataTablet rows, which point back here through their own uuid column. When this
 * entity is loaded through an ORMLite DAO, those rows are gathered into the foreign collection.
 */
package com.seltaren.eezytrace.models.intern;

import com.seltaren.eezytrace.models.IEezyEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.Date;

@DatabaseTable(tableName = TabletSynchroData.TABLE_NAME)
public class TabletSynchroData implements IEezyEntity {

    public static final String TABLE_NAME = "inter_tablet_synchro_data";
    public static final String UUID_COLUMN = "uuid";
    public static final String TYPE_OBJECT_COLUMN = "type_object";
    public static final String CREATED_AT_COLUMN = "creationDate";

    /**
     * Holds the Java field name rather than the column name; here the two happen to be identical.
     */
    public static final String UUID_FIELD = "uuid";
   
    /**
     * This is the primary key but is not generated, so uuid must be set before create. A second
     * create with the same uuid collides with the existing key.
     */
    @DatabaseField(id = true, dataType = DataType.STRING, canBeNull = false, columnName = UUID_COLUMN)
    private String uuid;
    
    @DatabaseField(dataType = DataType.ENUM_STRING,columnName = TYPE_OBJECT_COLUMN)
    private EnumTabletSynchroType objectType;

    /**
     * Filled from TabletSynchroDataTablet rows whose uuid column points here, one per tablet.
     */
    @ForeignCollectionField
    private Collection<TabletSynchroDataTablet> tabletSynchroDataTablets;
    
    /**
     * Defaults to null and is never stamped in this class, so the caller must set it before
     * saving.
     */
    @DatabaseField(dataType = DataType.DATE, columnName = CREATED_AT_COLUMN)
    protected Date createdAt = null;
    
    public Collection<TabletSynchroDataTablet> getTabletSynchroDataTablets() {
        return tabletSynchroDataTablets;
    }

    public void setTabletSynchroDataTablets(
            Collection<TabletSynchroDataTablet> tabletSynchroDataTablets) {
        this.tabletSynchroDataTablets = tabletSynchroDataTablets;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public EnumTabletSynchroType getObjectType() {
        return objectType;
    }

    public void setObjectType(EnumTabletSynchroType objectType) {
        this.objectType = objectType;
    }

    /**
     * Kept by name (ENUM_STRING), so a renamed constant no longer matches rows already stored.
     */
    public enum EnumTabletSynchroType {
        RECORD
       ,PRODUCT_TRACKING
       ,ID_ONSERVER_PRODUCT_TRACKING
       ,ID_ON_SERVER_RECORD
       ,FILE
       ,ID_ON_SERVER_TODO_EVENT
       ,TODO_EVENT;
    }

}
