/*
 * Converts a ProductTrackingBean into a ProductTracking model, saves it through
 * ProductTrackingDAO, then calls TabletSynchroDataTabletDAO.isToSynchronized with the model's
 * uuid, true and null. No child collections are walked here.
 */
package com.seltaren.eezytrace.service.server.service.data;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.intern.TabletSynchroDataTabletDAO;
import com.seltaren.eezytrace.database.dao.productTracking.ProductTrackingDAO;
import com.seltaren.eezytrace.models.productTracking.ProductTracking;
import com.seltaren.eezytrace.service.server.bean.data.productTracking.ProductTrackingBean;
import com.seltaren.eezytrace.service.server.service.AbstractSynchronizeServiceBean;

public class ProductTrackingSynchronizeServiceBean extends AbstractSynchronizeServiceBean<ProductTrackingBean> {

	public ProductTrackingSynchronizeServiceBean(ProductTrackingBean pData) {
		super(pData);
	}

	@Override
	protected void save() throws PlatformException {
		// A null bean leaves out both the save and the isToSynchronized call.
		if (this.data != null) {
			ProductTracking productTracking = data.create();

			ProductTrackingDAO.getInstance().saveSynchronized(productTracking);
			// Because this follows the save, it runs only when saveSynchronized returned without
			// throwing.
			TabletSynchroDataTabletDAO.getInstance().isToSynchronized(productTracking.getUuid(), true, null);
		}
	}
}
