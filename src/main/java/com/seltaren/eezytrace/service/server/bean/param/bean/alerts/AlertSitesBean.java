/*
 * Carries an AlertSites row with the same shape: site and alert param travel as IDs, and inhibit
 * as a flag. fill reads the IDs from the linked objects after the base fill. update calls the base
 * update, then sets the flag and the site and alert param found through SiteDAO and AlertParamDAO.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.alerts;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.alerts.AlertParamDAO;
import com.seltaren.eezytrace.database.dao.core.SiteDAO;
import com.seltaren.eezytrace.models.alerts.AlertSites;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

public class AlertSitesBean extends AbstractAuditedBean<AlertSites> {
	
	private Long     site;
	private Long    alertParam;
	private boolean inhibit;
	
	@Override
	public void fill(AlertSites entity) throws PlatformException {
		super.fill(entity);
		
		// The entity must have both a site and an alert param. If either one is null, fill throws
		// NullPointerException at its getId() call.
		this.site = entity.getSite().getId();
		this.inhibit    = entity.isInhibit();
		this.alertParam = entity.getAlertParam().getId();
	}
	
	@Override
	public AlertSites update(AlertSites entity) throws PlatformException {
		entity = super.update(entity);
		
		entity.setSite(SiteDAO.getInstance().findById(this.site));
		entity.setInhibit(this.inhibit);
		entity.setAlertParam(AlertParamDAO.getInstance().findById(this.alertParam));
		
		return entity;
	}
	
	@Override
	protected AlertSites newInstance() throws PlatformException {
	    return new AlertSites();
	}
	
	public Long getSite() {
		return site;
	}

	public void setSite(Long site) {
		this.site = site;
	}

	public Long getAlertParam() {
		return alertParam;
	}

	public void setAlertParam(Long alertParam) {
		this.alertParam = alertParam;
	}

	public boolean isInhibit() {
		return inhibit;
	}

	public void setInhibit(boolean inhibit) {
		this.inhibit = inhibit;
	}
}
