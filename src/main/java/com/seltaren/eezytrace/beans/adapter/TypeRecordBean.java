/*
 * Wraps a TypeRecord for the grid. fill stores the entity, and the name and icon are read from it.
 * The caller sets the to-do count separately.
 */
package com.seltaren.eezytrace.beans.adapter;

import com.seltaren.eezytrace.beans.AbstractBean;
import com.seltaren.eezytrace.models.core.Icon;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;

/**
 * A record type shown in the record types grid, with its number of to-dos.
 */
public class TypeRecordBean extends AbstractBean<TypeRecord> {

    private TypeRecord mTypeRecord;

    private Long mTodoListCount;

    @Override
    public void fill(TypeRecord entity) {
        mTypeRecord = entity;
        // Cleared on each fill so a reused bean never shows the count of the previous record type.
        // It stays null until setTodoListCount is called.
        mTodoListCount = null;
    }

    public TypeRecord getTypeRecord() {
        return mTypeRecord;
    }

    public String getName() {
        return mTypeRecord.getName();
    }

    public Icon getIcon() {
        return mTypeRecord.getIcon();
    }

    public Long getTodoListCount() {
        return mTodoListCount;
    }

    public void setTodoListCount(Long todoListCount) {
        mTodoListCount = todoListCount;
    }
}
