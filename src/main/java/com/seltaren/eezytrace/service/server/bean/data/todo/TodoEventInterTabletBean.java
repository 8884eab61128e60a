package com.seltaren.eezytrace.service.server.bean.data.todo;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.todo.TodoEvent;
import com.seltaren.eezytrace.models.todo.TodoEventRecord;
import com.seltaren.eezytrace.service.server.bean.data.AbstractDataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A TodoEvent passed between tablets: its shared uuid, how many times it was done and the records
 * that did it.
 */
public class TodoEventInterTabletBean extends AbstractDataBean<TodoEvent> {

	/**
	 * Primitive int, so an unset count is 0.
	 */
	private int todoDone;
	/**
	 * Starts empty, so a missing records collection still serializes as an empty list.
	 */
	private List<TodoEventRecordInterTabletBean> todoEventRecordInterTabletBeen = new ArrayList<>();

	@Override
	public void fill(TodoEvent entity) throws PlatformException {
		super.fill(entity);
		// Copied straight from the entity, after the parent fields.
		todoDone = entity.getTodoDone();
		// A null records collection is skipped, leaving the list empty.
		if (entity.getTodoEventRecords() != null) {
			for (TodoEventRecord todoEventRecord : entity.getTodoEventRecords()) {
				TodoEventRecordInterTabletBean bean = new TodoEventRecordInterTabletBean();
				bean.fill(todoEventRecord);
				// Appended without clearing, so each fill on the same bean adds to the list. Fill
				// a fresh bean for each event.
				todoEventRecordInterTabletBeen.add(bean);
			}
		}
	}

	@Override
	protected TodoEvent newInstance() throws PlatformException {
		return new TodoEvent();
	}

	public int getTodoDone() {
		return todoDone;
	}

	public void setTodoDone(int todoDone) {
		this.todoDone = todoDone;
	}

	public List<TodoEventRecordInterTabletBean> getTodoEventRecordInterTabletBeen() {
		return todoEventRecordInterTabletBeen;
	}

	public void setTodoEventRecordInterTabletBeen(List<TodoEventRecordInterTabletBean> todoEventRecordInterTabletBeen) {
		this.todoEventRecordInterTabletBeen = todoEventRecordInterTabletBeen;
	}
}
