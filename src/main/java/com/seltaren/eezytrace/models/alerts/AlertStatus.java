/*
 * Persists, through ORMLite, the scheduling state of one alert parameter on one tablet: when it
 * last ran, when it should run next, and the updated and instantly flags. Each row points to its
 * AlertParam, Tablet, Site and Client. The full constructor derives the site from the tablet and
 * the client from that site, so the three agree; the setters change each reference on its own and
 * do not keep them in step. Foreign fields are auto-refreshed on load, so reading one row also
 * queries the rows it references.
 */
package com.seltaren.eezytrace.models.alerts;

import com.seltaren.eezytrace.models.AbstractDataEntity;
import com.seltaren.eezytrace.models.core.Client;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.models.core.Tablet;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = AlertStatus.TABLE_NAME)
public class AlertStatus extends AbstractDataEntity {

    public static final String TABLE_NAME = "alert_status";

    public static final String ALERT_PARAM_ID_COLUMN_NAME = "alert_param_id";
    public static final String LAST_RUN_COLUMN_NAME = "last_run";
    public static final String NEXT_RUN_COLUMN_NAME = "next_run";
    public static final String CLIENT_ID_COLUMN_NAME = "client_id";
    public static final String SITE_ID_COLUMN_NAME = "site_id";
    public static final String TABLET_ID_COLUMN_NAME = "tablet_id";
    public static final String UPDATED_FIELD = "updated";
    public static final String INSTANTLY_FIELD = "instantly";

    /**
     * Index names are built from the constants. For example, alert_status + "_" + updated + "_idx"
     * gives alert_status_updated_idx, so renaming a column constant also renames its index.
     */
    @DatabaseField(columnName = UPDATED_FIELD, canBeNull = false, dataType = DataType.BOOLEAN, indexName = TABLE_NAME+"_"+UPDATED_FIELD+"_idx")
    protected boolean updated = false;

    @DatabaseField(columnName = INSTANTLY_FIELD, canBeNull = false, dataType = DataType.BOOLEAN, indexName = TABLE_NAME+"_"+INSTANTLY_FIELD+"_idx")
    protected boolean instantly = false;

    /**
     * The AlertParam is refreshed only one level deep (maxForeignAutoRefreshLevel 1), so its own
     * foreign fields hold just their ids after loading.
     */
    @DatabaseField(columnName = ALERT_PARAM_ID_COLUMN_NAME, canBeNull = false, maxForeignAutoRefreshLevel = 1, foreignAutoRefresh = true, foreign = true, indexName = TABLE_NAME+"_"+ALERT_PARAM_ID_COLUMN_NAME+"_idx")
    private AlertParam alertParam;

    /**
     * lastRun and nextRun are the only nullable columns here; DataType.DATE keeps the time of day
     * as well as the day.
     */
    @DatabaseField(columnName = LAST_RUN_COLUMN_NAME, dataType = DataType.DATE)
    private Date lastRun;

    @DatabaseField(columnName = NEXT_RUN_COLUMN_NAME, dataType = DataType.DATE)
    private Date nextRun;

    @DatabaseField(columnName = CLIENT_ID_COLUMN_NAME, canBeNull = false, foreignAutoRefresh = true, foreign = true)
    private Client client;

    @DatabaseField(columnName = SITE_ID_COLUMN_NAME, canBeNull = false, foreignAutoRefresh = true, foreign = true)
    private Site site;

    @DatabaseField(columnName = TABLET_ID_COLUMN_NAME, canBeNull = false, foreignAutoRefresh = true, foreign = true)
    private Tablet tablet;

    /**
     * ORMLite needs this no-argument constructor to create instances when reading rows.
     */
    public AlertStatus() {
    }

    /**
     * The tablet must be non-null, with a site that has a client; otherwise the getSite or
     * getClient chain throws NullPointerException. updated keeps its false default.
     */
    public AlertStatus(AlertParam alertParam, Date lastRun, Date nextRun, Tablet tablet, boolean instantly) {
        this();
        this.alertParam = alertParam;
        this.lastRun = lastRun;
        this.nextRun = nextRun;
        this.tablet = tablet;
        this.site = tablet.getSite();
        this.client = this.site.getClient();
        this.instantly = instantly;
    }

    public AlertParam getAlertParam() {
        return alertParam;
    }

    public void setAlertParam(AlertParam alertParam) {
        this.alertParam = alertParam;
    }

    public Date getLastRun() {
        return lastRun;
    }

    public void setLastRun(Date lastRun) {
        this.lastRun = lastRun;
    }

    public Date getNextRun() {
        return nextRun;
    }

    public void setNextRun(Date nextRun) {
        this.nextRun = nextRun;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }

    public Tablet getTablet() {
        return tablet;
    }

    public void setTablet(Tablet tablet) {
        this.tablet = tablet;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public boolean isInstantly() {
        return instantly;
    }

    public void setInstantly(boolean instantly) {
        this.instantly = instantly;
    }
}
