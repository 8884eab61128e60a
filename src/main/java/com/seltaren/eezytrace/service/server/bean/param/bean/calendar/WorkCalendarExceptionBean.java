/*
 * Copies a WorkCalendarException's name, its date and its calendar's id into this bean. update
 * rebuilds the entity from them, finding the calendar again through WorkCalendarDAO.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.calendar;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.calendar.WorkCalendarDAO;
import com.seltaren.eezytrace.models.calendar.WorkCalendarException;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

import java.util.Date;

/**
 * Carries a WorkCalendarException: its name and date. The calendar is kept by id only.
 */
public class WorkCalendarExceptionBean extends AbstractAuditedBean<WorkCalendarException> {

	private Long calendar;
	private String name;
	private Date date;

	@Override
	public void fill(WorkCalendarException entity) throws PlatformException {
		super.fill(entity);
		// No null check: the exception must belong to a calendar, or getCalendar().getId() throws
		// a NullPointerException.
		calendar = entity.getCalendar().getId();
		name = entity.getName();
		date = entity.getDate();
	}

	@Override
	public WorkCalendarException update(WorkCalendarException entity) throws PlatformException {
		WorkCalendarException result = super.update(entity);
		// The calendar is looked up on every update, with no null guard, unlike the optional links
		// in other beans.
		result.setCalendar(WorkCalendarDAO.getInstance().findById(calendar));
		result.setName(name);
		// The date is written as held, including null.
		result.setDate(date);
		return result;
	}

	@Override
	protected WorkCalendarException newInstance() throws PlatformException {
		return new WorkCalendarException();
	}

	public Long getCalendar() {
		return calendar;
	}

	public void setCalendar(Long calendar) {
		this.calendar = calendar;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
