/*
 * Converts an AlertEventUserBean into its AlertEventUser model and passes that one object to
 * AlertEventUserDAO.saveSynchronized; no child objects are saved and no synchronization flag is
 * touched.
 */
package com.seltaren.eezytrace.service.server.service.data;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.alerts.AlertEventUserDAO;
import com.seltaren.eezytrace.models.alerts.AlertEventUser;
import com.seltaren.eezytrace.service.server.bean.data.alerts.AlertEventUserBean;
import com.seltaren.eezytrace.service.server.service.AbstractSynchronizeServiceBean;

public class AlertEventUserSynchronizeServiceBean extends AbstractSynchronizeServiceBean<AlertEventUserBean> {

	public AlertEventUserSynchronizeServiceBean(AlertEventUserBean pData) {
		super(pData);
	}

	@Override
	protected void save() throws PlatformException {
		// With no bean supplied, save returns without calling create or the DAO.
		if (this.data != null) {
			AlertEventUser alertEventUser = data.create();
			AlertEventUserDAO.getInstance().saveSynchronized(alertEventUser);
		}
	}
}
