package com.seltaren.eezytrace.models.todo;

import com.seltaren.eezytrace.models.AbstractDataEntity;
import com.seltaren.eezytrace.models.core.Client;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.record.Record;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = TodoEventRecord.TABLE_NAME)
public class TodoEventRecord extends AbstractDataEntity {

    public static final String TABLE_NAME = "todo_event_record";
    public static final String TODO_EVENT_ID_COLUMN_NAME = "todo_event_id";
    public static final String TODO_EVENT_SHARED_UUID_COLUMN_NAME = "todo_event_shared_uuid";
    public static final String CLIENT_ID_FIELD_NAME = "client_id";
    public static final String SITE_ID_COLUMN_NAME = "site_id";
    public static final String TABLET_ID_COLUMN_NAME = "tablet_id";
    public static final String RECORD_ID_FIELD_NAME = "record_id";

    @DatabaseField(columnName = TODO_EVENT_ID_COLUMN_NAME, canBeNull = false, foreign = true, foreignAutoRefresh = true, index = true)
    private TodoEvent todoEvent;

    /**
     * Stored as a string copy rather than a foreign key. Only the constructor and its own setter
     * assign it, so it keeps the uuid captured at construction even if the event reference later
     * changes.
     */
    @DatabaseField(columnName = TODO_EVENT_SHARED_UUID_COLUMN_NAME, canBeNull = false, dataType = DataType.STRING)
    private String todoEventSharedUuid;

    @DatabaseField(columnName = RECORD_ID_FIELD_NAME, canBeNull = false, foreign = true, foreignAutoRefresh = true, index = true)
    private Record record;

    @DatabaseField(columnName = TABLET_ID_COLUMN_NAME, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private Tablet tablet;

    @DatabaseField(columnName = SITE_ID_COLUMN_NAME, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private Site site;

    @DatabaseField(columnName = CLIENT_ID_FIELD_NAME, canBeNull = false, foreign = true, foreignAutoRefresh = true)
    private Client client;

    public TodoEventRecord() {
        super();
    }

    public TodoEventRecord(TodoEvent todoEvent, Record record, Tablet tablet) {
        this.todoEvent = todoEvent;
        this.todoEventSharedUuid = this.todoEvent.getUuid();
        this.record = record;
        this.tablet = tablet;
        this.site = this.tablet.getSite();
        this.client = this.site.getClient();
    }

    public TodoEvent getTodoEvent() {
        return todoEvent;
    }

    public void setTodoEvent(TodoEvent todoEvent) {
        this.todoEvent = todoEvent;
    }

    public String getTodoEventSharedUuid() {
        return todoEventSharedUuid;
    }

    public void setTodoEventSharedUuid(String todoEventSharedUuid) {
        this.todoEventSharedUuid = todoEventSharedUuid;
    }

    public Record getRecord() {
        return record;
    }

    public void setRecord(Record record) {
        this.record = record;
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
     * Site and client stay as they were. Update them too when moving the record to another tablet.
     */
    public void setTablet(Tablet tablet) {
        this.tablet = tablet;
    }

}
