/*
 * Persists work calendars through the audited base DAO, then cascades the save to each working day
 * and each exception held by the calendar. Before it is saved, every child is pointed back at the
 * calendar. The single instance is reached through getInstance.
 */
package com.seltaren.eezytrace.database.dao.calendar;

import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.calendar.WorkCalendar;
import com.seltaren.eezytrace.models.calendar.WorkCalendarException;
import com.seltaren.eezytrace.models.calendar.WorkingDay;

import java.util.List;

public class WorkCalendarDAO  extends BaseAuditedDao<WorkCalendar> {

    private static WorkCalendarDAO mDao = null;

    private WorkCalendarDAO() {

    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static WorkCalendarDAO getInstance() {
        if (mDao == null) {
            mDao = new WorkCalendarDAO();
        }
        return mDao;
    }


    @Override
    protected String getOrberByFieldName() {
        return null;
    }

    @Override
    protected String getLabelFieldName() {
        return null;
    }

    @Override
    public List<WorkCalendar> findPurgeable() throws DatabaseException {
        return null;
    }

    @Override
    protected Object getPurgeableId(WorkCalendar purgeable) {
        return null;
    }


    @Override
    public boolean createOrUpdate(final WorkCalendar bean) throws DatabaseException {
        // The calendar itself is written first, and its children are handled afterwards.
        boolean result = super.createOrUpdate(bean);
        // A null or empty list skips the loop, so a calendar with no working days is saved alone.
        if(bean.getWorkingDays() != null && !bean.getWorkingDays().isEmpty()) {
            for(WorkingDay workingDay : bean.getWorkingDays()) {
                // The back-reference is set before each child save, so the stored day refers to
                // this calendar even if the caller never linked it.
                workingDay.setCalendar(bean);

                WorkingDayDAO.getInstance().createOrUpdate(workingDay);
            }
        }
        if(bean.getExceptions() != null && !bean.getExceptions().isEmpty()) {
            for(WorkCalendarException calendarException : bean.getExceptions()) {
                calendarException.setCalendar(bean);
                WorkCalendarExceptionDAO.getInstance().createOrUpdate(calendarException);
            }
        }
        // Only the calendar's own save result is returned; child save results are discarded.
        return result;
    }
}
