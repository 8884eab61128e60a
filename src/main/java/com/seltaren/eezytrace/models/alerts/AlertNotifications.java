/*
 * Maps the alert_notifications table. Each row ties one AlertParam to a notification code and its
 * optional parameter text, and the column constants let queries name these columns.
 */
package com.seltaren.eezytrace.models.alerts;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A way of notifying an alert (its code type) with its parameters, for the profiles linked to it.
 */
@DatabaseTable(tableName = AlertNotifications.TABLE_NAME)
public class AlertNotifications extends AbstractAuditedEntity {

    public static final String TABLE_NAME = "alert_notifications";
    public static final String ALERT_PARAM_ID_COLUMN_NAME = "alert_param_id";
    public static final String CODE_COLUMN_NAME = "code";
    public static final String PARAMETERS_COLUMN_NAME = "parameters";

    /**
     * Required and indexed. foreignAutoRefresh makes ORMLite load the AlertParam's own fields
     * whenever this row is read, at the cost of an extra query per row.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, columnName = ALERT_PARAM_ID_COLUMN_NAME,
            indexName = TABLE_NAME + "_" + ALERT_PARAM_ID_COLUMN_NAME + "_idx")
    private AlertParam alertParam;

    /**
     * Stored in the column named code, so queries must use CODE_COLUMN_NAME and not the field
     * name.
     */
    @DatabaseField(canBeNull = false, columnName = CODE_COLUMN_NAME, dataType = DataType.STRING)
    private String codeType;

    /**
     * Nullable, unlike the two columns above.
     */
    @DatabaseField(columnName = PARAMETERS_COLUMN_NAME, dataType = DataType.STRING)
    private String parameters;

    public AlertParam getAlertParam() {
        return alertParam;
    }

    public void setAlertParam(AlertParam alertParam) {
        this.alertParam = alertParam;
    }

    public String getCodeType() {
        return codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }
}
