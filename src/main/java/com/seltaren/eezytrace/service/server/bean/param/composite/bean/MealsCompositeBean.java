/*
 * Holds meal beans and meal-section beans as two lists exchanged together. Data moves only through
 * the getters and setters, because the inherited fill is empty, create returns null and update
 * returns its argument. Both lists start empty rather than null.
 */
package com.seltaren.eezytrace.service.server.bean.param.composite.bean;

import com.seltaren.eezytrace.service.server.bean.param.bean.meals.MealsBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.meals.MealsSectionBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.AbstractCompositeBean;

import java.util.ArrayList;
import java.util.List;

public class MealsCompositeBean extends AbstractCompositeBean {

	private List<MealsBean> meals = new ArrayList<>();
	private List<MealsSectionBean> mealsSections = new ArrayList<>();

	public List<MealsBean> getMeals() {
		return meals;
	}

	public void setMeals(List<MealsBean> meals) {
		this.meals = meals;
	}

	public List<MealsSectionBean> getMealsSections() {
		return mealsSections;
	}

	public void setMealsSections(List<MealsSectionBean> mealsSections) {
		this.mealsSections = mealsSections;
	}
}
