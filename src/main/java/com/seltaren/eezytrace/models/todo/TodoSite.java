package com.seltaren.eezytrace.models.todo;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.seltaren.eezytrace.models.core.Site;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Join row assigning a Todo to a Site.
 */
@DatabaseTable(tableName = TodoSite.TABLE_NAME)
public class TodoSite extends AbstractAuditedEntity {

    public static final String TABLE_NAME = "todo_site";
    public static final String TODO_ID_COLUMN = "todo_id";
    public static final String SITE_ID_COLUMN = "site_id";

    @DatabaseField(canBeNull = false, columnName = TODO_ID_COLUMN, foreign = true, index = true)
    private Todo todo;

    /**
     * Only the Site's id is stored, and saving with a null site fails on the NOT NULL column.
     */
    @DatabaseField(canBeNull = false, columnName = SITE_ID_COLUMN, foreign = true, index = true)
    private Site site;

    public Todo getTodo() {
        return todo;
    }

    public void setTodo(Todo todo) {
        this.todo = todo;
    }

    /**
     * On a row read back, this Site has only its id set, since foreignAutoRefresh is off.
     */
    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }
}
