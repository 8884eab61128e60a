/*
 * Builds an AlertStatus from the held AlertStatusBean with create and persists it through
 * AlertStatusDAO.saveSynchronized; no related objects are saved and no synchronization flag is
 * updated.
 */
package com.seltaren.eezytrace.service.server.service.data;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.alerts.AlertStatusDAO;
import com.seltaren.eezytrace.models.alerts.AlertStatus;
import com.seltaren.eezytrace.service.server.bean.data.alerts.AlertStatusBean;
import com.seltaren.eezytrace.service.server.service.AbstractSynchronizeServiceBean;

public class AlertStatusSynchronizeServiceBean extends AbstractSynchronizeServiceBean<AlertStatusBean> {

	public AlertStatusSynchronizeServiceBean(AlertStatusBean pData) {
		super(pData);
	}

	@Override
	protected void save() throws PlatformException {
		// A null bean skips both the conversion and the DAO call.
		if (this.data != null) {
			AlertStatus alertStatus = data.create();
			AlertStatusDAO.getInstance().saveSynchronized(alertStatus);
		}
	}

}
