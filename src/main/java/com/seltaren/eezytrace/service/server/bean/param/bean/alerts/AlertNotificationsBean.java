/*
 * Moves an AlertNotifications entity to and from a flat form. The alert param travels as its ID,
 * while the code type and parameter string are copied as they are. fill reads from the entity
 * after the base class fills its part. update applies the base update first, then writes the
 * fields onto the entity that call returned.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.alerts;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.alerts.AlertParamDAO;
import com.seltaren.eezytrace.models.alerts.AlertNotifications;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

public class AlertNotificationsBean extends AbstractAuditedBean<AlertNotifications> {
	
	private Long            alertParam;
	private String             codeType;
	private String           parameters;
	
	@Override
	public void fill(AlertNotifications entity) throws PlatformException  {
		super.fill(entity);
		
		if (entity.getAlertParam() != null) {
	    	this.alertParam = entity.getAlertParam().getId();
		}
		this.codeType   = entity.getCodeType();
		this.parameters = entity.getParameters();
	}
	
	@Override
    public AlertNotifications update(AlertNotifications entity) throws PlatformException  {
    	entity = super.update(entity);
    	
    	// Only the alert param is guarded. A null ID leaves the entity's param untouched, but
    	// codeType and parameters are written even when they are null.
    	if (this.alertParam != null) {
	    	entity.setAlertParam(AlertParamDAO.getInstance().findById(this.alertParam));
    	}
    	entity.setCodeType(this.codeType);
    	entity.setParameters(this.parameters);
    	
    	return entity;
	}
	
	@Override
	protected AlertNotifications newInstance() throws PlatformException  {
	    return new AlertNotifications();
	}

	public Long getAlertParam() {
		return alertParam;
	}

	public void setAlertParam(Long alertParam) {
		this.alertParam = alertParam;
	}

	public String getCodeType() {
		return codeType;
	}

	public void setCodeType(String codeType) {
		this.codeType = codeType;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}
}
