package com.seltaren.eezytrace.models.calendar;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Day of the week of a work calendar; an inactive row marks a day off. dow holds a
 * java.util.Calendar DAY_OF_WEEK value.
 */
@DatabaseTable(tableName = WorkingDay.TABLE_NAME)
public class WorkingDay extends AbstractAuditedEntity {

    public static final String TABLE_NAME = "working_day";
    public static final String CALENDAR_ID_COLUMN = "calendar_id";

    @DatabaseField(columnName = CALENDAR_ID_COLUMN, foreign = true, index = true)
    private WorkCalendar calendar;

    @DatabaseField(dataType = DataType.SHORT_OBJ)
    private Short dow;

    public WorkCalendar getCalendar() {
        return calendar;
    }

    public void setCalendar(WorkCalendar calendar) {
        this.calendar = calendar;
    }

    public Short getDow() {
        return dow;
    }

    public void setDow(Short dow) {
        this.dow = dow;
    }
}
