/*
 * Turns the server's zone answer into a Zone model and hands it to the zone DAO's synchronized
 * save, inside the transaction of saveInTransaction().
 */
package com.seltaren.eezytrace.service.server.service.data;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.zone.ZoneDAO;
import com.seltaren.eezytrace.models.zone.Zone;
import com.seltaren.eezytrace.service.server.bean.param.bean.zone.ZoneSynchronizeBean;
import com.seltaren.eezytrace.service.server.service.AbstractSynchronizeServiceBean;

public class ZoneSynchronizeServiceBean extends AbstractSynchronizeServiceBean<ZoneSynchronizeBean> {

	public ZoneSynchronizeServiceBean(ZoneSynchronizeBean pData) {
		super(pData);
	}

	@Override
	protected void save() throws PlatformException {
		// A null answer writes nothing, and the empty transaction commits.
		if (this.data != null) {
			// The zone answered by the server is no longer pending.
			Zone zone = data.create();
			ZoneDAO.getInstance().saveSynchronized(zone);
		}
	}

}
