/*
 * Writes meals and meal sections received from the server into the local database, meals first.
 * save reads the inherited data composite. Each meal is matched by server id and, failing that, by
 * label among local meals with no server id; each section is matched by server id alone. The
 * bean's create or update builds the model, and the DAO's createOrUpdate persists it.
 */
package com.seltaren.eezytrace.service.server.service.param;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.meals.MealSectionDAO;
import com.seltaren.eezytrace.database.dao.meals.MealsDAO;
import com.seltaren.eezytrace.models.meals.MealSection;
import com.seltaren.eezytrace.models.meals.Meals;
import com.seltaren.eezytrace.service.server.bean.param.InitOrUpdateBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.meals.MealsBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.meals.MealsSectionBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.MealsCompositeBean;
import com.seltaren.eezytrace.service.server.service.AbstractParamServiceBean;

import java.util.List;

public class MealsServiceBean extends AbstractParamServiceBean<MealsCompositeBean> {

    public MealsServiceBean(MealsCompositeBean bean, InitOrUpdateBean initOrUpdate) {
        super(bean, initOrUpdate);
    }

    @Override
    public void save() throws PlatformException {
        // With a null composite nothing is saved. A null or empty meals list still lets sections
        // be saved.
        if (this.data != null) {
            if (this.data.getMeals() != null && !this.data.getMeals().isEmpty()) {
                for (MealsBean mealsServerBean : this.data.getMeals()) {
                    Meals meals = MealsDAO.getInstance().findByIdOnServer(mealsServerBean.getIdOnServer());
                    if (meals == null) {
                        // Reuse a local meal with the same label that is not yet linked to the server
                        List<Meals> mealses = MealsDAO.getInstance().findBy(mealsServerBean.getLabel());
                        if (mealses != null && !mealses.isEmpty()) {
                            Meals unlinkedMeals = null;
                            // The first same-label meal without a server id is reused. If the
                            // label matches only linked meals, for example one with server id 3, a
                            // new meal is created rather than relinking the existing one.
                            for (Meals candidate : mealses) {
                                if (candidate.getIdOnServer() == null) {
                                    unlinkedMeals = candidate;
                                    break;
                                }
                            }
                            if (unlinkedMeals == null) {
                                meals = mealsServerBean.create();
                            } else {
                                meals = mealsServerBean.update(unlinkedMeals);
                            }
                        } else {
                            meals = mealsServerBean.create();
                        }
                    } else {
                        meals = mealsServerBean.update(meals);
                    }
                    // New and reused meals are persisted by the same call.
                    MealsDAO.getInstance().createOrUpdate(meals);
                }
            }

            if (this.data.getMealsSections() != null && !this.data.getMealsSections().isEmpty()) {
                for (MealsSectionBean mealsSectionServerBean : this.data.getMealsSections()) {
                    MealSection mealSection = MealSectionDAO.getInstance().findByIdOnServer(mealsSectionServerBean.getIdOnServer());
                    // An unknown section server id always produces a new section.
                    if (mealSection == null) {
                        mealSection = mealsSectionServerBean.create();
                    } else {
                        mealSection = mealsSectionServerBean.update(mealSection);
                    }
                    MealSectionDAO.getInstance().createOrUpdate(mealSection);
                }
            }
        }
    }
}
