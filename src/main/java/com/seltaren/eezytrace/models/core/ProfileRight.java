/*
 * Maps "core_profile_right", a link table where each row joins one Profile to one Right. Both
 * references may be null and are stored as indexed foreign keys in "profile_id" and "right_id".
 * Profile's lazy profileRights collection reads these rows back through the profile link.
 */
package com.seltaren.eezytrace.models.core;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "core_profile_right")
public class ProfileRight extends AbstractAuditedEntity   {

    public static final String RIGHT_ID_FIELD_NAME = "right_id";
    public static final String PROFILE_ID_FIELD_NAME = "profile_id";

    /**
     * The foreign key that Profile.profileRights matches on. Without auto-refresh, a loaded row's
     * Profile and Right carry only their ids.
     */
    @DatabaseField(canBeNull = true, columnName = ProfileRight.PROFILE_ID_FIELD_NAME, foreign = true, indexName = "profile_right_profile_idx")
    private Profile profile;

    @DatabaseField(canBeNull = true, columnName = ProfileRight.RIGHT_ID_FIELD_NAME, foreign = true, indexName = "profile_right_right_idx")
    private Right right;


    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public Right getRight() {
        return right;
    }

    public void setRight(Right right) {
        this.right = right;
    }
}
