/*
 * ORMLite table row that ties one Record to one Attendance; both ends are stored as required id
 * columns and loaded back as full objects, and several rows may share one Attendance.
 */
package com.seltaren.eezytrace.models.attendance;

import com.seltaren.eezytrace.models.AbstractDataEntity;
import com.seltaren.eezytrace.models.record.Record;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Join row linking an Attendance to a Record made for it.
 */
@DatabaseTable(tableName = AttendanceRecord.TABLE_NAME)
public class AttendanceRecord extends AbstractDataEntity {

    public static final String TABLE_NAME = "attendance_record";
    public static final String RECORD_ID_COLUMN_NAME = "record_id";
    public static final String ATTENDANCE_ID_COLUMN_NAME = "attendance_id";

    /**
     * foreignAutoRefresh runs an extra query for the Record when this row is read, so getRecord
     * returns a filled object; the named index speeds lookups by record_id.
     */
    @DatabaseField(columnName = RECORD_ID_COLUMN_NAME, canBeNull = false, foreign = true, foreignAutoRefresh = true,
            indexName = "attendance_record_record_id_idx")
    private Record record;

    /**
     * This column loads the same way as the record column; its index serves finding every record
     * linked to one attendance.
     */
    @DatabaseField(columnName = ATTENDANCE_ID_COLUMN_NAME, canBeNull = false, foreign = true, foreignAutoRefresh = true,
            indexName = "attendance_record_attendance_id_idx")
    private Attendance attendance;

    public Record getRecord() {
        return record;
    }

    public void setRecord(Record record) {
        this.record = record;
    }

    public Attendance getAttendance() {
        return attendance;
    }

    public void setAttendance(Attendance attendance) {
        this.attendance = attendance;
    }
}
