/*
 * Builds a to-do event model tree from the server's answer and passes each node to its own DAO's
 * synchronized save, all inside one transaction.
 */
package com.seltaren.eezytrace.service.server.service.data.todo;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.todo.TodoEventDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoEventHistoryDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoEventProfileDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoEventProfileHistoryDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoEventRecordDAO;
import com.seltaren.eezytrace.models.todo.TodoEvent;
import com.seltaren.eezytrace.models.todo.TodoEventHistory;
import com.seltaren.eezytrace.models.todo.TodoEventProfile;
import com.seltaren.eezytrace.models.todo.TodoEventProfileHistory;
import com.seltaren.eezytrace.models.todo.TodoEventRecord;
import com.seltaren.eezytrace.service.server.bean.data.todo.TodoEventBean;
import com.seltaren.eezytrace.service.server.service.AbstractSynchronizeServiceBean;

public class TodoEventSynchronizeServiceBean extends AbstractSynchronizeServiceBean<TodoEventBean> {

	public TodoEventSynchronizeServiceBean(TodoEventBean pData) {
		super(pData);
	}

	/**
	 * Stores the server ids of the event and of its histories, profiles (with their histories) and
	 * records, each matched by uuid.
	 */
	@Override
	protected void save() throws PlatformException {
		// A null answer saves nothing.
		if (this.data != null) {
			// create() builds the whole tree. Each child collection read below is iterated
			// directly, so it must be non-null; an empty one is fine.
			TodoEvent todoEvent = data.create();
			TodoEventDAO.getInstance().saveSynchronized(todoEvent);
			// Parents are saved before their children: the event, then its histories, then each
			// profile, then records.
			for (TodoEventHistory todoEventHistory : todoEvent.getTodoEventHistorys()) {
				TodoEventHistoryDAO.getInstance().saveSynchronized(todoEventHistory);
			}
			for (TodoEventProfile todoEventProfile : todoEvent.getTodoEventProfiles()) {
				TodoEventProfileDAO.getInstance().saveSynchronized(todoEventProfile);
				// Nested so that each profile's histories are saved right after that profile,
				// before the next profile.
				for (TodoEventProfileHistory todoEventProfileHistory : todoEventProfile.getTodoEventProfileHistorys()) {
					TodoEventProfileHistoryDAO.getInstance().saveSynchronized(todoEventProfileHistory);
				}
			}
			// Records come last; a failure anywhere rolls back every save made for this event.
			for (TodoEventRecord todoEventRecord : todoEvent.getTodoEventRecords()) {
				TodoEventRecordDAO.getInstance().saveSynchronized(todoEventRecord);
			}
		}
	}

}
