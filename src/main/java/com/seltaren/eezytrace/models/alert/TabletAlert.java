/*
 * Records the state of one alert on one tablet: whether it has been acknowledged and when, whether
 * it has been shown, and whether this state has been synchronized with the server. Both references
 * are required, indexed and auto-refreshed, so loading a row also loads its tablet and its alert.
 * The flags are independent fields and setting one changes no other, so keeping acknowledged and
 * acknowledgedDate consistent is left to the caller.
 */
package com.seltaren.eezytrace.models.alert;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.seltaren.eezytrace.models.core.Tablet;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = TabletAlert.TABLE_NAME)
public class TabletAlert extends AbstractAuditedEntity {

    public static final String TABLE_NAME = "tablet_alert";

    public static final String TABLET_FIELD_NAME = "tablet";
    public static final String ALERT_FIELD_NAME = "alert";
    public static final String TABLET_ID_JOIN_COLUMN = "tablet_id";
    public static final String ALERT_ID_JOIN_COLUMN = "alert_id";
    public static final String ACKNOLEDGED_FIELD_NAME = "acknowledged";
    public static final String SYNCHRONIZED_SERVER_COLUMN = "synchronized_server";
    public static final String ALREADY_SHOW_COLUMN = "already_show";
    public static final String ACKNOLEDGED_DATE_COLUMN = "acknowledged_date";
    public static final String ACKNOLEDGED_DATE_FIELD_NAME = "acknowledgedDate";

    /**
     * The index name is built from TABLE_NAME, giving "tablet_alert_tablet_idx", so changing
     * TABLE_NAME renames both indexes as well.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, indexName = TABLE_NAME + "_tablet_idx", columnName = TABLET_ID_JOIN_COLUMN)
    private Tablet tablet;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, indexName = TABLE_NAME + "_alert_idx", columnName = ALERT_ID_JOIN_COLUMN)
    private Alert alert;

    /**
     * Primitive booleans default to false, so a new row meets the non-null constraint without any
     * setter being called.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.BOOLEAN, columnName = ACKNOLEDGED_FIELD_NAME)
    private boolean acknowledged;

    @DatabaseField(canBeNull = false, dataType = DataType.BOOLEAN, columnName = SYNCHRONIZED_SERVER_COLUMN)
    private boolean synchronizedServer;

    /**
     * The only nullable column in this entity; it has no default and stays null until
     * setAcknowledgedDate is called.
     */
    @DatabaseField(dataType = DataType.DATE, columnName = ACKNOLEDGED_DATE_COLUMN)
    private Date acknowledgedDate;

    @DatabaseField(canBeNull = false, dataType = DataType.BOOLEAN, columnName = ALREADY_SHOW_COLUMN)
    private boolean alreadyShow;

    public Tablet getTablet() {
        return tablet;
    }

    public void setTablet(Tablet tablet) {
        this.tablet = tablet;
    }

    public Alert getAlert() {
        return alert;
    }

    public void setAlert(Alert alert) {
        this.alert = alert;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    public boolean isSynchronizedServer() {
        return synchronizedServer;
    }

    public void setSynchronizedServer(boolean synchronizedServer) {
        this.synchronizedServer = synchronizedServer;
    }

    public boolean isAlreadyShow() {
        return alreadyShow;
    }

    public void setAlreadyShow(boolean alreadyShow) {
        this.alreadyShow = alreadyShow;
    }

    public Date getAcknowledgedDate() {
        return acknowledgedDate;
    }

    public void setAcknowledgedDate(Date acknowledgedDate) {
        this.acknowledgedDate = acknowledgedDate;
    }

}
