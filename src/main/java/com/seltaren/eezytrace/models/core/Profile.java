/*
 * Maps the "core_profile" table. Each profile has a required label and code, plus two lazy child
 * collections: its ProfileRight rows and its AlertNotificationProfiles rows. The getters and
 * setters read and replace the label, code and both collections.
 */
package com.seltaren.eezytrace.models.core;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.seltaren.eezytrace.models.alerts.AlertNotificationProfiles;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

/**
 * Profil access relatif à un utilisateur
 *
 */
@DatabaseTable(tableName = Profile.TABLE_NAME)
public class Profile extends AbstractAuditedEntity {
    public static final String TABLE_NAME = "core_profile";

    /**
     * No columnName is given, so ORMLite names the columns after the fields, "label" and "code".
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String label;

    @DatabaseField(dataType = DataType.STRING, canBeNull = false)
    private String code;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * eager = false means ORMLite fills this collection by querying only when it is iterated,
     * ordered by ascending id. ORMLite links each child row back to this profile through the
     * child's foreign Profile field.
     */
    @ForeignCollectionField(eager = false, orderAscending = true, orderColumnName = "id")
    private Collection<ProfileRight> profileRights;

    /**
     * Loaded lazily and sorted by ascending id, the same way as profileRights.
     */
    @ForeignCollectionField(eager = false, orderAscending = true, orderColumnName = "id")
    private Collection<AlertNotificationProfiles> notificationProfiles;



    public Collection<ProfileRight> getProfileRights() {
        return profileRights;
    }

    public void setProfileRights(Collection<ProfileRight> profileRights) {
        this.profileRights = profileRights;
    }
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Collection<AlertNotificationProfiles> getNotificationProfiles() {
        return notificationProfiles;
    }

    public void setNotificationProfiles(Collection<AlertNotificationProfiles> notificationProfiles) {
        this.notificationProfiles = notificationProfiles;
    }
}
