/*
 * Carries the link between a recipe and a section: the recipe as its server-side id and the
 * section as its plain id. update resolves them with RecipeDAO.loadByIdOnServer and
 * SectionDAO.findById respectively. The two ids come from different kinds of key, so they must not
 * be swapped.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.recipe;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.recipe.RecipeDAO;
import com.seltaren.eezytrace.models.recipe.RecipeSection;
import com.seltaren.eezytrace.service.server.bean.AbstractAuditedDataBean;

public class RecipeSectionBean extends AbstractAuditedDataBean<RecipeSection> {
	
	private Long recipe;
	
	private Long section;
	
	@Override
	public void fill(RecipeSection entity) throws PlatformException {
		super.fill(entity);
		// Both relations are required; a null recipe or section throws NullPointerException here.
		recipe = entity.getRecipe().getIdOnServer();
		section = entity.getSection().getId();
	}
	
	@Override
	public RecipeSection update(RecipeSection entity) throws PlatformException{
		RecipeSection result = super.update(entity);
		result.setRecipe(RecipeDAO.getInstance().loadByIdOnServer(recipe));
		result.setSection(SectionDAO.getInstance().findById(section));
		return result;
	}
	
	protected RecipeSection newInstance() throws PlatformException{
		return new RecipeSection();
	}
	
	public Long getRecipe() {
		return recipe;
	}
	
	public void setRecipe(Long recipe) {
		this.recipe = recipe;
	}
	
	public Long getSection() {
		return section;
	}
	
	public void setSection(Long section) {
		this.section = section;
	}

}
