/*
 * Maps the alert_sites table, one row per pairing of an AlertParam with a Site. It is built like
 * AlertSections but keyed by site_id.
 */
package com.seltaren.eezytrace.models.alerts;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.seltaren.eezytrace.models.core.Site;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Join row linking an AlertParam to a Site; inhibit turns the alert off there.
 */
@DatabaseTable(tableName = AlertSites.TABLE_NAME)
public class AlertSites extends AbstractAuditedEntity {

    public static final String TABLE_NAME = "alert_sites";
    public static final String ALERT_PARAM_ID_COLUMN_NAME = "alert_param_id";
    public static final String SITE_ID_COLUMN_NAME = "site_id";
    public static final String INHIBIT_COLUMN_NAME = "inhibit";

    /**
     * Required and indexed as alert_sites_alert_param_id_idx, for looking up the sites of one
     * AlertParam.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, columnName = ALERT_PARAM_ID_COLUMN_NAME,
            indexName = TABLE_NAME + "_" + ALERT_PARAM_ID_COLUMN_NAME + "_idx")
    private AlertParam alertParam;

    /**
     * Also required, indexed and auto-refreshed, so reading a row loads its AlertParam and its
     * Site through extra queries.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, columnName = SITE_ID_COLUMN_NAME,
            indexName = TABLE_NAME + "_" + SITE_ID_COLUMN_NAME + "_idx")
    private Site site;

    /**
     * Not null. A primitive boolean defaults to false, so a new link does not inhibit the alert on
     * that site until setInhibit(true) is called.
     */
    @DatabaseField(canBeNull = false, columnName = INHIBIT_COLUMN_NAME, dataType = DataType.BOOLEAN)
    private boolean inhibit;

    public AlertParam getAlertParam() {
        return alertParam;
    }

    public void setAlertParam(AlertParam alertParam) {
        this.alertParam = alertParam;
    }

    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }

    public boolean isInhibit() {
        return inhibit;
    }

    public void setInhibit(boolean inhibit) {
        this.inhibit = inhibit;
    }
}
