/*
 * Carries a recipe's settings together with the meal it produces. fill copies the meal's server id
 * and the scalar fields. update reloads the meal by that server id and writes everything back onto
 * the base-class result. The recipe's label is not a bean field; update copies it from the
 * resolved meal each time.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.recipe;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.meals.MealsDAO;
import com.seltaren.eezytrace.models.recipe.Recipe;
import com.seltaren.eezytrace.service.server.bean.AbstractAuditedDataComponentBean;

public class RecipeBean extends AbstractAuditedDataComponentBean<Recipe> {

	/**
	 * Server-side id of the meal, taken from getIdOnServer; fill requires the recipe to have a
	 * meal and fails with NullPointerException otherwise.
	 */
	private Long meals;
		
	private String barCode;
	
	private Long recipeTime;
	
	private Double preservationTemperature;
	
	private Integer conditioning;
	
	private String infos;
	
	private String unit;

	private Integer dlc;

	@Override
	protected Recipe newInstance() throws PlatformException {
		return new Recipe();
	}
	
	@Override
	public void fill(Recipe entity) throws PlatformException {
		super.fill(entity);
		meals = entity.getMeals().getIdOnServer();
		barCode = entity.getBarCode();
		recipeTime = entity.getRecipeTime();
		preservationTemperature = entity.getPreservationTemperature();
		conditioning = entity.getConditioning();
		infos = entity.getInfos();
		unit = entity.getUnit();
		dlc = entity.getDlc();
	}
	
	@Override
	public Recipe update(Recipe entity)throws PlatformException {
		Recipe result = super.update(entity);
		// Must come before setLabel, which reads the meal just set; if the lookup yields null, the
		// label line below throws NullPointerException.
		result.setMeals(MealsDAO.getInstance().loadByIdOnServer(meals));
		result.setBarCode(barCode);
		result.setRecipeTime(recipeTime);
		result.setPreservationTemperature(preservationTemperature);
		result.setConditioning(conditioning);
		result.setInfos(infos);
		result.setDlc(dlc);
		result.setUnit(unit);
		// A meal labelled "Beef stew" gives the recipe the label "Beef stew", so updating a recipe
		// after its meal is renamed renames the recipe too.
		result.setLabel(result.getMeals().getLabel());
		return result;
	}
	
	public Long getMeals() {
		return meals;
	}
	
	public void setMeals(Long meals) {
		this.meals = meals;
	}
	
	public String getBarCode() {
		return barCode;
	}
	
	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public Long getRecipeTime() {
		return recipeTime;
	}
	
	public void setRecipeTime(Long recipeTime) {
		this.recipeTime = recipeTime;
	}
	
	public Double getPreservationTemperature() {
		return preservationTemperature;
	}
	
	public void setPreservationTemperature(Double preservationTemperature) {
		this.preservationTemperature = preservationTemperature;
	}
	
	public Integer getConditioning() {
		return conditioning;
	}
	
	public void setConditioning(Integer conditioning) {
		this.conditioning = conditioning;
	}
	
	public String getInfos() {
		return infos;
	}
	
	public void setInfos(String infos) {
		this.infos = infos;
	}
	
	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Integer getDlc() {
		return dlc;
	}

	public void setDlc(Integer dlc) {
		this.dlc = dlc;
	}
}
