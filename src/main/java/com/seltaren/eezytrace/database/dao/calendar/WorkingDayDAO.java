/*
 * Stores the working days of a work calendar, which WorkCalendarDAO saves after their calendar.
 * Lists are sorted by the "dow" column, and a purge candidate is identified by its id.
 */
package com.seltaren.eezytrace.database.dao.calendar;

import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.calendar.WorkingDay;

import java.util.List;

public class WorkingDayDAO  extends BaseAuditedDao<WorkingDay> {

    private static WorkingDayDAO mDao = null;

    private WorkingDayDAO() {

    }

    /**
     * Built on the first call and reused afterwards.
     */
    public static WorkingDayDAO getInstance() {
        if (mDao == null) {
            mDao = new WorkingDayDAO();
        }
        return mDao;
    }

    @Override
    public List<WorkingDay> findPurgeable() throws DatabaseException {
        return null;
    }

    @Override
    protected Object getPurgeableId(WorkingDay purgeable) {
        return purgeable.getId();
    }

    @Override
    protected String getOrberByFieldName() {
        return "dow";
    }

    @Override
    protected String getLabelFieldName() {
        return null;
    }
}
