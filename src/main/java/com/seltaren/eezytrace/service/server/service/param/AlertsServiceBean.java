/*
 * Upserts five kinds of alert configuration from the incoming composite bean in a fixed order:
 * params, sites, sections, notifications, then notification profiles. For each bean it finds the
 * stored entity by id, creates one if absent or applies the bean to it if present, and writes the
 * result through that kind's DAO. Alert params alone are flagged as updated when an existing row
 * is changed. Once every list has been written, it restarts the application's alerts service if
 * any of the five lists held at least one entry.
 */
package com.seltaren.eezytrace.service.server.service.param;

import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.alerts.AlertNotificationProfilesDAO;
import com.seltaren.eezytrace.database.dao.alerts.AlertParamDAO;
import com.seltaren.eezytrace.database.dao.alerts.AlertSectionsDAO;
import com.seltaren.eezytrace.database.dao.alerts.AlertSitesDAO;
import com.seltaren.eezytrace.database.dao.alerts.AlertsNotificationDAO;
import com.seltaren.eezytrace.models.alerts.AlertNotificationProfiles;
import com.seltaren.eezytrace.models.alerts.AlertNotifications;
import com.seltaren.eezytrace.models.alerts.AlertParam;
import com.seltaren.eezytrace.models.alerts.AlertSections;
import com.seltaren.eezytrace.models.alerts.AlertSites;
import com.seltaren.eezytrace.service.server.bean.param.InitOrUpdateBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.alerts.AlertNotificationProfilesBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.alerts.AlertNotificationsBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.alerts.AlertParamBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.alerts.AlertSectionsBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.alerts.AlertSitesBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.AlertsCompositeBean;
import com.seltaren.eezytrace.service.server.service.AbstractParamServiceBean;

public class AlertsServiceBean extends AbstractParamServiceBean<AlertsCompositeBean> {

	public AlertsServiceBean(AlertsCompositeBean bean, InitOrUpdateBean initOrUpdate) {
		super(bean, initOrUpdate);
	}

	@Override
	public void save() throws PlatformException {
		// Each local is reassigned for every bean; none keeps a value between iterations or
		// between lists.
		AlertParam alertParam = null;
		AlertSites alertSites = null;
		AlertSections alertSections = null;
		AlertNotifications alertNotifications = null;
		AlertNotificationProfiles alertNotificationProfiles = null;
		// With null data nothing is written and the alerts service is left running untouched.
		if(data != null){
			if(data.getAlertParams() != null && !data.getAlertParams().isEmpty()){
				for(AlertParamBean bean : data.getAlertParams()){
					// A null result sends the bean down the create branch; a found entity is
					// modified in place through update.
					alertParam = AlertParamDAO.getInstance().findById(bean.getId());
					if(alertParam == null){
						alertParam = bean.create();
					}
					else{
						alertParam = bean.update(alertParam);
						// Only the update branch sets this flag, so a param created here keeps
						// whatever create() gives it.
						alertParam.setUpdated(true);
					}
					AlertParamDAO.getInstance().createOrUpdate(alertParam);
				}
			}
			
			// A null or empty list is skipped, and only that list; the other lists are still
			// processed.
			if(data.getAlertSites() != null && !data.getAlertSites().isEmpty()){
				for(AlertSitesBean bean : data.getAlertSites()){
					alertSites = AlertSitesDAO.getInstance().findById(bean.getId());
					if(alertSites == null){
						alertSites = bean.create();
					}
					else{
						alertSites = bean.update(alertSites);
					}
					AlertSitesDAO.getInstance().createOrUpdate(alertSites);
				}
			}
			
			if(data.getAlertSections() != null && !data.getAlertSections().isEmpty()){
				for(AlertSectionsBean bean : data.getAlertSections()){
					alertSections = AlertSectionsDAO.getInstance().findById(bean.getId());
					if(alertSections == null){
						alertSections = bean.create();
					}
					else{
						alertSections = bean.update(alertSections);
					}
					AlertSectionsDAO.getInstance().createOrUpdate(alertSections);
				}
			}
			
			if(data.getAlertNotifications() != null && !data.getAlertNotifications().isEmpty()){
				for(AlertNotificationsBean bean : data.getAlertNotifications()){
					alertNotifications = AlertsNotificationDAO.getInstance().findById(bean.getId());
					if(alertNotifications == null){
						alertNotifications = bean.create();
					}
					else{
						alertNotifications = bean.update(alertNotifications);
					}
					AlertsNotificationDAO.getInstance().createOrUpdate(alertNotifications);
				}
			}
			
			if(data.getAlertNotificationProfiles() != null && !data.getAlertNotificationProfiles().isEmpty()){
				for(AlertNotificationProfilesBean bean : data.getAlertNotificationProfiles()){
					alertNotificationProfiles = AlertNotificationProfilesDAO.getInstance().findById(bean.getId());
					if(alertNotificationProfiles == null){
						alertNotificationProfiles = bean.create();
					}
					else{
						alertNotificationProfiles = bean.update(alertNotificationProfiles);
					}
					AlertNotificationProfilesDAO.getInstance().createOrUpdate(alertNotificationProfiles);
				}
			}
			// restart the alerts service when any alert data was received
			if((data.getAlertParams() != null && !data.getAlertParams().isEmpty()) 
					|| (data.getAlertSites() != null && !data.getAlertSites().isEmpty())
				|| (data.getAlertSections() != null && !data.getAlertSections().isEmpty())
				|| (data.getAlertNotifications() != null && !data.getAlertNotifications().isEmpty())
				|| (data.getAlertNotificationProfiles() != null && !data.getAlertNotificationProfiles().isEmpty())){
				// Stop runs before start so the service is relaunched rather than started twice.
				// This comes after every write above, so if any DAO call throws, the exception
				// leaves save() first and no restart happens. Example: a payload holding only one
				// site bean and four empty lists still reaches this restart.
				EezyTraceApplication.getInstance().stopAlertsIntentService();
				EezyTraceApplication.getInstance().startAlertsService();
			}
		}
	}

}
