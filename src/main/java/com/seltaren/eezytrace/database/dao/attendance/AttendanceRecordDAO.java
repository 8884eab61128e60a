/*
 * Supplies a builder of attendance records limited, through a join, to the records that RecordDAO
 * reports as synchronized. AttendanceDAO joins this builder into its to-synchronize query, so
 * attendances are sent only after their records.
 */
package com.seltaren.eezytrace.database.dao.attendance;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseDataDao;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.attendance.AttendanceRecord;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

public class AttendanceRecordDAO extends BaseDataDao<AttendanceRecord> {

  private static AttendanceRecordDAO mDao;

  private AttendanceRecordDAO() {
  }

  public static AttendanceRecordDAO getInstance() {
    if (mDao == null) {
      mDao = new AttendanceRecordDAO();
    }
    return mDao;
  }

  /**
   * return an attendance record query builder which allow to find attendance record of the synchronized records
   */
  public QueryBuilder<AttendanceRecord, Object> getQueryBuilderSynchronizedRecord() throws DatabaseException {
    try {

      // The builder is returned without being run. Both the join condition and the synchronized
      // filter come from RecordDAO's builder.
      QueryBuilder<AttendanceRecord, Object> qBuilder = getQueryBuilder();
      qBuilder.join(RecordDAO.getInstance().getSynchronizedRecordQueryBuilder());
      return qBuilder;
    } catch (SQLException sqle) {
      throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Attendances to synchronize.", sqle);
    }
  }
}
