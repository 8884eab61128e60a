package com.seltaren.eezytrace.service.server.bean.data.todo;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.todo.TodoEvent;
import com.seltaren.eezytrace.models.todo.TodoEventHistory;
import com.seltaren.eezytrace.service.server.bean.data.AbstractDataBean;

import java.util.Date;

public class TodoEventHistoryBean extends AbstractDataBean<TodoEventHistory> {

	/**
	 * Id taken from the parent event's getIdOnServer, while site and tablet use getId.
	 */
	private Long todoEvent;
	private Long site;
	private Long tablet;
	private Date createdAtTablet;
	private Date updatedAtTablet;

	

	@Override
	protected TodoEventHistory newInstance() throws PlatformException {
		return new TodoEventHistory();
	}

	@Override
	public void fill(TodoEventHistory entity) throws PlatformException {
		// Base fields are copied first. Each relation is copied only when present, so a missing
		// one leaves its field null on a new bean.
		super.fill(entity);
		TodoEvent todoEvent = entity.getTodoEvent();
		if (todoEvent != null) {
			this.todoEvent = todoEvent.getIdOnServer();
		}
		Site site = entity.getSite();
		if (site != null) {
			this.site = site.getId();
		}
		Tablet tablet = entity.getTablet();
		if(tablet != null) {
			this.tablet = tablet.getId();
		}
		// The tablet dates are copied even when null.
		this.createdAtTablet = entity.getCreatedAtTablet();
		this.updatedAtTablet =  entity.getUpdatedAtTablet();
	}


	public Long getTodoEvent() {
		return todoEvent;
	}

	public void setTodoEvent(Long todoEvent) {
		this.todoEvent = todoEvent;
	}

	public Long getSite() {
		return site;
	}

	public void setSite(Long site) {
		this.site = site;
	}

	public Long getTablet() {
		return tablet;
	}

	public void setTablet(Long tablet) {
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
