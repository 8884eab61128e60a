/*
 * Persists an attendance received as an AttendanceBean. create builds the Attendance model, which
 * goes to AttendanceDAO, and each of its AttendanceRecord entries then goes to
 * AttendanceRecordDAO. Finally TabletSynchroDataTabletDAO.isToSynchronized is called with the
 * attendance uuid, true and null. The order is always parent, then children, then that call.
 */
package com.seltaren.eezytrace.service.server.service.data;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.attendance.AttendanceDAO;
import com.seltaren.eezytrace.database.dao.attendance.AttendanceRecordDAO;
import com.seltaren.eezytrace.database.dao.intern.TabletSynchroDataTabletDAO;
import com.seltaren.eezytrace.models.attendance.Attendance;
import com.seltaren.eezytrace.models.attendance.AttendanceRecord;
import com.seltaren.eezytrace.service.server.bean.data.attendance.AttendanceBean;
import com.seltaren.eezytrace.service.server.service.AbstractSynchronizeServiceBean;

import java.util.Collection;

public class AttendanceSynchronizeServiceBean extends AbstractSynchronizeServiceBean<AttendanceBean> {

	public AttendanceSynchronizeServiceBean(AttendanceBean pData) {
		super(pData);
	}

	@Override
	protected void save() throws PlatformException {
		if (this.data != null) {
			Attendance attendance = data.create();

			AttendanceDAO.getInstance().saveSynchronized(attendance);

			Collection<AttendanceRecord> attendanceRecords = attendance.getAttendanceRecords();
			// Null or empty record collections are skipped, so an attendance without records still
			// reaches the isToSynchronized call.
			if (attendanceRecords != null && !attendanceRecords.isEmpty()) {
				for (AttendanceRecord attendanceRecord : attendanceRecords) {
					AttendanceRecordDAO.getInstance().saveSynchronized(attendanceRecord);
				}
			}

			// The uuid is read from the created model, not from the bean, and this runs only if
			// every save above returned without throwing.
			TabletSynchroDataTabletDAO.getInstance().isToSynchronized(attendance.getUuid(), true, null);
		}
	}
}
