package com.seltaren.eezytrace.models.todo;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.seltaren.eezytrace.models.core.Profile;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Join row assigning a Todo to a Profile.
 */
@DatabaseTable(tableName = TodoProfile.TABLE_NAME)
public class TodoProfile extends AbstractAuditedEntity {

    public static final String TABLE_NAME = "todo_profile";
    public static final String TODO_ID_COLUMN = "todo_id";
    public static final String PROFILE_ID_COLUMN = "profile_id";

    @DatabaseField(canBeNull = false, columnName = TODO_ID_COLUMN, foreign = true, index = true)
    private Todo todo;

    @DatabaseField(canBeNull = false, columnName = PROFILE_ID_COLUMN, foreign = true, index = true)
    private Profile profile;

    public Todo getTodo() {
        return todo;
    }

    public void setTodo(Todo todo) {
        this.todo = todo;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
