package com.seltaren.eezytrace.service.server.bean.param.bean.todo;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.SiteDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoDAO;
import com.seltaren.eezytrace.models.todo.TodoSite;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

public class TodoSiteBean extends AbstractAuditedBean<TodoSite> {
    private Long todo;
    private Long site;

    @Override
    protected TodoSite newInstance() throws PlatformException {
	return new TodoSite();
    }

    @Override
    public void fill(TodoSite object) throws PlatformException {
	super.fill(object);
	// Both links must be present, since neither is null-checked.
	todo = object.getTodo().getId();
	site = object.getSite().getId();
    }

    @Override
    public TodoSite update(TodoSite object) throws PlatformException {
	TodoSite todoSite = super.update(object);
	todoSite.setTodo(TodoDAO.getInstance().findById(todo));
	todoSite.setSite(SiteDAO.getInstance().findById(site));

	return todoSite;
    }

    public Long getTodo() {
	return todo;
    }

    public void setTodo(Long todo) {
	this.todo = todo;
    }

    public Long getSite() {
	return site;
    }

    public void setSite(Long site) {
	this.site = site;
    }
}
