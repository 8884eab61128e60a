package com.seltaren.eezytrace.service.server.bean.data.todo;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.todo.TodoStatus;
import com.seltaren.eezytrace.service.server.bean.data.AbstractDataBean;

import java.util.Date;

public class TodoStatusBean extends AbstractDataBean<TodoStatus> {

	private Long todo;
	private Long site;
	private Long tablet;
	private Date lastRun;
	private Date nextRun;
	private boolean active;

	

	@Override
	protected TodoStatus newInstance() throws PlatformException {
		return new TodoStatus();
	}

	@Override
	public void fill(TodoStatus entity) throws PlatformException {
		super.fill(entity);
		this.todo = entity.getTodo().getId();
		this.site = entity.getSite().getId();
		this.tablet = entity.getTablet().getId();
		// Both branches come down to copying the value, so a null run date stays null.
		if (entity.getLastRun() != null) {
			this.lastRun = entity.getLastRun();
		} else {
			this.lastRun = null;
		}
		if (entity.getNextRun() != null) {
			this.nextRun = entity.getNextRun();
		} else {
			this.nextRun = null;
		}
		this.active = entity.isActive();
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

	public Long getTablet() {
		return tablet;
	}

	public void setTablet(Long tablet) {
		this.tablet = tablet;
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

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
