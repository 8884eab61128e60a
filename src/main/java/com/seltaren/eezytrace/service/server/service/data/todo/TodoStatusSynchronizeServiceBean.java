package com.seltaren.eezytrace.service.server.service.data.todo;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.todo.TodoStatusDAO;
import com.seltaren.eezytrace.models.todo.TodoStatus;
import com.seltaren.eezytrace.service.server.bean.data.todo.TodoStatusBean;
import com.seltaren.eezytrace.service.server.service.AbstractSynchronizeServiceBean;

public class TodoStatusSynchronizeServiceBean extends AbstractSynchronizeServiceBean<TodoStatusBean> {

	public TodoStatusSynchronizeServiceBean(TodoStatusBean pData) {
		super(pData);
	}

	@Override
	protected void save() throws PlatformException {
		// With no answer, nothing is written and the empty transaction commits.
		if (this.data != null) {
			TodoStatus todoStatus = data.create();
			TodoStatusDAO.getInstance().saveSynchronized(todoStatus);
		}
	}

}
