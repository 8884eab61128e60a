/*
 * Turns a Meals object into a synchronization payload. It holds one MealsBean built from the meals
 * itself and one MealsSectionBean per meal section, in the source's iteration order. Both are
 * filled after the inherited fill.
 */
package com.seltaren.eezytrace.service.server.bean.param.composite.synchronize;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.meals.MealSection;
import com.seltaren.eezytrace.models.meals.Meals;
import com.seltaren.eezytrace.service.server.bean.param.bean.meals.MealsBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.meals.MealsSectionBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.AbstractCompositeBean;

import java.util.ArrayList;
import java.util.List;

public class MealsSynchronizeCompositeBean extends AbstractCompositeBean<Meals> {
    private MealsBean meals;

    /**
     * Stays empty when the meals have a null or empty section collection. fill only ever appends,
     * and the getter returns this list directly.
     */
    private List<MealsSectionBean> mealsSections = new ArrayList<MealsSectionBean>();

    @Override
    public void fill(Meals data) throws PlatformException {
        super.fill(data);

        meals = new MealsBean();
        meals.fill(data);

        //MEAL SECTIONS
        if(data.getMealSections() != null && !data.getMealSections().isEmpty()) {
            for (MealSection mealSection : data.getMealSections()) {
                MealsSectionBean mealsSectionBean = new MealsSectionBean();
                mealsSectionBean.fill(mealSection);
                mealsSections.add(mealsSectionBean);
            }
        }
    }

    public MealsBean getMeals() {
        return meals;
    }

    public void setMeals(MealsBean meals) {
        this.meals = meals;
    }

    public List<MealsSectionBean> getMealsSections() {
        return mealsSections;
    }

    public void setMealsSections(List<MealsSectionBean> mealsSections) {
        this.mealsSections = mealsSections;
    }
}
