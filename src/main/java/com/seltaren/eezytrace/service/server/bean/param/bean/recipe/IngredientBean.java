/*
 * Carries one recipe ingredient: a meal or a raw feedstock, the recipe it belongs to, and its
 * quantity, unit, dlc and percentage. Related entities travel as their server-side ids from
 * getIdOnServer. update reloads them with each DAO's loadByIdOnServer and then derives the
 * ingredient's label from the resolved component.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.recipe;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.feedstock.FeedstockDAO;
import com.seltaren.eezytrace.database.dao.meals.MealsDAO;
import com.seltaren.eezytrace.database.dao.recipe.RecipeDAO;
import com.seltaren.eezytrace.models.recipe.Ingredient;
import com.seltaren.eezytrace.service.server.bean.AbstractAuditedDataComponentBean;

public class IngredientBean extends AbstractAuditedDataComponentBean<Ingredient> {

	private Long recipe;
	private Long feedstock;		
	private Long meals;		
	private Double quantity;
	private String unit;
	private Integer dlc;
	private Double percentage;

	@Override
	protected Ingredient newInstance() throws PlatformException {
		return new Ingredient();
	}
	
	/**{@inheritDoc}
	 */
	@Override
	public void fill(Ingredient entity) throws PlatformException {
		super.fill(entity);
		if(entity.getMeals()!=null){
			// Server ids rather than local ids are kept, matching the loadByIdOnServer lookups in
			// update.
			meals = entity.getMeals().getIdOnServer();
		}
		if(entity.getRecipe()!=null){
			recipe = entity.getRecipe().getIdOnServer();
		}
		if(entity.getFeedstock()!=null){
			feedstock = entity.getFeedstock().getIdOnServer();
		}
		quantity = entity.getQuantity();
		unit = entity.getUnit();
		dlc = entity.getDlc();
		percentage = entity.getPercentage();
	}
	
	/** {@inheritDoc}
	 */
	@Override
	public Ingredient update(Ingredient entity) throws PlatformException {
		Ingredient result = super.update(entity);
		// A null meals or feedstock id leaves that relation on the result as super.update returned
		// it, rather than clearing it.
		if(meals!=null){
			result.setMeals(MealsDAO.getInstance().loadByIdOnServer(meals));
		}
		if(feedstock!=null){
			result.setFeedstock(FeedstockDAO.getInstance().loadByIdOnServer(feedstock));
		}
		// The recipe id is not checked for null and is always looked up.
		result.setRecipe(RecipeDAO.getInstance().loadByIdOnServer(recipe));
		result.setQuantity(quantity);
		result.setUnit(unit);
		result.setDlc(dlc);
		result.setPercentage(percentage);
		// Runs after both relations are set, so the label reflects the resolved components.
		result.setLabel(getLabel(result));
		return result;
	}
	
	/**
	 * A meal takes precedence over a feedstock. An ingredient with meal "Soup" and feedstock
	 * "Carrot" gets "Soup", one with only feedstock "Carrot" gets "Carrot", and one with neither
	 * gets the empty string. Reads only the given ingredient, not this bean's fields.
	 */
	public String getLabel(Ingredient ingredient){
		return (ingredient.getMeals()!=null)?ingredient.getMeals().getLabel():(ingredient.getFeedstock()!=null)?ingredient.getFeedstock().getLabel():"";
		
	}
	
	public Long getRecipe() {
		return recipe;
	}

	public void setRecipe(Long recipe) {
		this.recipe = recipe;
	}
	
	public Long getFeedstock() {
		return feedstock;
	}
	
	public void setFeedstock(Long feedstock) {
		this.feedstock = feedstock;
	}
	
	public Long getMeals() {
		return meals;
	}
	
	public void setMeals(Long meals) {
		this.meals = meals;
	}
	
	public Double getQuantity() {
		return quantity;
	}
	
	public void setQuantity(Double quantity) {
		this.quantity = quantity;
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
	
	public Double getPercentage() {
		return percentage;
	}
	
	public void setPercentage(Double percentage) {
		this.percentage = percentage;
	}

}
