/*
 * Writes one thing and its sections, taken from a synchronization composite, into the local
 * database. save builds the thing model from its bean and saves it, then builds and writes each
 * section model, and only then deletes the SynchroParam entry of type THING for the thing's id.
 * Any DatabaseException along the way stops the remaining steps, is logged as a duplicate when a
 * SQLite constraint violation lies two causes deep, and is rethrown.
 */
package com.seltaren.eezytrace.service.server.service.data.param;

import android.database.sqlite.SQLiteConstraintException;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.intern.SynchroParamDAO;
import com.seltaren.eezytrace.database.dao.thing.ThingDAO;
import com.seltaren.eezytrace.database.dao.thing.ThingSectionDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.intern.SynchroParam;
import com.seltaren.eezytrace.models.thing.Thing;
import com.seltaren.eezytrace.models.thing.ThingSection;
import com.seltaren.eezytrace.service.server.bean.param.bean.thing.ThingBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.thing.ThingSectionBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.synchronize.ThingSynchronizeCompositeBean;
import com.seltaren.eezytrace.service.server.service.AbstractSynchronizeServiceBean;

import java.util.Collection;

/**
 * Class bean to manage the Thing synchronization service.
 */
public class ThingSynchronizeServiceBean extends AbstractSynchronizeServiceBean<ThingSynchronizeCompositeBean> {
	
	/** Logger for this class */
	private static final Logger mLogger = Logger.getLogger(ThingSynchronizeServiceBean.class);
	
	/** Constructor
	 * @param thingBean bean received.
	 */
	public ThingSynchronizeServiceBean(ThingSynchronizeCompositeBean thingBean){
		super(thingBean);
	}

	/**
	 * Method that saves on the database the object's data .
	 * @throws PlatformException if an error occurs.
	 */
	@Override
	protected void save() throws PlatformException {
		// Nothing happens when the composite or its thing bean is null.
		if (data != null && data.getThing() != null){
			ThingBean thingBean = data.getThing();
			Thing thing = thingBean.create();
			try { // Save thing
				ThingDAO.getInstance().saveSynchronized(thing);
				
				Collection<ThingSectionBean> sectionsBean = data.getThingSections();
				if (sectionsBean != null && !sectionsBean.isEmpty()) {
					for (ThingSectionBean sectionBean : sectionsBean) {
						ThingSection section = sectionBean.create();
						// For example, a section built with id 5 is saved with saveSynchronized,
						// while one whose id is null goes through createOrUpdate; a null or empty
						// collection writes no sections.
						if (section.getId() != null) {
							ThingSectionDAO.getInstance().saveSynchronized(section);
						} else {
							ThingSectionDAO.getInstance().createOrUpdate(section);
						}
					}
				}
				
				// Delete already synchronize.
				SynchroParamDAO.getInstance().deleteAlreadySynchronized(SynchroParam.EnumSynchroParamType.THING, thing.getId());
			} catch (DatabaseException db) {
				// The null checks on both cause levels keep the instanceof test from dereferencing
				// a missing cause.
				if (db.getCause() != null) {
					if (db.getCause().getCause() != null) {
						if (db.getCause().getCause() instanceof SQLiteConstraintException) {
							mLogger.error("Error during saveThing : duplicate.", db);
						}
					}
				}
				throw db;
			}
		}
	}
}
