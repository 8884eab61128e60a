/*
 * Turns the held AlertEventBean into an AlertEvent model with create, then passes that single
 * object to AlertEventDAO.saveSynchronized.
 */
package com.seltaren.eezytrace.service.server.service.data;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.alerts.AlertEventDAO;
import com.seltaren.eezytrace.models.alerts.AlertEvent;
import com.seltaren.eezytrace.service.server.bean.data.alerts.AlertEventBean;
import com.seltaren.eezytrace.service.server.service.AbstractSynchronizeServiceBean;

public class AlertEventSynchronizeServiceBean extends AbstractSynchronizeServiceBean<AlertEventBean> {

	public AlertEventSynchronizeServiceBean(AlertEventBean pData) {
		super(pData);
	}

	@Override
	protected void save() throws PlatformException {
		// A null bean makes save do nothing: no model is built, nothing is written and no
		// exception is raised here.
		if (this.data != null) {
			AlertEvent alertEvent = data.create();
			AlertEventDAO.getInstance().saveSynchronized(alertEvent);
		}
	}
}
