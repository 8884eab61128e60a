/*
 * Holds the configuration of one alert rule: its type code, severity, inhibit flag, scheduling
 * fields, free-text parameters and notification message. The schedule is split into nullable
 * minutes, hour, day-of-week and day-of-month columns next to a frequency enum, and the class does
 * not check these values or their ranges. Linked sites, sections and notifications are loaded as
 * foreign collections. AlertEvent reads the frequency here when it is built to decide whether the
 * event is instant.
 */
package com.seltaren.eezytrace.models.alerts;

import com.seltaren.eezytrace.common.enums.EnumSeverity;
import com.seltaren.eezytrace.common.enums.alerts.EnumAlertsFrequency;
import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;

@DatabaseTable(tableName = AlertParam.TABLE_NAME)
public class AlertParam extends AbstractAuditedEntity {

    public static final String TABLE_NAME = "alert_param";

    public static final String INHIBIT_COLUMN_NAME = "inhibit";
    public static final String ALERT_TYPE_COLUMN_NAME = "code_type";
    public static final String SEVERITY_COLUMN_NAME = "severity";
    public static final String FREQUENCY_COLUMN_NAME = "frequency";
    public static final String MINUTES_COLUMN_NAME = "minutes";
    public static final String HOUR_COLUMN_NAME = "hour";
    public static final String DAY_OF_WEEK_COLUMN_NAME = "dow";
    public static final String DAY_OF_MONTH_COLUMN_NAME = "dom";
    public static final String PARAMETERS_COLUMN_NAME = "parameters";
    public static final String NOTIFICATION_MESSAGE_COLUMN_NAME = "notification_message";
    public static final String UPDATED_FIELD = "updated";

    /**
     * Primitive boolean, so a new rule is not inhibited unless setInhibit(true) is called.
     */
    @DatabaseField(dataType = DataType.BOOLEAN, index = true, columnName = INHIBIT_COLUMN_NAME)
    private boolean inhibit;

    /**
     * Starts false on each new instance and is not allowed to be null in the database.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.BOOLEAN, indexName = TABLE_NAME + "_" + UPDATED_FIELD + "_idx", columnName = UPDATED_FIELD)
    protected boolean updated = false;

    /**
     * Besides updated, the only required column; it is indexed, and its values are free strings
     * rather than an enum.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING, index = true, columnName = ALERT_TYPE_COLUMN_NAME)
    private String codeType;

    @DatabaseField(columnName = SEVERITY_COLUMN_NAME, dataType = DataType.ENUM_STRING)
    private EnumSeverity severity;

    /**
     * Nullable; AlertEvent treats a null frequency as not instant.
     */
    @DatabaseField(columnName = FREQUENCY_COLUMN_NAME, dataType = DataType.ENUM_STRING)
    private EnumAlertsFrequency frequency;

    /**
     * SHORT_OBJ keeps these four schedule fields nullable, so an unset part is stored as null
     * rather than zero.
     */
    @DatabaseField(columnName = MINUTES_COLUMN_NAME, dataType = DataType.SHORT_OBJ)
    private Short minutes;

    @DatabaseField(columnName = HOUR_COLUMN_NAME, dataType = DataType.SHORT_OBJ)
    private Short hour;

    @DatabaseField(columnName = DAY_OF_WEEK_COLUMN_NAME, dataType = DataType.SHORT_OBJ)
    private Short dayNumberOfWeek;

    @DatabaseField(columnName = DAY_OF_MONTH_COLUMN_NAME, dataType = DataType.SHORT_OBJ)
    private Short dayNumberOfMonth;

    /**
     * Stored as a plain string; nothing in this class parses or validates its contents.
     */
    @DatabaseField(columnName = PARAMETERS_COLUMN_NAME, dataType = DataType.STRING)
    private String parameters;

    @DatabaseField(columnName = NOTIFICATION_MESSAGE_COLUMN_NAME, dataType = DataType.STRING)
    private String notificationMessage;

    // keep all sites linked to the alert
    @ForeignCollectionField
    private Collection<AlertSites> alertSites = new ArrayList<>();

    // keep all sections linked to this alert
    @ForeignCollectionField
    private Collection<AlertSections> alertSections = new ArrayList<>();

    // keep all notifications of this alert
    @ForeignCollectionField(orderColumnName = "id")
    private Collection<AlertNotifications> alertNotifications = new ArrayList<>();

    /**
     * These getters return the field itself, not a copy, so adding to it on a new unsaved param
     * changes the param's own list; a new instance starts with empty lists rather than null.
     */
    public Collection<AlertSites> getAlertSites() {
        return alertSites;
    }

    public Collection<AlertSections> getAlertSections() {
        return alertSections;
    }

    /**
     * When loaded from the database the notifications come back ordered by their id column.
     */
    public Collection<AlertNotifications> getAlertNotifications() {
        return alertNotifications;
    }

    public boolean isInhibit() {
        return inhibit;
    }

    public void setInhibit(boolean inhibit) {
        this.inhibit = inhibit;
    }

    public String getCodeType() {
        return codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public EnumSeverity getSeverity() {
        return severity;
    }

    public void setSeverity(EnumSeverity severity) {
        this.severity = severity;
    }

    public EnumAlertsFrequency getFrequency() {
        return frequency;
    }

    public void setFrequency(EnumAlertsFrequency frequency) {
        this.frequency = frequency;
    }

    public Short getMinutes() {
        return minutes;
    }

    public void setMinutes(Short minutes) {
        this.minutes = minutes;
    }

    public Short getHour() {
        return hour;
    }

    public void setHour(Short hour) {
        this.hour = hour;
    }

    public Short getDayNumberOfWeek() {
        return dayNumberOfWeek;
    }

    public void setDayNumberOfWeek(Short dayNumberOfWeek) {
        this.dayNumberOfWeek = dayNumberOfWeek;
    }

    public Short getDayNumberOfMonth() {
        return dayNumberOfMonth;
    }

    public void setDayNumberOfMonth(Short dayNumberOfMonth) {
        this.dayNumberOfMonth = dayNumberOfMonth;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public void setNotificationMessage(String notificationMessage) {
        this.notificationMessage = notificationMessage;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
