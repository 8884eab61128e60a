/*
 * Upserts a composite of work-calendar data into local storage in a fixed order: calendars first,
 * then calendar exceptions, then working days. The composite and its init-or-update bean go to
 * AbstractParamServiceBean, and save() reads them back through the inherited data field. For each
 * bean, its id selects between creating a new entity and updating the stored one, and the result
 * is written through the matching DAO singleton.
 */
package com.seltaren.eezytrace.service.server.service.param;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.calendar.WorkCalendarDAO;
import com.seltaren.eezytrace.database.dao.calendar.WorkCalendarExceptionDAO;
import com.seltaren.eezytrace.database.dao.calendar.WorkingDayDAO;
import com.seltaren.eezytrace.models.calendar.WorkCalendar;
import com.seltaren.eezytrace.models.calendar.WorkCalendarException;
import com.seltaren.eezytrace.models.calendar.WorkingDay;
import com.seltaren.eezytrace.service.server.bean.param.InitOrUpdateBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.calendar.WorkCalendarBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.calendar.WorkCalendarExceptionBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.calendar.WorkingDayBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.WorkCalendarCompositeBean;
import com.seltaren.eezytrace.service.server.service.AbstractParamServiceBean;

public class WorkCalendarServiceBean extends AbstractParamServiceBean<WorkCalendarCompositeBean> {

    public WorkCalendarServiceBean(WorkCalendarCompositeBean bean, InitOrUpdateBean initOrUpdate) {
        super(bean, initOrUpdate);
    }

    @Override
    public void save() throws PlatformException {
        // A null composite makes save a no-op, and a null or empty list skips just that group.
        if (data != null) {
            // Work calendars
            if (data.getCalendars() != null && !data.getCalendars().isEmpty()) {
                for (WorkCalendarBean workCalendarServerBean : data.getCalendars()) {
                    // Example: a calendar bean whose id is already stored updates that calendar,
                    // while an unknown id creates a new one, and createOrUpdate then writes either
                    // one.
                    WorkCalendar workCalendar = WorkCalendarDAO.getInstance().findById(workCalendarServerBean.getId());
                    if (workCalendar == null) {
                        workCalendar = workCalendarServerBean.create();
                    } else {
                        workCalendar = workCalendarServerBean.update(workCalendar);
                    }
                    WorkCalendarDAO.getInstance().createOrUpdate(workCalendar);
                }
            }
            // Work calendar exceptions 
            if (data.getExceptions() != null && !data.getExceptions().isEmpty()) {
                for (WorkCalendarExceptionBean exceptionServerBean : data.getExceptions()) {
                    // Exceptions are saved only after the whole calendar list. An exception thrown
                    // during any earlier item leaves save before this point.
                    WorkCalendarException exception = WorkCalendarExceptionDAO.getInstance().findById(exceptionServerBean.getId());
                    if (exception == null) {
                        exception = exceptionServerBean.create();
                    } else {
                        exception = exceptionServerBean.update(exception);
                    }
                    WorkCalendarExceptionDAO.getInstance().createOrUpdate(exception);
                }
            }
            // Working days
            if (data.getWorkingDays() != null && !data.getWorkingDays().isEmpty()) {
                for (WorkingDayBean workingDayServerBean : data.getWorkingDays()) {
                    // Working days come last, using the same id match, and whatever update returns
                    // is what gets saved.
                    WorkingDay workingDay = WorkingDayDAO.getInstance().findById(workingDayServerBean.getId());
                    if (workingDay == null) {
                        workingDay = workingDayServerBean.create();
                    } else {
                        workingDay = workingDayServerBean.update(workingDay);
                    }
                    WorkingDayDAO.getInstance().createOrUpdate(workingDay);
                }
            }

        }
    }

}
