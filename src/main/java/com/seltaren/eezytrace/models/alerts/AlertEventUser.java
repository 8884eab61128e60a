/*
 * Records one user's acknowledgement of an alert event on a tablet, together with the
 * acknowledgement date. Like AlertEvent, the full constructor derives site and client from the
 * tablet, so callers pass only the tablet and section. Every reference is auto-refreshed when a
 * row is read, with the user limited to one level of refresh. These rows make up the collection
 * returned by AlertEvent.getAlertEventUser.
 */
package com.seltaren.eezytrace.models.alerts;

import com.seltaren.eezytrace.models.AbstractDataEntity;
import com.seltaren.eezytrace.models.core.Client;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.core.User;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = AlertEventUser.TABLE_NAME)
public class AlertEventUser extends AbstractDataEntity {

    public static final String TABLE_NAME = "alert_event_user";

    public static final String ALERT_EVENT_ID_COLUMN_NAME = "alert_event_id";
    public static final String CLIENT_ID_FIELD_NAME = "client_id";
    public static final String SITE_ID_COLUMN_NAME = "site_id";
    public static final String TABLET_ID_COLUMN_NAME = "tablet_id";
    public static final String SECTION_ID_COLUMN_NAME = "section_id";
    public static final String USER_ID_COLUMN_NAME = "user_id";
    public static final String ACKNOWLEDGE_DATE_COLUMN_NAME = "acknowledge_date";

    /**
     * The index on alert_event_id serves the AlertEvent foreign collection, which selects rows by
     * this column.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, indexName = TABLE_NAME + "_" + ALERT_EVENT_ID_COLUMN_NAME + "_idx"
            , columnName = ALERT_EVENT_ID_COLUMN_NAME)
    private AlertEvent alertEvent;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, columnName = CLIENT_ID_FIELD_NAME)
    private Client client;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, columnName = SITE_ID_COLUMN_NAME)
    private Site site;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, columnName = TABLET_ID_COLUMN_NAME)
    private Tablet tablet;

    /**
     * canBeNull is left at its default, so the section may be absent; it is indexed as
     * alert_event_user_section_id_idx.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, indexName = TABLE_NAME + "_" + SECTION_ID_COLUMN_NAME + "_idx",
            columnName = SECTION_ID_COLUMN_NAME)
    private Section section;

    /**
     * maxForeignAutoRefreshLevel = 1 stops ORMLite from auto-refreshing the user's own foreign
     * fields, so loading a row does not pull in the user's further relations.
     */
    @DatabaseField(maxForeignAutoRefreshLevel = 1, canBeNull = false, foreign = true, foreignAutoRefresh = true, indexName = TABLE_NAME
            + "_" + USER_ID_COLUMN_NAME + "_idx", columnName = USER_ID_COLUMN_NAME)
    private User user;

    /**
     * Required; the full constructor stores the passed date as is, so a null date fails only when
     * the row is inserted.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.DATE, columnName = ACKNOWLEDGE_DATE_COLUMN_NAME)
    private Date acknowledgeDate;

    // ---------------------------------------------------------------------------------------------
    // constructors
    // ---------------------------------------------------------------------------------------------

    public AlertEventUser() {
        // Needed by ORMLite to create instances when reading rows.
        super();
    }

    /**
     * The tablet and tablet.getSite() must be non-null because both are dereferenced; alertEvent,
     * section and userAck are stored without checks.
     */
    public AlertEventUser(AlertEvent alertEvent, Tablet tablet, Section section, User userAck, Date acknowledgeDate) {

        super();

        this.alertEvent = alertEvent;
        this.tablet = tablet;
        // Example: a tablet at site S of client C yields site S and client C, keeping these
        // columns consistent with the tablet at creation.
        this.site = tablet.getSite();
        this.client = site.getClient();
        this.section = section;
        this.user = userAck;
        this.acknowledgeDate = acknowledgeDate;
    }

    // ---------------------------------------------------------------------------------------------
    // getters / setters
    // ---------------------------------------------------------------------------------------------

    public AlertEvent getAlertEvent() {
        return alertEvent;
    }

    public void setAlertEvent(AlertEvent alertEvent) {
        this.alertEvent = alertEvent;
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

    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    public Tablet getTablet() {
        return tablet;
    }

    public void setTablet(Tablet tablet) {
        this.tablet = tablet;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Date getAcknowledgeDate() {
        return acknowledgeDate;
    }

    public void setAcknowledgeDate(Date acknowledgeDate) {
        this.acknowledgeDate = acknowledgeDate;
    }

}
