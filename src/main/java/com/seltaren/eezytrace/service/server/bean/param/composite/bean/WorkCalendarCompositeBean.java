/*
 * Holds the calendars, working days and calendar exceptions of one init or update answer as three
 * lists. Each starts empty. Getters return the held list itself and setters store the given
 * reference, so no copy is made either way.
 */
package com.seltaren.eezytrace.service.server.bean.param.composite.bean;

import com.seltaren.eezytrace.service.server.bean.param.bean.calendar.WorkCalendarBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.calendar.WorkCalendarExceptionBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.calendar.WorkingDayBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.AbstractCompositeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the work calendar beans that the server sends at init or update.
 */
public class WorkCalendarCompositeBean extends AbstractCompositeBean {

	private List<WorkCalendarBean> calendars = new ArrayList<>();
	private List<WorkingDayBean> workingDays = new ArrayList<>();
	/**
	 * Empty by default; a null passed to setExceptions replaces it, and getExceptions then returns
	 * null.
	 */
	private List<WorkCalendarExceptionBean> exceptions = new ArrayList<>();

	/**
	 * Returns the live list, not a copy.
	 */
	public List<WorkCalendarBean> getCalendars() {
		return calendars;
	}

	public void setCalendars(List<WorkCalendarBean> calendars) {
		this.calendars = calendars;
	}

	public List<WorkingDayBean> getWorkingDays() {
		return workingDays;
	}

	public void setWorkingDays(List<WorkingDayBean> workingDays) {
		this.workingDays = workingDays;
	}

	public List<WorkCalendarExceptionBean> getExceptions() {
		return exceptions;
	}

	public void setExceptions(List<WorkCalendarExceptionBean> exceptions) {
		this.exceptions = exceptions;
	}
}
