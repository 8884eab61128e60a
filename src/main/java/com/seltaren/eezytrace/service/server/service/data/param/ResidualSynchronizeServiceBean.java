/*
 * Persists one residual and its sections from a synchronization composite. save builds the
 * residual model, saves it through ResidualDAO, then loops over the section beans, and lastly
 * deletes the SynchroParam entry of type RESIDUAL keyed by the residual's id. The delete is the
 * last step in the try block, so a DatabaseException from any earlier write stops it and the entry
 * remains; such an exception is logged as a duplicate only when its root is a SQLite constraint
 * violation, and always rethrown.
 */
package com.seltaren.eezytrace.service.server.service.data.param;

import android.database.sqlite.SQLiteConstraintException;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.intern.SynchroParamDAO;
import com.seltaren.eezytrace.database.dao.residual.ResidualDAO;
import com.seltaren.eezytrace.database.dao.residual.ResidualSectionDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.intern.SynchroParam;
import com.seltaren.eezytrace.models.residual.Residual;
import com.seltaren.eezytrace.models.residual.ResidualSection;
import com.seltaren.eezytrace.service.server.bean.param.bean.residual.ResidualBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.residual.ResidualSectionBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.synchronize.ResidualSynchronizeCompositeBean;
import com.seltaren.eezytrace.service.server.service.AbstractSynchronizeServiceBean;

import java.util.Collection;

/**
 * Class bean to manage the Residual synchronization service.
 */
public class ResidualSynchronizeServiceBean extends AbstractSynchronizeServiceBean<ResidualSynchronizeCompositeBean> {
	
	/** Logger for this class */
	private static final Logger mLogger = Logger.getLogger(ResidualSynchronizeServiceBean.class);
	
	/** Constructor
	 * @param residualBean bean received.
	 */
	public ResidualSynchronizeServiceBean(ResidualSynchronizeCompositeBean residualBean){
		super(residualBean);
	}

	/**
	 * Method that saves on the database the object's data .
	 * @throws PlatformException if an error occurs.
	 */
	@Override
	protected void save() throws PlatformException {
		// If data or its residual is null, the method ends without writing anything.
		if (data != null && data.getResidual() != null){
			ResidualBean residualBean = data.getResidual();
			Residual residual = residualBean.create();
			try { 
				// Save residual
				ResidualDAO.getInstance().saveSynchronized(residual);
				
				// A null or an empty section collection skips the loop entirely, so only the
				// residual is saved before the entry is removed.
				Collection<ResidualSectionBean> sectionsBean = data.getResidualSections();
				if (sectionsBean != null && !sectionsBean.isEmpty()) {
					for (ResidualSectionBean sectionBean : sectionsBean) {
						ResidualSection section = sectionBean.create();
						// Sections built with an id use saveSynchronized; those with a null id use
						// createOrUpdate.
						if (section.getId() != null) {
							ResidualSectionDAO.getInstance().saveSynchronized(section);
						} else {
							ResidualSectionDAO.getInstance().createOrUpdate(section);
						}
					}
				}
				
				// Delete already synchronize.
				SynchroParamDAO.getInstance().deleteAlreadySynchronized(SynchroParam.EnumSynchroParamType.RESIDUAL, residual.getId());
			} catch (DatabaseException db) {
				// Walks two levels of causes, guarding each against null, before testing for
				// SQLiteConstraintException.
				if (db.getCause() != null) {
					if (db.getCause().getCause() != null) {
						if (db.getCause().getCause() instanceof SQLiteConstraintException) {
							mLogger.error("Error during saveResidual : duplicate.", db);
						}
					}
				}
				throw db;
			}
		}
	}
}
