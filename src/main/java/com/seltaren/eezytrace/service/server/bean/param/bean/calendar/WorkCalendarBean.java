/*
 * Moves a WorkCalendar's name and start and end times between the entity and this bean; fill reads
 * them and update writes them back over the base class result.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.calendar;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.calendar.WorkCalendar;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

/**
 * Carries a WorkCalendar: its name and the start and end times of the working day. Its working
 * days and exceptions travel in their own beans.
 */
public class WorkCalendarBean extends AbstractAuditedBean<WorkCalendar> {

	private String name;
	/**
	 * Kept exactly as given by the entity's getStartTime and getEndTime; no conversion is done in
	 * either direction.
	 */
	private Integer startTime;
	private Integer endTime;

	@Override
	public void fill(WorkCalendar entity) throws PlatformException {
		super.fill(entity);
		name = entity.getName();
		startTime = entity.getStartTime();
		endTime = entity.getEndTime();
	}

	@Override
	public WorkCalendar update(WorkCalendar entity) throws PlatformException {
		WorkCalendar result = super.update(entity);
		// All three values overwrite the entity, nulls included, so a bean with no times clears
		// them.
		result.setName(name);
		result.setStartTime(startTime);
		result.setEndTime(endTime);
		return result;
	}

	@Override
	protected WorkCalendar newInstance() throws PlatformException {
		return new WorkCalendar();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getStartTime() {
		return startTime;
	}

	public void setStartTime(Integer startTime) {
		this.startTime = startTime;
	}

	public Integer getEndTime() {
		return endTime;
	}

	public void setEndTime(Integer endTime) {
		this.endTime = endTime;
	}
}
