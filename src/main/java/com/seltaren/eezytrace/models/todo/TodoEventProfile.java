package com.seltaren.eezytrace.models.todo;

import com.seltaren.eezytrace.models.core.Client;
import com.seltaren.eezytrace.models.core.Profile;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;

@DatabaseTable(tableName = TodoEventProfile.TABLE_NAME)
public class TodoEventProfile extends AbstractDataSharedTodoEntity {

    public static final String TABLE_NAME = "todo_event_profile";
    public static final String CLIENT_ID_FIELD_NAME = "client_id";
    public static final String PROFILE_ID_COLUMN_NAME = "profile_id";
    public static final String ACTIVE_COLUMN_NAME = "active";
    public static final String TODO_EVENT_ID_COLUMN_NAME = "todo_event_id";

    /**
     * ORMLite fills this from the history table, ordered by idOnTablet, when this row is loaded. A
     * newly built object starts with an empty list.
     */
    @ForeignCollectionField(orderColumnName = "idOnTablet")
    private Collection<TodoEventProfileHistory> todoEventProfileHistorys = new ArrayList<>();

    @DatabaseField(columnName = TODO_EVENT_ID_COLUMN_NAME, canBeNull = false, foreign = true, index = true)
    private TodoEvent todoEvent;

    @DatabaseField(columnName = CLIENT_ID_FIELD_NAME, canBeNull = false, foreign = true)
    private Client client;

    @DatabaseField(columnName = PROFILE_ID_COLUMN_NAME, canBeNull = false, foreign = true, index = true)
    private Profile profile;

    @DatabaseField(columnName = ACTIVE_COLUMN_NAME, dataType = DataType.BOOLEAN, index = true)
    private boolean active;

    public TodoEventProfile() {
        super();
    }

    /**
     * This constructor marks the link active. The no-argument constructor leaves active false
     * until ORMLite reads the column.
     */
    public TodoEventProfile(TodoEvent todoEvent, Client client, Profile profile) {
        super(todoEvent, profile);
        this.todoEvent = todoEvent;
        this.client = client;
        this.profile = profile;

        this.active = true;
    }

    @Override
    protected String createUUIDShared(Object... args) {
        TodoEvent todoEvent = (TodoEvent) args[0];
        Profile profile = (Profile) args[1];
        String UUID_SHARED = todoEvent.getUuid();
        UUID_SHARED += "-";
        UUID_SHARED += profile.getId().toString();

        return UUID_SHARED;
    }

    public TodoEvent getTodoEvent() {
        return todoEvent;
    }

    public void setTodoEvent(TodoEvent todoEvent) {
        this.todoEvent = todoEvent;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Collection<TodoEventProfileHistory> getTodoEventProfileHistorys() {
        return todoEventProfileHistorys;
    }

    public void setTodoEventProfileHistorys(Collection<TodoEventProfileHistory> todoEventProfileHistorys) {
        this.todoEventProfileHistorys = todoEventProfileHistorys;
    }
}
