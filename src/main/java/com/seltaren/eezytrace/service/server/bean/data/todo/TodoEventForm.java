package com.seltaren.eezytrace.service.server.bean.data.todo;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.todo.TodoEvent;
import com.seltaren.eezytrace.models.todo.TodoEventHistory;
import com.seltaren.eezytrace.models.todo.TodoEventProfile;
import com.seltaren.eezytrace.models.todo.TodoEventRecord;
import com.seltaren.eezytrace.service.server.bean.data.AbstractDataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Form view of a TodoEvent passed between tablets: the ids of the event and of its histories,
 * profiles and records.
 */
public class TodoEventForm extends AbstractDataBean<TodoEvent> {

	private List<TodoEventHistoryBean> todoEventStatus = new ArrayList<>();
	private List<TodoEventProfileBean> todoEventProfiles = new ArrayList<>();
	private List<TodoEventRecordBean> todoEventRecords = new ArrayList<>();

	@Override
	public void fill(TodoEvent entity) throws PlatformException {
		// The event's own ids are copied before its children.
		super.fill(entity);
		// A null collection is skipped and leaves its list empty.
		if (entity.getTodoEventHistorys() != null) {
			for (TodoEventHistory todoEventHistory : entity.getTodoEventHistorys()) {
				TodoEventHistoryBean bean = new TodoEventHistoryBean();
				bean.fill(todoEventHistory);
				// fill appends without clearing, so fill a fresh bean. Filling twice from an event
				// with 2 histories leaves 4 entries.
				todoEventStatus.add(bean);
			}
		}
		if (entity.getTodoEventProfiles() != null) {
			for (TodoEventProfile todoEventProfile : entity.getTodoEventProfiles()) {
				TodoEventProfileBean bean = new TodoEventProfileBean();
				bean.fill(todoEventProfile);
				todoEventProfiles.add(bean);
			}
		}
		if (entity.getTodoEventRecords() != null) {
			for (TodoEventRecord todoEventRecord : entity.getTodoEventRecords()) {
				TodoEventRecordBean bean = new TodoEventRecordBean();
				bean.fill(todoEventRecord);
				todoEventRecords.add(bean);
			}
		}
	}

	@Override
	protected TodoEvent newInstance() throws PlatformException {
		return new TodoEvent();
	}

	public List<TodoEventHistoryBean> getTodoEventStatus() {
		return todoEventStatus;
	}

	public void setTodoEventStatus(List<TodoEventHistoryBean> todoEventStatus) {
		this.todoEventStatus = todoEventStatus;
	}

	public List<TodoEventProfileBean> getTodoEventProfiles() {
		return todoEventProfiles;
	}

	public void setTodoEventProfiles(List<TodoEventProfileBean> todoEventProfiles) {
		this.todoEventProfiles = todoEventProfiles;
	}

	public List<TodoEventRecordBean> getTodoEventRecords() {
		return todoEventRecords;
	}

	public void setTodoEventRecords(List<TodoEventRecordBean> todoEventRecords) {
		this.todoEventRecords = todoEventRecords;
	}
}
