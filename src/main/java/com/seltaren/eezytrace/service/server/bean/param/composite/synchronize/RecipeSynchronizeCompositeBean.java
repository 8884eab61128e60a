/*
 * Turns a Recipe into a synchronization payload. After the inherited fill, it creates a RecipeBean
 * from the recipe and one filled RecipeSectionBean per recipe section. The section beans are kept
 * in the order the recipe returns them.
 */
package com.seltaren.eezytrace.service.server.bean.param.composite.synchronize;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.recipe.Recipe;
import com.seltaren.eezytrace.models.recipe.RecipeSection;
import com.seltaren.eezytrace.service.server.bean.param.bean.recipe.RecipeBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.recipe.RecipeSectionBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.AbstractCompositeBean;

import java.util.ArrayList;
import java.util.List;

public class RecipeSynchronizeCompositeBean extends AbstractCompositeBean<Recipe> {

    private RecipeBean recipe;

    /**
     * Filled only by appending. A recipe whose sections are null or empty leaves it empty. The
     * getter returns this instance, not a copy.
     */
    private List<RecipeSectionBean> recipeSections = new ArrayList<RecipeSectionBean>();


    @Override
    public void fill(Recipe data) throws PlatformException {
        super.fill(data);

        recipe = new RecipeBean();
        recipe.fill(data);

        //RECIPE SECTIONS
        if(data.getRecipeSections() != null && !data.getRecipeSections().isEmpty()) {
            // The null and empty checks above guard this loop, so it never iterates a null
            // collection.
            for (RecipeSection recipeSection : data.getRecipeSections()) {
                RecipeSectionBean recipeSectionBean = new RecipeSectionBean();
                recipeSectionBean.fill(recipeSection);
                recipeSections.add(recipeSectionBean);
            }
        }
    }

    public RecipeBean getRecipe() {
        return recipe;
    }

    public void setRecipe(RecipeBean recipe) {
        this.recipe = recipe;
    }

    public List<RecipeSectionBean> getRecipeSections() {
        return recipeSections;
    }

    public void setRecipeSections(List<RecipeSectionBean> recipeSections) {
        this.recipeSections = recipeSections;
    }
}
