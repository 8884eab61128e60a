/*
 * Join entity pairing one alert notification with one profile; both references are required,
 * indexed and auto-refreshed. Nothing prevents several rows sharing one notification, so a
 * notification can be linked to several profiles.
 */
package com.seltaren.eezytrace.models.alerts;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.seltaren.eezytrace.models.core.Profile;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = AlertNotificationProfiles.TABLE_NAME)
public class AlertNotificationProfiles extends AbstractAuditedEntity{

    public static final String TABLE_NAME = "alert_notification_profiles";
    public static final String ALERT_NOTIFICATIONS_ID_COLUMN_NAME = "alert_notifications_id";
    public static final String PROFILE_ID_COLUMN_NAME = "profile_id";

    /**
     * This index on alert_notifications_id speeds up finding every profile linked to one
     * notification.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, indexName = TABLE_NAME + "_" + ALERT_NOTIFICATIONS_ID_COLUMN_NAME + "_idx"
            , columnName = ALERT_NOTIFICATIONS_ID_COLUMN_NAME)
    private AlertNotifications alertNotifications;

    /**
     * Because the profile is auto-refreshed, reading a row loads the whole Profile, not only its
     * id.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, indexName = TABLE_NAME + "_" + PROFILE_ID_COLUMN_NAME + "_idx"
            , columnName = PROFILE_ID_COLUMN_NAME)
    private Profile profile;

    public AlertNotifications getNotification() {
        return alertNotifications;
    }

    public Profile getProfile() {
        return profile;
    }

    /**
     * Stores the argument in alertNotifications, the same field getNotification returns.
     */
    public void setNotification(AlertNotifications notification) {
        this.alertNotifications = notification;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
