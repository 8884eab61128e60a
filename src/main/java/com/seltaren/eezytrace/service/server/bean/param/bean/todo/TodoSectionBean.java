package com.seltaren.eezytrace.service.server.bean.param.bean.todo;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoDAO;
import com.seltaren.eezytrace.models.todo.TodoSection;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

public class TodoSectionBean extends AbstractAuditedBean<TodoSection> {
    private Long todo;
    private Long section;

    @Override
    protected TodoSection newInstance() throws PlatformException {
	return new TodoSection();
    }

    @Override
    public void fill(TodoSection object) throws PlatformException {
	super.fill(object);
	todo = object.getTodo().getId();
	section = object.getSection().getId();
    }

    @Override
    public TodoSection update(TodoSection object) throws PlatformException {
	TodoSection todoSection = super.update(object);
	// Both ids are resolved with findById and set on the object the base update returns.
	todoSection.setTodo(TodoDAO.getInstance().findById(todo));
	todoSection.setSection(SectionDAO.getInstance().findById(section));

	return todoSection;
    }

    public Long getTodo() {
	return todo;
    }

    public void setTodo(Long todo) {
	this.todo = todo;
    }

    public Long getSection() {
	return section;
    }

    public void setSection(Long section) {
	this.section = section;
    }
}
