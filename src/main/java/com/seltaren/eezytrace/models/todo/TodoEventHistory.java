package com.seltaren.eezytrace.models.todo;

import com.seltaren.eezytrace.models.AbstractDataEntity;
import com.seltaren.eezytrace.models.core.Client;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.models.core.Tablet;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

// Model for todo history
@DatabaseTable(tableName = TodoEventHistory.TABLE_NAME)
public class TodoEventHistory extends AbstractDataEntity {

    public static final String TABLE_NAME = "todo_event_history";

    public static final String TODO_EVENT_ID_COLUMN_NAME = "todo_event_id";
    public static final String TABLET_ID_COLUMN_NAME = "tablet_id";
    public static final String SITE_ID_COLUMN_NAME = "site_id";
    public static final String CREATED_AT_TABLET_COLUMN_NAME = "created_at_tablet";
    public static final String UPDATED_AT_TABLET_COLUMN_NAME = "updated_at_tablet";
    public static final String CLIENT_ID_FIELD_NAME = "client_id";

    /**
     * Every link is auto-refreshed on read, so loading a history row also loads its event, tablet,
     * site and client, each with a further query.
     */
    @DatabaseField(canBeNull = false, foreign = true, index = true, foreignAutoRefresh = true, columnName = TODO_EVENT_ID_COLUMN_NAME)
    private TodoEvent todoEvent;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, columnName = TABLET_ID_COLUMN_NAME)
    private Tablet tablet;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, columnName = SITE_ID_COLUMN_NAME)
    private Site site;

    @DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, columnName = CLIENT_ID_FIELD_NAME)
    private Client client;

    /**
     * Both timestamps are required, so a row built with the no-arg constructor cannot be saved
     * until they are set.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.DATE, columnName = CREATED_AT_TABLET_COLUMN_NAME)
    private Date createdAtTablet;

    @DatabaseField(canBeNull = false, dataType = DataType.DATE, columnName = UPDATED_AT_TABLET_COLUMN_NAME)
    private Date updatedAtTablet;

    public TodoEventHistory() {
    }

    /**
     * tablet must be non-null and have a site; that site's client is copied as well.
     */
    public TodoEventHistory(TodoEvent todoEvent, Tablet tablet, Date createdDate) {
        this.todoEvent = todoEvent;
        this.tablet = tablet;
        this.site = tablet.getSite();
        this.client = this.site.getClient();
        this.createdAtTablet = createdDate;
        // A new entry starts with equal created and updated times; only setUpdatedAtTablet changes
        // the update time afterwards.
        this.updatedAtTablet = createdDate;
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
