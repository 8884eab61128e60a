/*
 * Carries an AlertSections row as the IDs of its section and alert param, plus its inhibit flag.
 * fill reads the IDs straight off the linked objects. update resolves them through SectionDAO and
 * AlertParamDAO and sets the results. Each method runs only after the base class has done its
 * part.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.alerts;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.alerts.AlertParamDAO;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.models.alerts.AlertSections;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

public class AlertSectionsBean extends AbstractAuditedBean<AlertSections> {
	
	private Long alertParam;
	private Long    section;
	private boolean inhibit;
	
	@Override
	public void fill(AlertSections entity) throws PlatformException {
		super.fill(entity);
		
		// There are no null checks here. The entity must already have a section and an alert
		// param, or getId() is called on null and fill throws NullPointerException.
		this.section    = entity.getSection().getId();
		this.inhibit    = entity.isInhibit();
		this.alertParam = entity.getAlertParam().getId();
	}
	
	@Override
	public AlertSections update(AlertSections entity) throws PlatformException {
		entity = super.update(entity);
		
		entity.setSection(SectionDAO.getInstance().findById(this.section));
		entity.setInhibit(this.inhibit);
		entity.setAlertParam(AlertParamDAO.getInstance().findById(this.alertParam));
		
		return entity;
	}
	
	@Override
	protected AlertSections newInstance() throws PlatformException {
	    return new AlertSections();
	}
	
	public Long getAlertParam() {
		return alertParam;
	}

	public void setAlertParam(Long alertParam) {
		this.alertParam = alertParam;
	}

	public Long getSection() {
		return section;
	}
	public void setSection(Long section) {
		this.section = section;
	}

	public boolean isInhibit() {
		return inhibit;
	}

	public void setInhibit(boolean inhibit) {
		this.inhibit = inhibit;
	}


}
