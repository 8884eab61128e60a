/*
 * Converts an AlertNotificationProfiles link to and from a flat form that holds only the IDs of
 * its notification and profile. fill reads those IDs off an entity. update looks each ID up
 * through its DAO singleton and sets the result back on the entity. Both first delegate to the
 * audited base class, and update goes on with whatever entity that call returns.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.alerts;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.alerts.AlertsNotificationDAO;
import com.seltaren.eezytrace.database.dao.core.ProfileDAO;
import com.seltaren.eezytrace.models.alerts.AlertNotificationProfiles;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

public class AlertNotificationProfilesBean extends AbstractAuditedBean<AlertNotificationProfiles> {
	
    /**
     * ID of the linked notification. It is null when the filled entity had none, or when nothing
     * was set.
     */
    private Long                     alertNotifications;
	private Long                       profile;
	
	@Override
	public void fill(AlertNotificationProfiles entity) throws PlatformException {
		super.fill(entity);
		
		if (entity.getNotification() != null) {
			this.alertNotifications = entity.getNotification().getId();
		}
		
		if (entity.getProfile() != null) {
			this.profile = entity.getProfile().getId();
		}
		
		
	}
	
	@Override
	public AlertNotificationProfiles update(AlertNotificationProfiles entity) throws PlatformException {
		entity = super.update(entity);
		
		
		// A null ID skips the lookup, so the entity keeps its current notification instead of
		// losing it. The profile check below works the same way.
		if (this.alertNotifications != null) {
			entity.setNotification(AlertsNotificationDAO.getInstance().findById(this.alertNotifications));
    	}
		
		if (this.profile != null) {
			entity.setProfile(ProfileDAO.getInstance().findById(this.profile));
    	}
		
		
		
		return entity;
	}
	
	@Override
    protected AlertNotificationProfiles newInstance() throws PlatformException {
	    return new AlertNotificationProfiles();
	}

	
	
	public Long getAlertNotifications() {
		return alertNotifications;
	}

	public void setAlertNotifications(Long alertNotifications) {
		this.alertNotifications = alertNotifications;
	}

	public Long getProfile() {
		return profile;
	}

	public void setProfile(Long profile) {
		this.profile = profile;
	}

}
