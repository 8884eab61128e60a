package com.seltaren.eezytrace.service.server.service.data.param;

import android.database.sqlite.SQLiteConstraintException;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.ctrlElement.ControlElementDAO;
import com.seltaren.eezytrace.database.dao.intern.SynchroParamDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.ctrlElement.ControlElement;
import com.seltaren.eezytrace.models.intern.SynchroParam;
import com.seltaren.eezytrace.service.server.bean.param.bean.ctrlElement.ControlElementBean;
import com.seltaren.eezytrace.service.server.service.AbstractSynchronizeServiceBean;

/**
 * Class bean to manage the ControlElement synchronization service.
 */
public class CtrlElementSynchronizeServiceBean extends AbstractSynchronizeServiceBean<ControlElementBean> {
	
	/** Logger for this class */
	private static final Logger mLogger = Logger.getLogger(CtrlElementSynchronizeServiceBean.class);
	
	/** Constructor
	 * @param controlElementBean bean received.
	 */
	public CtrlElementSynchronizeServiceBean(ControlElementBean controlElementBean){
		super(controlElementBean);
	}

	/**
	 * Method that saves on the database the object's data .
	 * @throws PlatformException if an error occurs.
	 */
	@Override
	protected void save() throws PlatformException {
		// A null bean makes this a no-op: nothing is written and no exception is raised.
		if (data != null){
			ControlElement controlElement = data.create();
			try { // Save control element
				// The synchro entry is deleted only after this save returns, so a failed save
				// leaves the entry for this id in place.
				ControlElementDAO.getInstance().saveSynchronized(controlElement);
				
				// Delete already synchronize.
				SynchroParamDAO.getInstance().deleteAlreadySynchronized(SynchroParam.EnumSynchroParamType.CONTROL_ELEMENT, controlElement.getId());
			} catch (DatabaseException db) {
				// Only the cause two levels down is tested for a constraint violation, and each
				// level may be null.
				if (db.getCause() != null) {
					if (db.getCause().getCause() != null) {
						if (db.getCause().getCause() instanceof SQLiteConstraintException) {
							mLogger.error("Error during saveCtrlElmeent : duplicate.", db);
						}
					}
				}
				// Rethrown in every case; the duplicate check only adds a log line.
				throw db;
			}
		}
	}
}
