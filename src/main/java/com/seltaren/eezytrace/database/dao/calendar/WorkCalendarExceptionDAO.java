/*
 * Stores the exception entries of a work calendar, which WorkCalendarDAO saves one by one after
 * their calendar. Lists are sorted by the "name" column, and a purge candidate is identified by
 * its id.
 */
package com.seltaren.eezytrace.database.dao.calendar;

import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.calendar.WorkCalendarException;

import java.util.List;

public class WorkCalendarExceptionDAO  extends BaseAuditedDao<WorkCalendarException> {

    private static WorkCalendarExceptionDAO mDao = null;

    private WorkCalendarExceptionDAO() {

    }

    /**
     * Built on the first call and reused afterwards.
     */
    public static WorkCalendarExceptionDAO getInstance() {
        if (mDao == null) {
            mDao = new WorkCalendarExceptionDAO();
        }
        return mDao;
    }

    @Override
    public List<WorkCalendarException> findPurgeable() throws DatabaseException {
        return null;
    }

    @Override
    protected Object getPurgeableId(WorkCalendarException purgeable) {
        // The entity id is the key that the base class uses when purging.
        return purgeable.getId();
    }

    @Override
    protected String getOrberByFieldName() {
        return "name";
    }

    @Override
    protected String getLabelFieldName() {
        return null;
    }
}
