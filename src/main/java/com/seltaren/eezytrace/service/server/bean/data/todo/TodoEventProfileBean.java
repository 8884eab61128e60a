package com.seltaren.eezytrace.service.server.bean.data.todo;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.todo.TodoEvent;
import com.seltaren.eezytrace.models.todo.TodoEventProfile;
import com.seltaren.eezytrace.models.todo.TodoEventProfileHistory;
import com.seltaren.eezytrace.service.server.bean.data.AbstractDataBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TodoEventProfileBean extends AbstractDataBean<TodoEventProfile> {

	/**
	 * Holds getIdOnServer of the parent event, while profile holds getId.
	 */
	private Long todoEvent;
	private Long profile;
	private boolean active;
	/**
	 * Starts empty so fill can append to it.
	 */
	private List<TodoEventProfileHistoryBean> todoEventProfileHistorys = new ArrayList<TodoEventProfileHistoryBean>();

	

	@Override
	protected TodoEventProfile newInstance() throws PlatformException {
		return new TodoEventProfile();
	}

	@Override
	public void fill(TodoEventProfile entity) throws PlatformException {
		// Relations are copied only when non-null, so absent ones stay null on a new bean.
		super.fill(entity);
		TodoEvent todoEvent = entity.getTodoEvent();
		if (todoEvent != null) {
			this.todoEvent = todoEvent.getIdOnServer();
		}
		Profile profile = entity.getProfile();
		if (profile != null) {
			this.profile = profile.getId();
		}
		this.active = entity.isActive();
		// Each history becomes its own bean, appended in collection order.
		Collection<TodoEventProfileHistory> todoEventProfileHistoryCollection = entity.getTodoEventProfileHistorys();
		if (todoEventProfileHistoryCollection != null && !todoEventProfileHistoryCollection.isEmpty()) {
			for (TodoEventProfileHistory todoEventProfileHistory : todoEventProfileHistoryCollection) {
				TodoEventProfileHistoryBean todoEventProfileHistoryBean = new TodoEventProfileHistoryBean();
				todoEventProfileHistoryBean.fill(todoEventProfileHistory);
				this.todoEventProfileHistorys.add(todoEventProfileHistoryBean);
			}
		}
	}

	@Override
	public TodoEventProfile update(TodoEventProfile entity) throws PlatformException {
		entity = super.update(entity);
		if (this.todoEventProfileHistorys != null && !this.todoEventProfileHistorys.isEmpty()) {
			for (TodoEventProfileHistoryBean todoEventProfileHistoryBean : this.todoEventProfileHistorys) {
				boolean found = false;
				for (TodoEventProfileHistory todoEventProfileHistory : entity.getTodoEventProfileHistorys()) {
					if (todoEventProfileHistoryBean.getUuid().compareTo(todoEventProfileHistory.getUuid()) == 0) {
						todoEventProfileHistoryBean.update(todoEventProfileHistory);
						found = true;
						break;
					}
				}
				// The add runs after the inner loop has ended, so the collection being iterated is
				// not changed mid-loop.
				if (!found) {
					entity.getTodoEventProfileHistorys().add(todoEventProfileHistoryBean.create());
				}
			}
		}
		return entity;
	}


	public Long getTodoEvent() {
		return todoEvent;
	}

	public void setTodoEvent(Long todoEvent) {
		this.todoEvent = todoEvent;
	}

	public Long getProfile() {
		return profile;
	}

	public void setProfile(Long profile) {
		this.profile = profile;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public List<TodoEventProfileHistoryBean> getTodoEventProfileHistorys() {
		return todoEventProfileHistorys;
	}

	public void setTodoEventProfileHistorys(List<TodoEventProfileHistoryBean> todoEventProfileHistorys) {
		this.todoEventProfileHistorys = todoEventProfileHistorys;
	}
}
