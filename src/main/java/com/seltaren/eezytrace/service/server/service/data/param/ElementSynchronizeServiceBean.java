/*
 * Writes one element received from synchronization into the local database, along with its
 * sections. save reads the composite through the inherited data field, turns the element bean and
 * each section bean into models with create, and stores them through their DAOs. The pending
 * SynchroParam entry for the element's id is removed last, so it is removed only once every write
 * before it has succeeded.
 */
package com.seltaren.eezytrace.service.server.service.data.param;

import android.database.sqlite.SQLiteConstraintException;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.element.ElementDAO;
import com.seltaren.eezytrace.database.dao.element.ElementSectionDAO;
import com.seltaren.eezytrace.database.dao.intern.SynchroParamDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.element.ElementSection;
import com.seltaren.eezytrace.models.intern.SynchroParam;
import com.seltaren.eezytrace.service.server.bean.param.bean.element.ElementBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.element.ElementSectionBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.synchronize.ElementSynchronizeCompositeBean;
import com.seltaren.eezytrace.service.server.service.AbstractSynchronizeServiceBean;

import java.util.Collection;

/**
 * Class bean to manage the Element synchronization service.
 */
public class ElementSynchronizeServiceBean extends AbstractSynchronizeServiceBean<ElementSynchronizeCompositeBean> {
	
	/** Logger for this class */
	private static final Logger mLogger = Logger.getLogger(ElementSynchronizeServiceBean.class);
	
	/** Constructor
	 * @param elementBean bean received.
	 */
	public ElementSynchronizeServiceBean(ElementSynchronizeCompositeBean elementBean){
		super(elementBean);
	}

	/**
	 * Method that saves on the database the object's data .
	 * @throws PlatformException if an error occurs.
	 */
	@Override
	protected void save() throws PlatformException {
		// When the composite or its element is null, nothing is written and no exception is
		// raised.
		if (data != null && data.getElement() != null){
			ElementBean elementBean = data.getElement();
			Element element = elementBean.create();
			try { 
				// Save element
				ElementDAO.getInstance().saveSynchronized(element);
				
				Collection<ElementSectionBean> sectionsBean = data.getElementSections();
				if (sectionsBean != null && !sectionsBean.isEmpty()) {
					for (ElementSectionBean sectionBean : sectionsBean) {
						ElementSection section = sectionBean.create();
						// Sections carrying an id go through saveSynchronized and those without
						// one through createOrUpdate; a null or empty collection skips the loop,
						// yet the element is still saved and its pending entry still cleared.
						if (section.getId() != null) {
							ElementSectionDAO.getInstance().saveSynchronized(section);
						} else {
							ElementSectionDAO.getInstance().createOrUpdate(section);
						}
					}
				}
				
				// Delete already synchronize.
				SynchroParamDAO.getInstance().deleteAlreadySynchronized(SynchroParam.EnumSynchroParamType.ELEMENT, element.getId());
			} catch (DatabaseException db) {
				// Only a SQLiteConstraintException found as the cause of the cause gets the
				// duplicate log line; every DatabaseException is rethrown, which also skips the
				// SynchroParam delete.
				if (db.getCause() != null) {
					if (db.getCause().getCause() != null) {
						if (db.getCause().getCause() instanceof SQLiteConstraintException) {
							mLogger.error("Error during saveElement : duplicate.", db);
						}
					}
				}
				throw db;
			}
		}
	}
}
