/*
 * Writes recipes, recipe sections and ingredients received from the server into the local
 * database, in that order. save reads the inherited data composite and matches every entity by
 * server id. Only recipes fall back to a local recipe with the same label that has no server id.
 * The bean's create or update builds the model, and the matching DAO's createOrUpdate persists it.
 * GedServiceBean looks up the recipes stored here by server id to find their local ids.
 */
package com.seltaren.eezytrace.service.server.service.param;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.recipe.IngredientDAO;
import com.seltaren.eezytrace.database.dao.recipe.RecipeDAO;
import com.seltaren.eezytrace.database.dao.recipe.RecipeSectionDAO;
import com.seltaren.eezytrace.models.recipe.Ingredient;
import com.seltaren.eezytrace.models.recipe.Recipe;
import com.seltaren.eezytrace.models.recipe.RecipeSection;
import com.seltaren.eezytrace.service.server.bean.param.InitOrUpdateBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.recipe.IngredientBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.recipe.RecipeBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.recipe.RecipeSectionBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.RecipeCompositeBean;
import com.seltaren.eezytrace.service.server.service.AbstractParamServiceBean;

import java.util.List;

public class RecipeServiceBean extends AbstractParamServiceBean<RecipeCompositeBean> {
    public RecipeServiceBean(RecipeCompositeBean bean, InitOrUpdateBean initOrUpdate) {
        super(bean, initOrUpdate);
    }

    @Override
    public void save() throws PlatformException {
        // A null composite saves nothing, and each of the three lists is guarded on its own.
        if (this.data != null) {
            if (this.data.getRecipes() != null && !this.data.getRecipes().isEmpty()) {
                for (RecipeBean recipeServerBean : this.data.getRecipes()) {
                    Recipe recipe = RecipeDAO.getInstance().findByIdOnServer(recipeServerBean.getIdOnServer());
                    if (recipe == null) {
                        // Reuse a local recipe with the same label that is not yet linked to the server
                        List<Recipe> recipes = RecipeDAO.getInstance().findBy(recipeServerBean.getLabel());
                        if (recipes != null && !recipes.isEmpty()) {
                            Recipe unlinkedRecipe = null;
                            // Only records without a server id are candidates. For example, with
                            // two local recipes labelled Soup, one linked to server id 5 and one
                            // unlinked, the unlinked one is updated.
                            for (Recipe candidate : recipes) {
                                if (candidate.getIdOnServer() == null) {
                                    unlinkedRecipe = candidate;
                                    break;
                                }
                            }
                            // If every same-label recipe is already linked, a new recipe is
                            // created and the linked ones are left as they are.
                            if (unlinkedRecipe == null) {
                                recipe = recipeServerBean.create();
                            } else {
                                recipe = recipeServerBean.update(unlinkedRecipe);
                            }
                        } else {
                            recipe = recipeServerBean.create();
                        }
                    } else {
                        recipe = recipeServerBean.update(recipe);
                    }
                    // New and reused recipes are both saved by this single call.
                    RecipeDAO.getInstance().createOrUpdate(recipe);
                }
            }

            if (this.data.getRecipeSections() != null && !this.data.getRecipeSections().isEmpty()) {
                for (RecipeSectionBean recipeSectionServerBean : this.data.getRecipeSections()) {
                    // Sections skip the label fallback, so an unknown server id creates a new
                    // section.
                    RecipeSection recipeSection = RecipeSectionDAO.getInstance().findByIdOnServer(recipeSectionServerBean.getIdOnServer());
                    if (recipeSection == null) {
                        recipeSection = recipeSectionServerBean.create();
                    } else {
                        recipeSection = recipeSectionServerBean.update(recipeSection);
                    }
                    RecipeSectionDAO.getInstance().createOrUpdate(recipeSection);
                }
            }

            if (this.data.getIngredients() != null && !this.data.getIngredients().isEmpty()) {
                for (IngredientBean ingredientServerBean : this.data.getIngredients()) {
                    // The ingredient's server id is unboxed to a long before the lookup, while the
                    // other lookups pass the value as it is.
                    Ingredient ingredient = IngredientDAO.getInstance().findByIdOnServer(ingredientServerBean.getIdOnServer().longValue());
                    if (ingredient == null) {
                        ingredient = ingredientServerBean.create();
                    } else {
                        ingredient = ingredientServerBean.update(ingredient);
                    }
                    IngredientDAO.getInstance().createOrUpdate(ingredient);
                }
            }
        }
    }
}
