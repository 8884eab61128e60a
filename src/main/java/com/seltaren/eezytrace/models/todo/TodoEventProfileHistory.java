package com.seltaren.eezytrace.models.todo;

import com.seltaren.eezytrace.helper.TimeHelper;
import com.seltaren.eezytrace.models.AbstractDataEntity;
import com.seltaren.eezytrace.models.core.Client;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.models.core.Tablet;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = TodoEventProfileHistory.TABLE_NAME)
public class TodoEventProfileHistory extends AbstractDataEntity {

    public static final String TABLE_NAME = "todo_event_profile_history";

    public static final String TODO_EVENT_PROFILE_ID_COLUMN_NAME = "todo_event_profile_id";
    public static final String CLIENT_ID_COLUMN_NAME = "client_id";
    public static final String SITE_ID_COLUMN_NAME = "site_id";
    public static final String TABLET_ID_COLUMN_NAME = "tablet_id";
    public static final String CREATED_AT_TABLET_COLUMN_NAME = "created_at_tablet";
    public static final String UPDATED_AT_TABLET_COLUMN_NAME = "updated_at_tablet";

    @DatabaseField(columnName = TODO_EVENT_PROFILE_ID_COLUMN_NAME, canBeNull = false, foreign = true, foreignAutoRefresh = true, index = true)
    private TodoEventProfile todoEventProfile;

    @DatabaseField(columnName = TABLET_ID_COLUMN_NAME, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private Tablet tablet;

    @DatabaseField(columnName = SITE_ID_COLUMN_NAME, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private Site site;

    @DatabaseField(columnName = CLIENT_ID_COLUMN_NAME, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private Client client;

    /**
     * Both tablet timestamps are required columns. The creating constructor sets them, but an
     * object built with the no-argument constructor needs them set before it is saved.
     */
    @DatabaseField(columnName = CREATED_AT_TABLET_COLUMN_NAME, dataType = DataType.DATE, canBeNull = false)
    private Date createdAtTablet;

    @DatabaseField(columnName = UPDATED_AT_TABLET_COLUMN_NAME, dataType = DataType.DATE, canBeNull = false)
    private Date updatedAtTablet;

    public TodoEventProfileHistory() {
        super();
    }

    /**
     * Site and client are taken from the tablet. The tablet must be non-null and have a non-null
     * site, or getClient throws a NullPointerException. A null client would also fail the not-null
     * column on insert.
     */
    public TodoEventProfileHistory(TodoEventProfile todoEventProfile, Tablet tablet) {
        this.todoEventProfile = todoEventProfile;
        this.tablet = tablet;
        this.site = this.tablet.getSite();
        this.client = this.site.getClient();
        // One Date instance fills both fields, so created and updated start equal and share the
        // same object until a setter replaces one of them.
        Date currentDate = TimeHelper.getCurrentDate();
        this.createdAtTablet = currentDate;
        this.updatedAtTablet = currentDate;
    }

    public TodoEventProfile getTodoEventProfile() {
        return todoEventProfile;
    }

    public void setTodoEventProfile(TodoEventProfile todoEventProfile) {
        this.todoEventProfile = todoEventProfile;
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

    /**
     * Changing the tablet does not re-derive site or client. Set them as well to keep the three
     * consistent.
     */
    public void setTablet(Tablet tablet) {
        this.tablet = tablet;
    }

    public Date getCreatedAtTablet() {
        return createdAtTablet;
    }

    public void setCreatedAtTablet(Date createdAtTablet) {
        this.createdAtTablet = createdAtTablet;
    }

    public Date getUpdatedAtTablet() {
        return updatedAtTablet;
    }

    public void setUpdatedAtTablet(Date updatedAtTablet) {
        this.updatedAtTablet = updatedAtTablet;
    }
}
