/*
 * Represents one firing of an alert rule (AlertParam) on a tablet, with its message, result text,
 * creation date and optional section and expiry. The main constructor takes the tablet and derives
 * site and client from it, so those three references agree, and it marks the event active and
 * copies whether the rule's frequency is INSTANTLY. User acknowledgements are kept as
 * AlertEventUser rows reached through a foreign collection ordered by "idOnTablet". The active and
 * updated flags are indexed columns.
 */
package com.seltaren.eezytrace.models.alerts;

import com.seltaren.eezytrace.common.enums.alerts.EnumAlertsFrequency;
import com.seltaren.eezytrace.models.AbstractDataEntity;
import com.seltaren.eezytrace.models.core.Client;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.models.core.Tablet;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

@DatabaseTable(tableName = AlertEvent.TABLE_NAME)
public class AlertEvent extends AbstractDataEntity {

    public static final String TABLE_NAME = "alert_event";

    public static final String ALERT_PARAM_ID_COLUMN_NAME = "alert_param_id";
    public static final String CLIENT_ID_COLUMN_NAME = "client_id";
    public static final String SITE_ID_COLUMN_NAME = "site_id";
    public static final String TABLET_ID_COLUMN_NAME = "tablet_id";
    public static final String SECTION_ID_COLUMN_NAME = "section_id";
    public static final String CREATION_DATE_COLUMN_NAME = "creation_date";
    public static final String RESULT_COLUMN_NAME = "result";
    public static final String INSTANTLY_COLUMN_NAME = "instantly";
    public static final String UPDATED_FIELD = "updated";
    public static final String ACTIVE_COLUMN_NAME = "active";
    public static final String EXPIRY_DATE_COLUMN_NAME = "expiry_date";
    public static final String MESSAGE_COLUMN_NAME = "message";

    /**
     * Required and auto-refreshed, so a loaded event carries its full AlertParam, including the
     * frequency the constructor reads.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, indexName = TABLE_NAME + "_" + ALERT_PARAM_ID_COLUMN_NAME + "_idx"
            , columnName = ALERT_PARAM_ID_COLUMN_NAME)
    private AlertParam alertParam;

    /**
     * ORMLite fills this from alert_event_user rows whose alert_event_id points here; it is a new
     * empty ArrayList only on events built with the full constructor and is null after the no-arg
     * constructor until ORMLite populates it.
     */
    @ForeignCollectionField(orderColumnName = "idOnTablet")
    private Collection<AlertEventUser> alertEventUser;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, columnName = CLIENT_ID_COLUMN_NAME)
    private Client client;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, columnName = SITE_ID_COLUMN_NAME)
    private Site site;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, columnName = TABLET_ID_COLUMN_NAME)
    private Tablet tablet;

    /**
     * Neither constructor sets this, so new events have a null expiry until setExpiryDate is
     * called.
     */
    @DatabaseField(dataType = DataType.DATE, index = true, columnName = EXPIRY_DATE_COLUMN_NAME)
    private Date expiryDate;

    /**
     * Optional: the constructor stores whatever section it is given, including null.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, indexName = TABLE_NAME + "_" + SECTION_ID_COLUMN_NAME + "_idx",
            columnName = SECTION_ID_COLUMN_NAME, canBeNull = true)
    private Section section;

    @DatabaseField(dataType = DataType.STRING, columnName = MESSAGE_COLUMN_NAME)
    private String message;

    @DatabaseField(dataType = DataType.BOOLEAN, columnName = ACTIVE_COLUMN_NAME, index = true)
    private boolean active;

    /**
     * Starts false on every new instance; neither constructor changes it.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.BOOLEAN, indexName = TABLE_NAME + "_" + UPDATED_FIELD + "_idx", columnName = UPDATED_FIELD)
    protected boolean updated = false;

    /**
     * Filled from the fireDate argument, not from the current time, so it carries the moment the
     * alert fired rather than when the object was built.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.DATE, columnName = CREATION_DATE_COLUMN_NAME)
    private Date creationDate;

    @DatabaseField(dataType = DataType.STRING, columnName = RESULT_COLUMN_NAME)
    private String result;

    @DatabaseField(dataType = DataType.BOOLEAN, columnName = INSTANTLY_COLUMN_NAME)
    private boolean instantly;

    // ---------------------------------------------------------------------------------------------
    // constructors
    // ---------------------------------------------------------------------------------------------

    public AlertEvent() {
        // Required by ORMLite to create instances when reading rows; the fields are then set from
        // the columns.
        super();
    }

    /**
     * Needs a non-null tablet with a non-null site and a non-null alertParam, since each is
     * dereferenced; the results argument is stored in the result field.
     */
    public AlertEvent(AlertParam alertParam, Date fireDate, Tablet tablet, Section section, String message, String results) {

        super();

        this.alertParam = alertParam;
        this.alertEventUser = new ArrayList<>();
        this.tablet = tablet;
        // Site and client come from the tablet rather than being passed in, so at creation the
        // event's tablet, site and client all describe the same place.
        this.site = tablet.getSite();
        this.client = site.getClient();
        this.section = section;
        this.message = message;
        // New events start active; setActive(false) is the only way this class turns the flag off.
        this.active = true;
        this.creationDate = fireDate;
        this.result = results;
        // A null frequency gives false rather than throwing; for example frequency INSTANTLY gives
        // true and any other value gives false.
        this.instantly = alertParam.getFrequency() != null && alertParam.getFrequency().equals(EnumAlertsFrequency.INSTANTLY);
    }

    // ---------------------------------------------------------------------------------------------
    // getters / setters
    // ---------------------------------------------------------------------------------------------

    public Collection<AlertEventUser> getAlertEventUser() {
        return alertEventUser;
    }

    public void setAlertEventUser(Collection<AlertEventUser> alertEventUser) {
        this.alertEventUser = alertEventUser;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public AlertParam getAlertParam() {
        return alertParam;
    }

    public void setAlertParam(AlertParam alertParam) {
        this.alertParam = alertParam;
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

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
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
