package com.seltaren.eezytrace.models.todo;

import com.seltaren.eezytrace.models.AbstractDataEntity;
import com.seltaren.eezytrace.models.core.Client;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.models.core.Tablet;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = TodoStatus.TABLE_NAME)
public class TodoStatus extends AbstractDataEntity {

    public static final String TABLE_NAME = "todo_status";
    public static final String TODO_ID_COLUMN_NAME = "todo_id";
    public static final String LAST_RUN_COLUMN_NAME = "last_run";
    public static final String NEXT_RUN_COLUMN_NAME = "next_run";
    public static final String CLIENT_ID_COLUMN_NAME = "client_id";
    public static final String TABLET_ID_COLUMN_NAME = "tablet_id";
    public static final String SITE_ID_COLUMN_NAME = "site_id";
    public static final String UPDATED_FIELD = "updated";
    public static final String ACTIVE_COLUMN_NAME = "active";

    /**
     * Starts false for every new object and changes only through setUpdated. The column is indexed
     * and may not be null.
     */
    @DatabaseField(columnName = UPDATED_FIELD, canBeNull = false, dataType = DataType.BOOLEAN, index = true)
    private boolean updated = false;

    @DatabaseField(columnName = TODO_ID_COLUMN_NAME, canBeNull = false, foreign = true, foreignAutoRefresh = true, index = true)
    private Todo todo;

    /**
     * lastRun and nextRun may both be null, unlike the foreign columns below.
     */
    @DatabaseField(columnName = LAST_RUN_COLUMN_NAME, dataType = DataType.DATE)
    private Date lastRun;

    @DatabaseField(columnName = NEXT_RUN_COLUMN_NAME, dataType = DataType.DATE)
    private Date nextRun;

    @DatabaseField(columnName = TABLET_ID_COLUMN_NAME, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private Tablet tablet;

    @DatabaseField(columnName = SITE_ID_COLUMN_NAME, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private Site site;

    @DatabaseField(columnName = CLIENT_ID_COLUMN_NAME, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private Client client;

    @DatabaseField(columnName = ACTIVE_COLUMN_NAME, dataType = DataType.BOOLEAN, index = true)
    private boolean active;

    public TodoStatus() {
        super();
    }

    public TodoStatus(Todo todo, Date lastRun, Date nextRun, Tablet tablet) {
        this();
        this.todo = todo;
        this.lastRun = lastRun;
        this.nextRun = nextRun;
        this.tablet = tablet;
        this.site = this.tablet.getSite();
        this.client = this.site.getClient();
        this.active = todo.isActive();
    }

    public Todo getTodo() {
        return todo;
    }

    public void setTodo(Todo todo) {
        this.todo = todo;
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

    /**
     * Does not re-derive site or client from the new tablet.
     */
    public void setTablet(Tablet tablet) {
        this.tablet = tablet;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
