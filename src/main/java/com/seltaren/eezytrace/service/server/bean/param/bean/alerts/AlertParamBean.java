/*
 * Holds an AlertParam's settings in a flat form. Enums become their constant names, the scheduling
 * values stay as Short and String, and inhibit is a primitive flag. fill copies every field from
 * the entity after the base class fills its own. update runs the base update, then writes all the
 * fields back and turns the names into enum constants again.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.alerts;

import com.seltaren.eezytrace.common.enums.EnumSeverity;
import com.seltaren.eezytrace.common.enums.alerts.EnumAlertsFrequency;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.alerts.AlertParam;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

public class AlertParamBean extends AbstractAuditedBean<AlertParam> {
	
	/**
	 * This is a primitive, so a bean built without fill starts as false, and update then writes
	 * false onto the entity.
	 */
	private boolean               inhibit;
	private String               codeType;
	/**
	 * Name of an EnumSeverity constant as produced by name(). update turns it back with valueOf,
	 * so the text must match a constant exactly, case included.
	 */
	private String               severity;
	private String              frequency;
	private Short                  minutes;
	private Short                     hour;
	private Short        dayNumberOfWeek;
	private Short       dayNumberOfMonth;
	private String             parameters;
	private String     notificationMessage;
	
	@Override
	public void fill(AlertParam entity) throws PlatformException{
		super.fill(entity);
		
		this.inhibit             = entity.isInhibit();
		this.codeType            = entity.getCodeType();
		// A null severity or frequency on the entity leaves the bean field as it was, which on a
		// fresh bean is null.
		if (entity.getSeverity() != null) {
    		this.severity        = entity.getSeverity().name();
    	}
		if (entity.getFrequency() != null) {
    		this.frequency       = entity.getFrequency().name();
    	}
		this.minutes             = entity.getMinutes();
		this.hour                = entity.getHour();
		this.dayNumberOfWeek     = entity.getDayNumberOfWeek();
		this.dayNumberOfMonth    = entity.getDayNumberOfMonth();
		this.parameters          = entity.getParameters();
		this.notificationMessage = entity.getNotificationMessage();
	}
	
	@Override
	public AlertParam update(AlertParam entity) throws PlatformException {
		entity = super.update(entity);
		
		entity.setInhibit(this.inhibit);
		entity.setCodeType(this.codeType);
		// valueOf throws IllegalArgumentException for text that names no constant. That stops
		// update after the base update and the earlier setters have already run on the entity. A
		// null value leaves the entity's enum as it was.
		if(this.severity!=null){
			entity.setSeverity(EnumSeverity.valueOf(this.severity));
		}
		if(this.frequency!=null){
			entity.setFrequency(EnumAlertsFrequency.valueOf(this.frequency));
		}
    	// Unlike the enums, the schedule fields, parameters and message are passed to the setters
    	// even when they are null.
    	entity.setMinutes(this.minutes);
    	entity.setHour(this.hour);
    	entity.setDayNumberOfWeek(this.dayNumberOfWeek);
    	entity.setDayNumberOfMonth(this.dayNumberOfMonth);
    	entity.setParameters(this.parameters);
    	entity.setNotificationMessage(this.notificationMessage);
    	
    	return entity;
	}
	
	@Override
	protected AlertParam newInstance() throws PlatformException {
	    return new AlertParam();
	}

	public String getCodeType() {
		return codeType;
	}

	public void setCodeType(String codeType) {
		this.codeType = codeType;
	}

	public String getSeverity() {
		return severity;
	}

	public void setSeverity(String severity) {
		this.severity = severity;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public Short getMinutes() {
		return minutes;
	}

	public void setMinutes(Short minutes) {
		this.minutes = minutes;
	}

	public Short getHour() {
		return hour;
	}

	public void setHour(Short hour) {
		this.hour = hour;
	}

	public Short getDayNumberOfWeek() {
		return dayNumberOfWeek;
	}

	public void setDayNumberOfWeek(Short dayNumberOfWeek) {
		this.dayNumberOfWeek = dayNumberOfWeek;
	}

	public Short getDayNumberOfMonth() {
		return dayNumberOfMonth;
	}

	public void setDayNumberOfMonth(Short dayNumberOfMonth) {
		this.dayNumberOfMonth = dayNumberOfMonth;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public String getNotificationMessage() {
		return notificationMessage;
	}

	public void setNotificationMessage(String notificationMessage) {
		this.notificationMessage = notificationMessage;
	}

	public boolean isInhibit() {
		return inhibit;
	}

	public void setInhibit(boolean inhibit) {
		this.inhibit = inhibit;
	}
}
