/*
 * Saves a supplier received during synchronization and then removes its pending SynchroParam entry
 * of type SUPPLIER. save reads the composite from the inherited data field, builds the supplier
 * model with create, and stores it with SupplierDAO before the delete. Unlike the composites with
 * sections, this one carries only the supplier, so there is a single write before the delete.
 */
package com.seltaren.eezytrace.service.server.service.data.param;

import android.database.sqlite.SQLiteConstraintException;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.intern.SynchroParamDAO;
import com.seltaren.eezytrace.database.dao.supplier.SupplierDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.intern.SynchroParam;
import com.seltaren.eezytrace.models.supplier.Supplier;
import com.seltaren.eezytrace.service.server.bean.param.bean.supplier.SupplierBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.synchronize.SupplierSynchronizeCompositeBean;
import com.seltaren.eezytrace.service.server.service.AbstractSynchronizeServiceBean;

/**
 * Class bean to manage the Supplier synchronization service.
 */
public class SupplierSynchronizeServiceBean extends AbstractSynchronizeServiceBean<SupplierSynchronizeCompositeBean> {
	
	/** Logger for this class */
	private static final Logger mLogger = Logger.getLogger(SupplierSynchronizeServiceBean.class);
	
	/** Constructor
	 * @param supplierBean bean received.
	 */
	public SupplierSynchronizeServiceBean(SupplierSynchronizeCompositeBean supplierBean){
		super(supplierBean);
	}

	/**
	 * Method that saves on the database the object's data .
	 * @throws PlatformException if an error occurs.
	 */
	@Override
	protected void save() throws PlatformException {
		// A null composite makes save return without writing or throwing.
		if (data != null){
			SupplierBean supplierBean = data.getSupplier();
			Supplier supplier = supplierBean.create();
			try { // Save supplier
				// If this save throws, the SynchroParam delete below is never reached, so the
				// pending entry stays in place.
				SupplierDAO.getInstance().saveSynchronized(supplier);

				// Delete already synchronize.
				SynchroParamDAO.getInstance().deleteAlreadySynchronized(SynchroParam.EnumSynchroParamType.SUPPLIER, supplier.getId());
			} catch (DatabaseException db) {
				// Logs the duplicate message only when the cause of the cause is a
				// SQLiteConstraintException, then rethrows the DatabaseException in every case.
				if (db.getCause() != null) {
					if (db.getCause().getCause() != null) {
						if (db.getCause().getCause() instanceof SQLiteConstraintException) {
							mLogger.error("Error during saveSupplier : duplicate.", db);
						}
					}
				}
				throw db;
			}
		}
	}
}
