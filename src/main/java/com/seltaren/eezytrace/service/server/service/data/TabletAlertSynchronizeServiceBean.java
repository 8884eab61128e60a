/*
 * Turns a TabletAlertBean, taken from the param bean package rather than the data one, into a
 * TabletAlert and saves it with TabletAlertDAO.saveSynchronized.
 */
package com.seltaren.eezytrace.service.server.service.data;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.alert.TabletAlertDAO;
import com.seltaren.eezytrace.models.alert.TabletAlert;
import com.seltaren.eezytrace.service.server.bean.param.bean.alert.TabletAlertBean;
import com.seltaren.eezytrace.service.server.service.AbstractSynchronizeServiceBean;

public class TabletAlertSynchronizeServiceBean extends AbstractSynchronizeServiceBean<TabletAlertBean> {

	public TabletAlertSynchronizeServiceBean(TabletAlertBean pData) {
		super(pData);
	}

	@Override
	protected void save() throws PlatformException {
		// Without a bean, nothing is created or saved and save returns normally.
		if (this.data != null) {
			TabletAlert tabletAlert = data.create();
			TabletAlertDAO.getInstance().saveSynchronized(tabletAlert);
		}
	}

}
