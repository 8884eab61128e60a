/*
 * Stores one feedstock and its sections taken from a synchronization composite. The parent model
 * is built from the feedstock bean and saved first, then each section bean is turned into a model
 * and written, and finally the SynchroParam entry of type FEEDSTOCK for the parent's id is
 * deleted. Because the delete comes after all writes inside the same try block, any
 * DatabaseException thrown earlier leaves that entry untouched before the exception is logged
 * where relevant and passed on.
 */
package com.seltaren.eezytrace.service.server.service.data.param;

import android.database.sqlite.SQLiteConstraintException;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.feedstock.FeedstockDAO;
import com.seltaren.eezytrace.database.dao.feedstock.FeedstockSectionDAO;
import com.seltaren.eezytrace.database.dao.intern.SynchroParamDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.feedstock.Feedstock;
import com.seltaren.eezytrace.models.feedstock.FeedstockSection;
import com.seltaren.eezytrace.models.intern.SynchroParam;
import com.seltaren.eezytrace.service.server.bean.param.bean.feedstock.FeedstockBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.feedstock.FeedstockSectionBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.synchronize.FeedstocksSynchronizeCompositeBean;
import com.seltaren.eezytrace.service.server.service.AbstractSynchronizeServiceBean;

import java.util.Collection;

/**
 * Class bean to manage the Feedstocks synchronization service.
 */
public class FeedstocksSynchronizeServiceBean extends AbstractSynchronizeServiceBean<FeedstocksSynchronizeCompositeBean> {
	
	/** Logger for this class */
	private static final Logger mLogger = Logger.getLogger(FeedstocksSynchronizeServiceBean.class);
	
	/** Constructor
	 * @param feedstocksBean bean received.
	 */
	public FeedstocksSynchronizeServiceBean(FeedstocksSynchronizeCompositeBean feedstocksBean){
		super(feedstocksBean);
	}

	/**
	 * Method that saves on the database the object's data .
	 * @throws PlatformException if an error occurs.
	 */
	@Override
	protected void save() throws PlatformException {
		// A null composite or a null feedstock makes save return without touching the database.
		if (data != null && data.getFeedstocks() != null){
			FeedstockBean feedstocksBean = data.getFeedstocks();
			Feedstock feedstocks = feedstocksBean.create();
			try { // Save feedstock
				FeedstockDAO.getInstance().saveSynchronized(feedstocks);
				
				Collection<FeedstockSectionBean> sectionsBean = data.getFeedstocksSections();
				if (sectionsBean != null && !sectionsBean.isEmpty()) {
					for (FeedstockSectionBean sectionBean : sectionsBean) {
						FeedstockSection section = sectionBean.create();
						// The id on the built section picks the DAO call; for example, three
						// sections where two have ids and one has none give two saveSynchronized
						// calls and one createOrUpdate call.
						if (section.getId() != null) {
							FeedstockSectionDAO.getInstance().saveSynchronized(section);
						} else {
							FeedstockSectionDAO.getInstance().createOrUpdate(section);
						}
					}
				}
				
				// Delete already synchronize.
				SynchroParamDAO.getInstance().deleteAlreadySynchronized(SynchroParam.EnumSynchroParamType.FEEDSTOCK, feedstocks.getId());
			} catch (DatabaseException db) {
				// The nested checks reach two causes down without a null dereference, and the
				// duplicate message is logged only when that cause is a SQLite constraint
				// violation.
				if (db.getCause() != null) {
					if (db.getCause().getCause() != null) {
						if (db.getCause().getCause() instanceof SQLiteConstraintException) {
							mLogger.error("Error during saveFeedstock : duplicate.", db);
						}
					}
				}
				// Rethrown whatever its cause, so callers still see the failure after any logging.
				throw db;
			}
		}
	}
}
