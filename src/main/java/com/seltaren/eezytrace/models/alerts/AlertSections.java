/*
 * Maps the alert_sections table, one row per pairing of an AlertParam with a Section, and exposes
 * the column names for queries.
 */
package com.seltaren.eezytrace.models.alerts;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.seltaren.eezytrace.models.core.Section;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Join row linking an AlertParam to a Section; inhibit turns the alert off there.
 */
@DatabaseTable(tableName = AlertSections.TABLE_NAME)
public class AlertSections extends AbstractAuditedEntity {

    public static final String TABLE_NAME = "alert_sections";
    public static final String ALERT_PARAM_ID_COLUMN_NAME = "alert_param_id";
    public static final String SECTION_ID_COLUMN_NAME = "section_id";
    public static final String INHIBIT_COLUMN_NAME = "inhibit";

    /**
     * The index is named alert_sections_alert_param_id_idx, built from the constants, and speeds
     * finding all sections of one AlertParam.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, columnName = ALERT_PARAM_ID_COLUMN_NAME,
            indexName = TABLE_NAME + "_" + ALERT_PARAM_ID_COLUMN_NAME + "_idx")
    private AlertParam alertParam;

    /**
     * Both foreign fields are required and auto-refreshed, so reading one row makes ORMLite load
     * the AlertParam and the Section as well.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, columnName = SECTION_ID_COLUMN_NAME,
            indexName = TABLE_NAME + "_" + SECTION_ID_COLUMN_NAME + "_idx")
    private Section section;

    /**
     * A primitive in a not-null column. A new object starts with false, so the link does not
     * inhibit the alert until setInhibit(true) is called.
     */
    @DatabaseField(canBeNull = false, columnName = INHIBIT_COLUMN_NAME, dataType = DataType.BOOLEAN)
    private boolean inhibit;

    public AlertParam getAlertParam() {
        return alertParam;
    }

    public void setAlertParam(AlertParam alertParam) {
        this.alertParam = alertParam;
    }

    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    public boolean isInhibit() {
        return inhibit;
    }

    public void setInhibit(boolean inhibit) {
        this.inhibit = inhibit;
    }
}
