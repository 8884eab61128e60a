/*
 * Copies alert and tablet alert records from the incoming composite bean into local storage as
 * upserts. For each bean, save() looks up a stored entity by the bean's id; if none is found it
 * builds one with the bean's create(), otherwise it applies the bean to the stored one with
 * update(). Either way the result goes to the matching DAO's createOrUpdate. All alerts are
 * written before any tablet alert, and a null or empty list is skipped.
 */
package com.seltaren.eezytrace.service.server.service.param;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.alert.AlertDAO;
import com.seltaren.eezytrace.database.dao.alert.TabletAlertDAO;
import com.seltaren.eezytrace.models.alert.Alert;
import com.seltaren.eezytrace.models.alert.TabletAlert;
import com.seltaren.eezytrace.service.server.bean.param.InitOrUpdateBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.alert.AlertBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.alert.TabletAlertBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.AlertCompositeBean;
import com.seltaren.eezytrace.service.server.service.AbstractParamServiceBean;

public class AlertServiceBean extends AbstractParamServiceBean<AlertCompositeBean> {
	
	public AlertServiceBean(AlertCompositeBean bean, InitOrUpdateBean initOrUpdate){
		super(bean, initOrUpdate);
	}

	@Override
	public void save() throws PlatformException {
		// Both locals are reassigned on every pass, so no entity carries over from one bean to the
		// next.
		Alert alert = null;
		TabletAlert tabletAlert = null;
		if(data != null){
			if(data.getAlerts() != null && !data.getAlerts().isEmpty()){
				for(AlertBean alertServerBean : data.getAlerts()){
					alert = AlertDAO.getInstance().findById(alertServerBean.getId());
					// A null lookup means no stored alert has this id, so a new entity is built
					// from the bean alone.
					if(alert == null){
						alert = alertServerBean.create();
					}
					else{
						// The value update returns is what gets persisted, not necessarily the
						// object that was looked up.
						alert = alertServerBean.update(alert);
					}
					AlertDAO.getInstance().createOrUpdate(alert);
				}
			}
			
			if(data.getTabletAlerts() != null && !data.getTabletAlerts().isEmpty()){
				for(TabletAlertBean tabletAlertServerBean : data.getTabletAlerts()){
					tabletAlert = TabletAlertDAO.getInstance().findById(tabletAlertServerBean.getId());
					if(tabletAlert == null){
						tabletAlert = tabletAlertServerBean.create();
					}
					else{
						tabletAlert = tabletAlertServerBean.update(tabletAlert);
					}
					TabletAlertDAO.getInstance().createOrUpdate(tabletAlert);
				}
			}
		}
	}

}
