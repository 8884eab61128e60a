/*
 * Links an alert event to another object by storing that object's type and numeric id instead of a
 * foreign key, so any kind of entity can be attached without a column per target table. Each row
 * has its own database-generated id, and the alert event reference is auto-refreshed when a row is
 * loaded.
 */
package com.seltaren.eezytrace.models.alerts;

import com.seltaren.eezytrace.models.IEezyEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = AlertEventObjectRelation.TABLE_NAME)
public class AlertEventObjectRelation implements IEezyEntity {

    public static final String TABLE_NAME = "intern_alert_event_object_relation";

    public static final String OBJECT_TYPE_COLUMN = "object_type";
    public static final String OBJECT_ID_COLUMN = "object_id";
    public static final String ALERT_EVENT_ID_COLUMN_NAME = "alert_event_id";

    /**
     * Stored by constant name in object_type, so a renamed constant no longer matches existing
     * rows; TYPE_RECORD is the only value.
     */
    public enum EnumObjectType {

        TYPE_RECORD;

    }

    @DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING, index = true, columnName = OBJECT_TYPE_COLUMN)
    private EnumObjectType objectType;

    /**
     * Not a foreign key: nothing in the database ties this id to the table implied by objectType,
     * and both columns are required, so they are set together.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.LONG_OBJ, index = true, columnName = OBJECT_ID_COLUMN)
    private Long objectId;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, index = true, columnName = ALERT_EVENT_ID_COLUMN_NAME)
    private AlertEvent alertEvent;

    /**
     * Assigned by the database on insert; it is null on a new instance until the row is created
     * through ORMLite.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.LONG_OBJ, generatedId = true)
    private Long id;

    // ------------------------------------------------------------------------------------
    // constructors
    // ------------------------------------------------------------------------------------

    public AlertEventObjectRelation() {
        super();
    }

    public AlertEventObjectRelation(AlertEvent alertEvent, EnumObjectType objectType, Long objectId) {

        super();

        this.alertEvent = alertEvent;
        this.objectType = objectType;
        this.objectId = objectId;

    }

    // ------------------------------------------------------------------------------------
    // getters / setters
    // ------------------------------------------------------------------------------------

    public AlertEvent getAlertEvent() {
        return alertEvent;
    }

    public void setAlertEvent(AlertEvent alertEvent) {
        this.alertEvent = alertEvent;
    }

    public EnumObjectType getObjectType() {
        return objectType;
    }

    public void setObjectType(EnumObjectType objectType) {
        this.objectType = objectType;
    }

    public Long getObjectId() {
        return objectId;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

}
