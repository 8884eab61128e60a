/*
 * Persists a work calendar with ORMLite: a name, optional start and end times, and two child
 * collections. The collections are filled from the working_day and work_calendar_exception tables
 * through their calendar_id columns. The children hold the link back to the calendar, so a child
 * row appears in these collections only once its calendar is set.
 */
package com.seltaren.eezytrace.models.calendar;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Work calendar of a site or a section: the working hours, the working days and the exceptions.
 */
@DatabaseTable(tableName = WorkCalendar.TABLE_NAME)
public class WorkCalendar extends AbstractAuditedEntity {

    public static final String TABLE_NAME = "work_calendar";
    public static final String START_TIME_COLUMN = "start_time";
    public static final String END_TIME_COLUMN = "end_time";

    @DatabaseField(dataType = DataType.STRING)
    private String name;

    /**
     * Start and end of the working hours; FrequencyProvider reads them as a number of minutes
     * since midnight.
     */
    @DatabaseField(columnName = START_TIME_COLUMN, dataType = DataType.INTEGER_OBJ)
    private Integer startTime;

    /**
     * INTEGER_OBJ keeps the column nullable, so a calendar with no hours set reads back as null
     * and not as 0.
     */
    @DatabaseField(columnName = END_TIME_COLUMN, dataType = DataType.INTEGER_OBJ)
    private Integer endTime;

    /**
     * ORMLite fills this from the working_day rows whose calendar_id equals this calendar's id,
     * sorted by their dow column, e.g. Sunday (1) before Monday (2). The ArrayList only serves
     * objects built in code; loading replaces it with the library's own collection.
     */
    @ForeignCollectionField(orderColumnName = "dow")
    private Collection<WorkingDay> workingDays = new ArrayList<>();

    /**
     * Holds this calendar's exception rows, sorted by their id column.
     */
    @ForeignCollectionField(orderColumnName = "id")
    private Collection<WorkCalendarException> exceptions = new ArrayList<>();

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

    public Collection<WorkingDay> getWorkingDays() {
        return workingDays;
    }

    public void setWorkingDays(Collection<WorkingDay> workingDays) {
        this.workingDays = workingDays;
    }

    public Collection<WorkCalendarException> getExceptions() {
        return exceptions;
    }
}
