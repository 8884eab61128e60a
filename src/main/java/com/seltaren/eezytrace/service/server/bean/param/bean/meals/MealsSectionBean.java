/*
 * Carries a link between a section and a meal as two plain ids. fill copies the ids of the
 * entity's section and meals into the bean. update takes the entity from the base class and
 * resolves both ids back to entities through SectionDAO and MealsDAO.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.meals;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.meals.MealsDAO;
import com.seltaren.eezytrace.models.meals.MealSection;
import com.seltaren.eezytrace.service.server.bean.AbstractAuditedDataBean;

public class MealsSectionBean extends AbstractAuditedDataBean<MealSection> {
	
	private Long section;
	
	private Integer meals;
	
	@Override
	public void fill(MealSection entity) throws PlatformException {
		super.fill(entity);
		// Both relations must be present: a null section or meals fails here with
		// NullPointerException.
		section = entity.getSection().getId();
		meals = entity.getMeals().getId();
	}
	
	@Override
	public MealSection update(MealSection entity) throws PlatformException{
		MealSection result = super.update(entity);
		result.setSection(SectionDAO.getInstance().findById(section));
		// The Integer id is unboxed here, so a null meals id throws NullPointerException before
		// any lookup.
		result.setMeals(MealsDAO.getInstance().loadByIdOnServer(meals.intValue()));
		return result;
	}
	
	protected MealSection newInstance() throws PlatformException{
		return new MealSection();
	}

	public Long getSection() {
		return section;
	}

	public void setSection(Long section) {
		this.section = section;
	}

	public Integer getMeals() {
		return meals;
	}

	public void setMeals(Integer meals) {
		this.meals = meals;
	}
	
}
