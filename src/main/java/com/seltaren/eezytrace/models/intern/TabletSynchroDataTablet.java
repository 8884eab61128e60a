/*
 * Records the delivery state of one TabletSynchroData for one tablet: whether that tablet has
 * downloaded it and whether it must fetch it again. Both references are required, and both are
 * auto-refreshed, so reading a row also loads its Tablet and its parent TabletSynchroData. The
 * uuid column here is the link that TabletSynchroData's foreign collection follows to find these
 * rows.
 */
package com.seltaren.eezytrace.models.intern;

import com.seltaren.eezytrace.models.IEezyEntity;
import com.seltaren.eezytrace.models.core.Tablet;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = TabletSynchroDataTablet.TABLE_NAME)
public class TabletSynchroDataTablet implements IEezyEntity {

    public static final String TABLE_NAME = "inter_tablet_synchro_data_tablet";

    public static final String ID_COLUMN = "id";
    public static final String TABLET_ID_COLUMN = "tablet_id";
    /**
     * The column named uuid holds the parent TabletSynchroData's string key; this row's own key is
     * the generated integer id.
     */
    public static final String TABLET_SYNCHRO_DATA_UUID_COLUMN = "uuid";
    public static final String CREATED_AT_COLUMN = "creationDate";
    public static final String DOWNLOADED_COLUMN = "downloaded";
    public static final String NEEDS_UPDATE = "needs_update";

    /**
     * The database assigns this value, so it should be left null when a new row is created.
     */
    @DatabaseField(canBeNull = false,
            dataType = DataType.INTEGER_OBJ,
            generatedId = true,
            columnName = ID_COLUMN,
            indexName = "inter_tablet_synchro_id_idx" )
    private Integer id;

    /**
     * canBeNull = false means a create with no tablet set is rejected. foreignAutoRefresh costs
     * one extra query per row read, so loading many rows multiplies queries.
     */
    @DatabaseField(foreign = true,
            canBeNull = false,
            foreignAutoRefresh = true,
            columnName = TABLET_ID_COLUMN,
            index = true)
    private Tablet tablet;

    /**
     * Indexed, not unique: each tablet has its own row for the same TabletSynchroData.
     */
    @DatabaseField(foreign = true,
            index = true,
            columnName = TABLET_SYNCHRO_DATA_UUID_COLUMN,
            foreignAutoRefresh = true,
            canBeNull = false)
    private TabletSynchroData tabletSynchroData;

    /**
     * Nullable, and stays null unless the caller sets it.
     */
    @DatabaseField(dataType = DataType.DATE,
            columnName = CREATED_AT_COLUMN)
    private Date createdAt = null;

    /**
     * The primitive field defaults to false and the column is non-null, so a freshly created row
     * reads as not yet downloaded.
     */
    @DatabaseField(canBeNull = false,
            dataType = DataType.BOOLEAN,
            columnName = DOWNLOADED_COLUMN)
    private boolean downloaded = false;

    /**
     * Also defaults to false, so a new row is not flagged for refetch until a caller sets it.
     */
    @DatabaseField(canBeNull = false,
            dataType = DataType.BOOLEAN,
            columnName = NEEDS_UPDATE)
    private boolean needsUpdate = false;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Tablet getTablet() {
        return tablet;
    }

    public void setTablet(Tablet tablet) {
        this.tablet = tablet;
    }

    public TabletSynchroData getTabletSynchroData() {
        return tabletSynchroData;
    }

    public void setTabletSynchroData(TabletSynchroData tabletSynchroData) {
        this.tabletSynchroData = tabletSynchroData;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isNeedsUpdate() {
        return needsUpdate;
    }

    public void setNeedsUpdate(boolean needsUpdate) {
        this.needsUpdate = needsUpdate;
    }
}
