/*
 * Saves a meals record and its sections received during synchronization, then clears its pending
 * SynchroParam entry. save pulls the meals bean and section beans from the inherited data field,
 * calls create on each to get models, and hands them to MealsDAO and MealSectionDAO in that order.
 * A DatabaseException from any step ends the method: it is logged as a duplicate when a SQLite
 * constraint violation sits two causes deep, and is then rethrown.
 */
package com.seltaren.eezytrace.service.server.service.data.param;

import android.database.sqlite.SQLiteConstraintException;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.intern.SynchroParamDAO;
import com.seltaren.eezytrace.database.dao.meals.MealSectionDAO;
import com.seltaren.eezytrace.database.dao.meals.MealsDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.intern.SynchroParam;
import com.seltaren.eezytrace.models.meals.MealSection;
import com.seltaren.eezytrace.models.meals.Meals;
import com.seltaren.eezytrace.service.server.bean.param.bean.meals.MealsBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.meals.MealsSectionBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.synchronize.MealsSynchronizeCompositeBean;
import com.seltaren.eezytrace.service.server.service.AbstractSynchronizeServiceBean;

import java.util.Collection;

/**
 * Class bean to manage the Meals synchronization service.
 */
public class MealsSynchronizeServiceBean extends AbstractSynchronizeServiceBean<MealsSynchronizeCompositeBean> {
	
	/** Logger for this class */
	private static final Logger mLogger = Logger.getLogger(MealsSynchronizeServiceBean.class);
	
	/** Constructor
	 * @param mealsBean bean received.
	 */
	public MealsSynchronizeServiceBean(MealsSynchronizeCompositeBean mealsBean){
		super(mealsBean);
	}

	/**
	 * Method that saves on the database the object's data .
	 * @throws PlatformException if an error occurs.
	 */
	@Override
	protected void save() throws PlatformException {
		// Returns quietly when either the composite or its meals bean is null.
		if (data != null && data.getMeals() != null){
			MealsBean mealsBean = data.getMeals();
			Meals meals = mealsBean.create();
			try { // Save meals
				MealsDAO.getInstance().saveSynchronized(meals);
				
				Collection<MealsSectionBean> sectionsBean = data.getMealsSections();
				if (sectionsBean != null && !sectionsBean.isEmpty()) {
					for (MealsSectionBean sectionBean : sectionsBean) {
						MealSection section = sectionBean.create();
						// A section model with an id is written with saveSynchronized, one with a
						// null id with createOrUpdate; a null or empty section collection simply
						// writes no sections.
						if (section.getId() != null) {
							MealSectionDAO.getInstance().saveSynchronized(section);
						} else {
							MealSectionDAO.getInstance().createOrUpdate(section);
						}
					}
				}
				
				// Delete already synchronize.
				SynchroParamDAO.getInstance().deleteAlreadySynchronized(SynchroParam.EnumSynchroParamType.MEALS, meals.getId());
			} catch (DatabaseException db) {
				// The duplicate log line needs a cause, a cause of that cause, and for the latter
				// to be a SQLiteConstraintException; any other DatabaseException is rethrown
				// unlogged.
				if (db.getCause() != null) {
					if (db.getCause().getCause() != null) {
						if (db.getCause().getCause() instanceof SQLiteConstraintException) {
							mLogger.error("Error during saveMeals : duplicate.", db);
						}
					}
				}
				throw db;
			}
		}
	}
}
