package com.seltaren.eezytrace.service.todo;

import com.seltaren.eezytrace.beans.AbstractBean;
import com.seltaren.eezytrace.models.IActiveEntity;
import com.seltaren.eezytrace.models.common.Frequence;
import com.seltaren.eezytrace.models.todo.TodoEvent;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;

import java.util.ArrayList;
import java.util.List;

public class TodoEventBean extends AbstractBean<TodoEvent> {

    private Integer id;
    private TypeRecord typeRecord;
    private Frequence frequence;
    private long remaining;
    /**
     * Starts empty, and fill only appends to it, so calling fill twice on one bean leaves two
     * children.
     */
    private List<IActiveEntity> children = new ArrayList<>();

    @Override
    public void fill(TodoEvent todoEvent) {
        this.id = todoEvent.getIdOnTablet();
        this.typeRecord = todoEvent.getTypeRecord();
        this.frequence = todoEvent.getFrequence();
        switch (todoEvent.getTodoType()) {
            case TODO_ELEMENT:
                this.children.add(todoEvent.getElement());
                break;
            case TODO_MEALS:
                this.children.add(todoEvent.getMeals());
                break;
            case TODO_SURFACE:
                this.children.add(todoEvent.getSurface());
                break;
            case TODO_TYPE_RECORD:
                // For this type, the same TypeRecord is stored both in typeRecord and as the
                // child.
                this.children.add(todoEvent.getTypeRecord());
                break;
            case TODO_ZONE:
                this.children.add(todoEvent.getZone());
                break;
        }
        // Expected minus done: 5 expected and 2 done gives 3. The result is not clamped, so doing
        // more than expected gives a negative value.
        this.remaining = todoEvent.getTodoExpected() - todoEvent.getTodoDone();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public TypeRecord getTypeRecord() {
        return typeRecord;
    }

    public void setTypeRecord(TypeRecord typeRecord) {
        this.typeRecord = typeRecord;
    }

    public Frequence getFrequence() {
        return frequence;
    }

    public void setFrequence(Frequence frequence) {
        this.frequence = frequence;
    }

    public long getRemaining() {
        return remaining;
    }

    public void setRemaining(long remaining) {
        this.remaining = remaining;
    }

    public List<IActiveEntity> getChildren() {
        return children;
    }

    public void setChildren(List<IActiveEntity> children) {
        this.children = children;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TodoEventBean that = (TodoEventBean) o;

        // Only the id counts, so two beans with the same id but different remaining counts are
        // equal, and two beans with null ids are equal too.
        return id != null ? id.equals(that.id) : that.id == null;

    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which keeps this consistent with equals.
        return id != null ? id.hashCode() : 0;
    }
}
