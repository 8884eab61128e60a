package com.seltaren.eezytrace.service.server.bean.data.todo;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.todo.TodoEvent;
import com.seltaren.eezytrace.models.todo.TodoEventRecord;
import com.seltaren.eezytrace.service.server.bean.data.AbstractDataBean;

public class TodoEventRecordBean extends AbstractDataBean<TodoEventRecord> {

	/**
	 * Event and record hold getIdOnServer, while site and tablet hold getId.
	 */
	private Long todoEvent;
	private Long record;
	private Long site;
	private Long tablet;

	

	@Override
	protected TodoEventRecord newInstance() throws PlatformException {
		return new TodoEventRecord();
	}

	@Override
	public void fill(TodoEventRecord entity) throws PlatformException {
		// Base fields are copied first. Each relation is copied only when present, so absent ones
		// stay null on a new bean.
		super.fill(entity);
		TodoEvent todoEvent = entity.getTodoEvent();
		if (todoEvent != null) {
			this.todoEvent = todoEvent.getIdOnServer();
		}
		Record record = entity.getRecord();
		if (record != null) {
			this.record = record.getIdOnServer();
		}
		Site site = entity.getSite();
		if (site != null) {
			this.site = site.getId();
		}
		Tablet tablet = entity.getTablet();
		if(tablet != null) {
			this.tablet = tablet.getId();
		}
	}


	public Long getTodoEvent() {
		return todoEvent;
	}

	public void setTodoEvent(Long todoEvent) {
		this.todoEvent = todoEvent;
	}

	public Long getRecord() {
		return record;
	}

	public void setRecord(Long record) {
		this.record = record;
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
}
