package com.seltaren.eezytrace.models.todo;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.seltaren.eezytrace.models.core.Section;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Join row assigning a Todo to a Section.
 */
@DatabaseTable(tableName = TodoSection.TABLE_NAME)
public class TodoSection extends AbstractAuditedEntity {

    public static final String TABLE_NAME = "todo_section";
    public static final String TODO_ID_COLUMN = "todo_id";
    public static final String SECTION_ID_COLUMN = "section_id";

    @DatabaseField(canBeNull = false, columnName = TODO_ID_COLUMN, foreign = true, index = true)
    private Todo todo;

    /**
     * Only the Section's id is stored, and saving with a null section fails on the NOT NULL
     * column.
     */
    @DatabaseField(canBeNull = false, columnName = SECTION_ID_COLUMN, foreign = true, index = true)
    private Section section;

    public Todo getTodo() {
        return todo;
    }

    public void setTodo(Todo todo) {
        this.todo = todo;
    }

    /**
     * On a row read back, this Section has only its id set, since foreignAutoRefresh is off.
     */
    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }
}
