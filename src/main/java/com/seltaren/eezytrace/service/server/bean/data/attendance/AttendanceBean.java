/*
 * Converts an Attendance entity to and from a flat form in which each related Element is carried
 * only as its server id. fill reads the entity and throws a SYNCHRONIZE_ERROR when institution,
 * prestation or guest is missing or has no server id, or when a variant or reservation is present
 * without one; it then builds one AttendanceRecordBean per child record. update goes the other
 * way: it resolves each non-null id through ElementDAO and merges the child record beans into the
 * entity's records by uuid.
 */
package com.seltaren.eezytrace.service.server.bean.data.attendance;

import com.seltaren.eezytrace.common.enums.EnumAttendanceState;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.element.ElementDAO;
import com.seltaren.eezytrace.helper.FormaterHelper;
import com.seltaren.eezytrace.models.attendance.Attendance;
import com.seltaren.eezytrace.models.attendance.AttendanceRecord;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.service.server.bean.data.AbstractDataBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AttendanceBean extends AbstractDataBean<Attendance> {

	private String state;
	private Date consommationDate;
	private Long institution;
	private Long prestation;
	private Long attendance;
	private Long guest;
	private Long variant;
	private Long reservation;
	private boolean checked;
	/**
	 * Starts empty so fill can append to it directly; fill never clears it, so each fill call adds
	 * one bean per entity record to whatever the list already holds.
	 */
	private List<AttendanceRecordBean> attendanceRecords = new ArrayList<>();
	private Date lastModifiedDate;
	

	public AttendanceBean() {
	}

	/**
	 * @param entity
	 * @throws PlatformException
	 */
	public AttendanceBean(Attendance entity) throws PlatformException {
		super(entity);
	}
	
	@Override
	public void fill(Attendance entity) throws PlatformException {
		super.fill(entity);
		
		// entity.getState() must be non-null; its enum name is kept as a plain string and turned
		// back into the enum with valueOf in update.
		this.state = entity.getState().name();
		// Only the consumption date goes through FormaterHelper.getUTCDate; lastModifiedDate is
		// copied unchanged.
		this.consommationDate = FormaterHelper.getUTCDate(entity.getConsommationDate());
		this.lastModifiedDate = entity.getLastModifiedDate();
		
		Element tempInstitution = entity.getInstitution();
		if (tempInstitution == null || tempInstitution.getIdOnServer() == null) {
			throw new PlatformException(CodeException.SYNCHRONIZE_ERROR,
					"Impossible to synchronize attendance " + entity.getIdOnTablet()
							+ " without institutionElement or not already synchronized.");
		}
		this.institution = tempInstitution.getIdOnServer();
		Element tempPrestation = entity.getPrestation();
		if(tempPrestation == null || tempPrestation.getIdOnServer() == null) {
			throw new PlatformException(CodeException.SYNCHRONIZE_ERROR,
					"Impossible to synchronize attendance " + entity.getIdOnTablet()
							+ " without prestationElement or not already synchronized.");
		}
		this.prestation = tempPrestation.getIdOnServer();
		// The attendance relation is optional and is not checked like variant and reservation: an
		// element without a server id simply leaves this field null instead of failing.
		Element tempAttendance = entity.getAttendance();
		if(tempAttendance != null) {
			this.attendance = tempAttendance.getIdOnServer();
		}
		Element tempGuest = entity.getGuest();
		if(tempGuest == null || tempGuest.getIdOnServer() == null) {
			throw new PlatformException(CodeException.SYNCHRONIZE_ERROR,
					"Impossible to synchronize attendance " + entity.getIdOnTablet()
							+ " without guestElement or not already synchronized.");
		}
		this.guest = tempGuest.getIdOnServer();
		Element tempVariant = entity.getVariant();
		// Optional relations fail only when present but not yet synchronized; an absent variant or
		// reservation leaves its field null.
		if(tempVariant != null && tempVariant.getIdOnServer() == null) {
			throw new PlatformException(CodeException.SYNCHRONIZE_ERROR,
					"Impossible to synchronize attendance " + entity.getIdOnTablet()
							+ " with variantElement not already synchronized.");
		}
		if(tempVariant != null) {
			this.variant = tempVariant.getIdOnServer();
		}
		Element tempReservation = entity.getReservation();
		if(tempReservation != null && tempReservation.getIdOnServer() == null) {
			throw new PlatformException(CodeException.SYNCHRONIZE_ERROR,
					"Impossible to synchronize attendance " + entity.getIdOnTablet()
							+ " with reservationElement not already synchronized.");
		}
		if(tempReservation != null) {
			this.reservation = tempReservation.getIdOnServer();
		}
		this.checked = entity.isChecked();
		
		// A null or empty record list on the entity leaves attendanceRecords as it was.
		if(entity.getAttendanceRecords() != null && !entity.getAttendanceRecords().isEmpty()) {
			for(AttendanceRecord record : entity.getAttendanceRecords()) {
				AttendanceRecordBean recBean = new AttendanceRecordBean();
				recBean.fill(record);
				this.attendanceRecords.add(recBean);
			}
		}
	}
	
	@Override
	public Attendance update(Attendance entity) throws PlatformException {
		entity = super.update(entity);
		
		// valueOf throws IllegalArgumentException when state names no EnumAttendanceState
		// constant, and NullPointerException when state is null.
		entity.setState(EnumAttendanceState.valueOf(this.state));
		entity.setConsommationDate(this.consommationDate);
		entity.setLastModifiedDate(this.lastModifiedDate);
		// A null id leaves the entity's current relation untouched rather than clearing it; the
		// element set for a non-null id is whatever ElementDAO.findByIdOnServer returns.
		if(this.institution != null) {
			entity.setInstitution(ElementDAO.getInstance().findByIdOnServer(this.institution));
		}
		if(this.prestation != null) {
			entity.setPrestation(ElementDAO.getInstance().findByIdOnServer(this.prestation));
		}
		if(this.attendance != null) {
			entity.setAttendance(ElementDAO.getInstance().findByIdOnServer(this.attendance));
		}
		if(this.guest != null) {
			entity.setGuest(ElementDAO.getInstance().findByIdOnServer(this.guest));
		}
		if(this.variant != null) {
			entity.setVariant(ElementDAO.getInstance().findByIdOnServer(this.variant));
		}
		if(this.reservation != null) {
			entity.setReservation(ElementDAO.getInstance().findByIdOnServer(this.reservation));
		}
		entity.setChecked(this.checked);
		
		// Merge by uuid: if the bean holds records A and B and the entity holds only A, then A is
		// updated in place and B is created, linked and appended, giving two records. Entity
		// records with no matching bean are kept as they are.
		if(this.attendanceRecords != null && !this.attendanceRecords.isEmpty()) {
			for(AttendanceRecordBean recordBean : this.attendanceRecords) {
				boolean found = false;
				// entity.getAttendanceRecords() must be non-null here whenever the bean holds
				// records, and every uuid on both sides must be non-null for compareTo.
				for(AttendanceRecord empRecord : entity.getAttendanceRecords()) {
					if(recordBean.getUuid().compareTo(empRecord.getUuid()) == 0) {
						recordBean.update(empRecord);
						found = true;
						break;
					}
				}
				if(!found) {
					// The new record gets its back-reference to this attendance before it is
					// added, so both sides of the relation agree.
					AttendanceRecord newEntity = recordBean.create();
					newEntity.setAttendance(entity);
					entity.getAttendanceRecords().add(newEntity);
				}
			}
		}
		
		return entity;
	}
	
	@Override
	protected Attendance newInstance() throws PlatformException {
		return new Attendance();
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Date getConsommationDate() {
		return consommationDate;
	}

	public void setConsommationDate(Date consommationDate) {
		this.consommationDate = consommationDate;
	}

	public Long getInstitution() {
		return institution;
	}

	public void setInstitution(Long institution) {
		this.institution = institution;
	}

	public Long getPrestation() {
		return prestation;
	}

	public void setPrestation(Long prestation) {
		this.prestation = prestation;
	}

	public Long getAttendance() {
		return attendance;
	}

	public void setAttendance(Long attendance) {
		this.attendance = attendance;
	}

	public Long getGuest() {
		return guest;
	}

	public void setGuest(Long guest) {
		this.guest = guest;
	}

	public Long getVariant() {
		return variant;
	}

	public void setVariant(Long variant) {
		this.variant = variant;
	}

	public Long getReservation() {
		return reservation;
	}

	public void setReservation(Long reservation) {
		this.reservation = reservation;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public List<AttendanceRecordBean> getAttendanceRecords() {
		return attendanceRecords;
	}

	public void setAttendanceRecords(List<AttendanceRecordBean> attendanceRecords) {
		this.attendanceRecords = attendanceRecords;
	}

	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(Date lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

}
