/*
 * Merges another tablet's state of a to-do event into the local copy that has the same uuid. save
 * raises the local done count to the incoming one when it is higher. It then creates a link row
 * for each incoming record link whose record is already stored here and whose uuid is not yet
 * known. Nothing is written when the data or the local event is absent.
 */
package com.seltaren.eezytrace.service.server.service.intertablet;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.TabletDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoEventDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoEventRecordDAO;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.todo.TodoEvent;
import com.seltaren.eezytrace.models.todo.TodoEventRecord;
import com.seltaren.eezytrace.service.server.bean.data.todo.TodoEventInterTabletBean;
import com.seltaren.eezytrace.service.server.bean.data.todo.TodoEventRecordInterTabletBean;
import com.seltaren.eezytrace.service.server.service.AbstractSynchronizeServiceBean;

/**
 * Brings to this tablet's copy of a to-do event (same shared uuid) what another tablet did: how
 * many times it was done and the records that did it, once those records are here.
 */
public class TodoEventInterTabletServiceBean extends AbstractSynchronizeServiceBean<TodoEventInterTabletBean> {

	public TodoEventInterTabletServiceBean(TodoEventInterTabletBean pData) {
		super(pData);
	}

	@Override
	protected void save() throws PlatformException {
		if (this.data == null) {
			return;
		}
		// An event unknown on this tablet ends the save, so its incoming record links are dropped
		// too.
		TodoEvent todoEvent = TodoEventDAO.getInstance().findByUuid(data.getUuid());
		if (todoEvent == null) {
			return;
		}
		// The count only grows: local 3 with incoming 2 keeps 3, while local 2 with incoming 3
		// stores 3.
		if (data.getTodoDone() > todoEvent.getTodoDone()) {
			todoEvent.setTodoDone(data.getTodoDone());
			TodoEventDAO.getInstance().createOrUpdate(todoEvent);
		}
		for (TodoEventRecordInterTabletBean bean : data.getTodoEventRecordInterTabletBeen()) {
			Record record = RecordDAO.getInstance().findByUuid(bean.getRecord());
			// The uuid check means a repeated sync of the same bean adds no second row, and a link
			// whose record is not here yet is skipped.
			if (record != null && TodoEventRecordDAO.getInstance().findByUuid(bean.getUuid()) == null) {
				TodoEventRecord todoEventRecord = new TodoEventRecord(todoEvent, record, TabletDAO.getInstance().findById(bean.getTablet()));
				// Keeping the sender's uuid is what lets the check above find this row on the next
				// pass.
				todoEventRecord.setUuid(bean.getUuid());
				todoEventRecord.setIdOnServer(bean.getIdOnServer());
				TodoEventRecordDAO.getInstance().createOrUpdate(todoEventRecord);
			}
		}
	}
}
