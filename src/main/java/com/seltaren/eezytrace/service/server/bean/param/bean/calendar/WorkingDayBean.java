/*
 * Carries a working-day record between its entity and a flat bean: fill copies the calendar id and
 * the day value, and update writes them onto the entity that the parent's update returns. The
 * calendar travels only as an id, so update reloads the calendar entity by that id before
 * attaching it.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.calendar;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.calendar.WorkCalendarDAO;
import com.seltaren.eezytrace.models.calendar.WorkingDay;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

public class WorkingDayBean extends AbstractAuditedBean<WorkingDay> {


	private Long		calendar;
	private Short		dow;


	@Override
	public void fill(final WorkingDay paramEntity) throws PlatformException {
		super.fill(paramEntity);

		// Reads the id through the calendar, so the entity must already have a calendar set or
		// this throws a NullPointerException.
		this.calendar = paramEntity.getCalendar().getId();
		this.dow = paramEntity.getDow();
	}

	@Override
	public WorkingDay update(final WorkingDay paramEntity) throws PlatformException {
		final WorkingDay w = super.update(paramEntity);

		w.setCalendar(WorkCalendarDAO.getInstance().findById(this.calendar));
		w.setDow(this.dow);

		return w;
	}

	@Override
	protected WorkingDay newInstance() throws PlatformException {

		return new WorkingDay();
	}


	public Long getCalendar() {

		return this.calendar;
	}

	public void setCalendar(final Long paramCalendar) {

		this.calendar = paramCalendar;
	}

	public Short getDow() {

		return this.dow;
	}

	public void setDow(final Short paramDow) {

		this.dow = paramDow;
	}

}
