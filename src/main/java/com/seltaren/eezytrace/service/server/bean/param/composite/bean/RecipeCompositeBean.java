/*
 * Holds the recipe, ingredient and recipe section bean lists of one init or update answer. All
 * three start empty. Getters return the held lists themselves and setters swap in the given
 * references without copying.
 */
package com.seltaren.eezytrace.service.server.bean.param.composite.bean;

import com.seltaren.eezytrace.service.server.bean.param.bean.recipe.IngredientBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.recipe.RecipeBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.recipe.RecipeSectionBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.AbstractCompositeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the recipe beans that the server sends at init or update.
 */
public class RecipeCompositeBean extends AbstractCompositeBean {

	private List<RecipeBean> recipes = new ArrayList<>();
	private List<IngredientBean> ingredients = new ArrayList<>();
	/**
	 * Default empty list; a setter given null replaces it, and getRecipeSections then returns
	 * null.
	 */
	private List<RecipeSectionBean> recipeSections = new ArrayList<>();

	/**
	 * Returns the held list, not a copy, so adding to it changes this bean.
	 */
	public List<RecipeBean> getRecipes() {
		return recipes;
	}

	public void setRecipes(List<RecipeBean> recipes) {
		this.recipes = recipes;
	}

	public List<IngredientBean> getIngredients() {
		return ingredients;
	}

	public void setIngredients(List<IngredientBean> ingredients) {
		this.ingredients = ingredients;
	}

	public List<RecipeSectionBean> getRecipeSections() {
		return recipeSections;
	}

	public void setRecipeSections(List<RecipeSectionBean> recipeSections) {
		this.recipeSections = recipeSections;
	}
}
