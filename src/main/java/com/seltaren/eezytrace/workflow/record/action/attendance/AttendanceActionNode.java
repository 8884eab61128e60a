package com.seltaren.eezytrace.workflow.record.action.attendance;

import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.beans.convive.ConviveBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumAttendanceState;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseManager;
import com.seltaren.eezytrace.database.dao.attendance.AttendanceDAO;
import com.seltaren.eezytrace.database.dao.attendance.AttendanceRecordDAO;
import com.seltaren.eezytrace.models.attendance.Attendance;
import com.seltaren.eezytrace.models.attendance.AttendanceRecord;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.typeRecord.TypeAction;
import com.seltaren.eezytrace.workflow.record.ExecutionContext;
import com.seltaren.eezytrace.workflow.record.action.AbstractActionNode;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Records attendance for every convive bean in the session against the current record. A finished
 * record is left unchanged.
 */
public class AttendanceActionNode extends AbstractActionNode {

	public AttendanceActionNode(TypeAction typeAction) {
		super(typeAction);
	}

	@Override
	protected void init(ExecutionContext executionContext) throws PlatformException {
		//Nothing to init.
	}

	@Override
	protected void execute(ExecutionContext executionContext) throws PlatformException {
		RecordViewBean recordViewBean = executionContext.getRecordViewBean();
		if(recordViewBean.isFinished()){
			leave(executionContext);
		}else{
			createAttendance(recordViewBean);
			leave(executionContext);
		}
	}

	/**
	 *  Create Attendance for the record.
	 *  First, retrieve the date of attendance by the first control Date, and if there is not,
	 *  by the system date.
	 *  For each ConviveBean created with sections by Institution/Presentation in SessionApplication,
	 *  create an attendance or retreive by the same Institution/Presentation and Attendance.
	 *   update or create on ormlite in one transaction.
	 * @param recordViewBean
	 * @throws PlatformException 
	 */
	private void createAttendance(final RecordViewBean recordViewBean) throws PlatformException{
		final List<ConviveBean> conviveBeans = SessionApplication.getInstance().getConviveBeans();
		// A null or empty list throws code 120 before anything is saved, and the node is not left.
		if(conviveBeans==null || conviveBeans.isEmpty()){
			throw new PlatformException(CodeException.OBJECT_NULL, "ConviveBeans cannot be null in create Attendance (ActionNode).");
		}
		
		//First, retrieve the date of attendance by the first control Date, and if there is not, by the system date.
		Date dateAttendanceByDefault = RecordHelper.getFirstDateControl(recordViewBean.getControlsByPhase(EnumPhaseTypeControl.CONTROL));
		if(dateAttendanceByDefault==null){
			dateAttendanceByDefault = new Date();
		}
		
		Attendance attendance = null;
		
		//Other information needed
		final Tablet tablet = SessionApplication.getInstance().getTablet();
		final Section section = SessionApplication.getInstance().getSection();
		// This same Record is linked to every attendance handled in the loop.
		Record record = recordViewBean.create();
		List<Attendance> attendances = null;
		
		for(ConviveBean conviveBean : conviveBeans){
			attendance = null;
			
			//For each ConviveBean created with checkBox checked:
			//- update the attendance
			//- or create it by the same Institution/Presentation and Attendance.
			//- or retrieve the existing one.
			if(conviveBean.isChecked() && conviveBean.getAttendanceObject()==null){
				attendances = AttendanceDAO.getInstance().findBy(
						conviveBean.getInstitution(),
						conviveBean.getPrestation(),
						conviveBean.getAttendance(),
						conviveBean.getConvive(),
						dateAttendanceByDefault);
				
				if(attendances==null || attendances.isEmpty()){
					attendance = new Attendance(conviveBean, dateAttendanceByDefault);
				}else{
					attendance = attendances.get(0);
				}
			}else if(conviveBean.getAttendanceObject()!=null){
				attendance = conviveBean.getAttendanceObject();
				attendance.setUpdated(true);
			}
			
			if(attendance!=null){
				attendance.setLastModifiedDate(new Date());
				// Copying the flag lets a previously saved attendance be stored as unchecked.
				attendance.setChecked(conviveBean.isChecked());
				
				String expression = mTypeAction.getExpression();
				EnumAttendanceState enumAttendanceState = EnumAttendanceState.ATTENDANCE;
				// Only an expression equal to PRE_ATTENDANCE, ignoring case, gives PRE_ATTENDANCE.
				// Null or any other text gives ATTENDANCE.
				if(expression!=null && EnumAttendanceState.PRE_ATTENDANCE.name().equalsIgnoreCase(expression)){
					enumAttendanceState = EnumAttendanceState.PRE_ATTENDANCE;
				}
				attendance.setState(enumAttendanceState);
				attendance.setTablet(tablet);
				attendance.setSection(section);
				// Requires a session tablet with a site. Either being null throws here.
				attendance.setSite(tablet.getSite());
				attendance.setClient(tablet.getSite().getClient());
				
				//Then, search AttendanceRecord in the Attendance search to find the same Record. if it doesn't exist, create it.
				AttendanceRecord attendanceRecord = null;
				if(!attendance.getAttendanceRecords().isEmpty()){
					for(AttendanceRecord attRecord : attendance.getAttendanceRecords()){
						// Matching by equals keeps one link per record, so running again on the
						// same record adds no duplicate.
						if(attRecord.getRecord().equals(record)){
							attendanceRecord = attRecord;
							break;
						}
					}
				}
				if(attendanceRecord==null){
					attendanceRecord = new AttendanceRecord();
					attendanceRecord.setRecord(record);
					attendanceRecord.setAttendance(attendance);
					attendance.getAttendanceRecords().add(attendanceRecord);
				}
				
				final Attendance attendanceFinal = attendance;
				try {
					// One transaction per attendance, with the attendance saved before its
					// records. ORMLite rolls back on failure and reports it as SQLException.
					// Attendances of earlier convives stay committed, and the loop stops with code
					// 22.
					TransactionManager.callInTransaction(DatabaseManager.getInstance().getHelper().getConnectionSource(), new Callable<Attendance>() {
					    public Attendance call() throws Exception{
				    		//Save the Attendance first, then all its AttendanceRecords.
					    	AttendanceDAO.getInstance().createOrUpdate(attendanceFinal);
							// Every linked record is saved, not only the one added in this run.
							for(AttendanceRecord attendanceRecordToSave : attendanceFinal.getAttendanceRecords()){
								AttendanceRecordDAO.getInstance().createOrUpdate(attendanceRecordToSave);
							}
							return null;
					    }
					});
				} catch (SQLException e) {
					throw new PlatformException(CodeException.DATABASE_CREATE_OR_UPDATE, "Error during create or update Attendance", e);
				}
			}
		}
	}

}
