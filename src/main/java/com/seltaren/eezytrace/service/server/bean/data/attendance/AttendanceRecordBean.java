/*
 * Carries one AttendanceRecord inside an AttendanceBean, with its linked record replaced by that
 * record's server id. fill requires entity.getRecord() to be non-null and copies its idOnServer
 * unchecked, so the id may be null.
 */
package com.seltaren.eezytrace.service.server.bean.data.attendance;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.attendance.AttendanceRecord;
import com.seltaren.eezytrace.service.server.bean.data.AbstractDataBean;

public class AttendanceRecordBean extends AbstractDataBean<AttendanceRecord> {
	
	/**
	 * Server id of the linked record, set by fill or the setter.
	 */
	private Long record;

	public AttendanceRecordBean() {
	}

	public AttendanceRecordBean(AttendanceRecord entity) throws PlatformException {
		super(entity);
	}
	
	@Override
	public void fill(AttendanceRecord entity) throws PlatformException {
		super.fill(entity);
		this.record = entity.getRecord().getIdOnServer();
	}
	
	@Override
	protected AttendanceRecord newInstance() throws PlatformException {
		return new AttendanceRecord();
	}

	public Long getRecord() {
		return record;
	}

	public void setRecord(Long record) {
		this.record = record;
	}
	
	
}
