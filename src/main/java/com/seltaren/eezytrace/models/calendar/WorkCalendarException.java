/*
 * ORMLite row for one dated exception of a work calendar, tied to it by the indexed calendar_id
 * column that WorkCalendar's exceptions collection queries on.
 */
package com.seltaren.eezytrace.models.calendar;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Named exception (holiday, closing day, ...) of a work calendar.
 */
@DatabaseTable(tableName = WorkCalendarException.TABLE_NAME)
public class WorkCalendarException extends AbstractAuditedEntity {

    public static final String TABLE_NAME = "work_calendar_exception";
    public static final String CALENDAR_ID_COLUMN = "calendar_id";

    /**
     * There is no foreignAutoRefresh here, so a loaded row holds a WorkCalendar with only its id
     * set; its other fields stay empty until it is refreshed through a DAO.
     */
    @DatabaseField(columnName = CALENDAR_ID_COLUMN, foreign = true, index = true)
    private WorkCalendar calendar;

    @DatabaseField(dataType = DataType.STRING)
    private String name;

    /**
     * DataType.DATE keeps the full java.util.Date, time of day included, so code comparing it with
     * a calendar day must match or ignore the time part.
     */
    @DatabaseField(dataType = DataType.DATE)
    private Date date;

    public WorkCalendar getCalendar() {
        return calendar;
    }

    public void setCalendar(WorkCalendar calendar) {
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
