package com.seltaren.eezytrace.service.server.bean.data.todo;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.todo.TodoEventRecord;
import com.seltaren.eezytrace.service.server.bean.data.AbstractDataBean;

/**
 * A TodoEventRecord passed between tablets. The record goes by uuid, since it may not be on the
 * server yet, and the tablet by id.
 */
public class TodoEventRecordInterTabletBean extends AbstractDataBean<TodoEventRecord> {

	private String record;
	private Long tablet;

	@Override
	public void fill(TodoEventRecord entity) throws PlatformException {
		super.fill(entity);
		if (entity.getRecord() != null) record = entity.getRecord().getUuid();
		if (entity.getTablet() != null) tablet = entity.getTablet().getId();
	}

	@Override
	protected TodoEventRecord newInstance() throws PlatformException {
		return new TodoEventRecord();
	}

	public String getRecord() {
		return record;
	}

	public void setRecord(String record) {
		this.record = record;
	}

	public Long getTablet() {
		return tablet;
	}

	public void setTablet(Long tablet) {
		this.tablet = tablet;
	}
}
