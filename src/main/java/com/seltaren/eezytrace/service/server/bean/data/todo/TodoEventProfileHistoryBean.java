package com.seltaren.eezytrace.service.server.bean.data.todo;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.todo.TodoEventProfile;
import com.seltaren.eezytrace.models.todo.TodoEventProfileHistory;
import com.seltaren.eezytrace.service.server.bean.data.AbstractDataBean;

import java.util.Date;

public class TodoEventProfileHistoryBean extends AbstractDataBean<TodoEventProfileHistory> {

	/**
	 * Holds the parent link's getIdOnServer, while site and tablet hold getId.
	 */
	private Long todoEventProfile;
	private Long site;
	private Long tablet;
	private Date createdAtTablet;
	private Date updatedAtTablet;

	

	@Override
	protected TodoEventProfileHistory newInstance() throws PlatformException {
		return new TodoEventProfileHistory();
	}

	@Override
	public void fill(TodoEventProfileHistory entity) throws PlatformException {
		// Base fields are copied first. Each relation is null-checked, so a missing parent, site
		// or tablet leaves its id null on a new bean.
		super.fill(entity);
		TodoEventProfile todoEventProfile = entity.getTodoEventProfile();
		if (todoEventProfile != null) {
			this.todoEventProfile = todoEventProfile.getIdOnServer();
		}
		Site site = entity.getSite();
		if (site != null) {
			this.site = site.getId();
		}
		Tablet tablet = entity.getTablet();
		if(tablet != null) {
			this.tablet = tablet.getId();
		}
		// Dates are copied as they are, null included.
		this.createdAtTablet = entity.getCreatedAtTablet();
		this.updatedAtTablet =  entity.getUpdatedAtTablet();
	}


	public Long getTodoEventProfile() {
		return todoEventProfile;
	}

	public void setTodoEventProfile(Long todoEventProfile) {
		this.todoEventProfile = todoEventProfile;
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
