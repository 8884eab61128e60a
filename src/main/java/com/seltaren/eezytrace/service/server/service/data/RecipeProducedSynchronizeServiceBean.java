/*
 * Persists a produced recipe and its ingredient tree. create builds the RecipeProduced,
 * RecipeProducedDAO saves it, and TabletSynchroDataTabletDAO.isToSynchronized is called with the
 * bean's uuid. Then each IngredientUsed is saved, each one followed by its own IngredientUsedFile
 * entries before the next ingredient starts.
 */
package com.seltaren.eezytrace.service.server.service.data;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.intern.TabletSynchroDataTabletDAO;
import com.seltaren.eezytrace.database.dao.recipe.IngredientUsedDAO;
import com.seltaren.eezytrace.database.dao.recipe.IngredientUsedFileDAO;
import com.seltaren.eezytrace.database.dao.recipe.RecipeProducedDAO;
import com.seltaren.eezytrace.models.recipe.IngredientUsed;
import com.seltaren.eezytrace.models.recipe.IngredientUsedFile;
import com.seltaren.eezytrace.models.recipe.RecipeProduced;
import com.seltaren.eezytrace.service.server.bean.data.recipe.RecipeProducedBean;
import com.seltaren.eezytrace.service.server.service.AbstractSynchronizeServiceBean;

import java.util.Collection;

public class RecipeProducedSynchronizeServiceBean extends AbstractSynchronizeServiceBean<RecipeProducedBean> {

	public RecipeProducedSynchronizeServiceBean(RecipeProducedBean pData) {
		super(pData);
	}

	@Override
	protected void save() throws PlatformException {
		if (this.data != null) {
			RecipeProduced recipeProduced = data.create();

			RecipeProducedDAO.getInstance().saveSynchronized(recipeProduced);
			// Unlike the attendance and product tracking services, the uuid comes from the bean
			// rather than the created model. The call also runs before any ingredient is saved, so
			// an exception from an ingredient or file save arrives after it has already run.
			TabletSynchroDataTabletDAO.getInstance().isToSynchronized(data.getUuid(), true, null);

			Collection<IngredientUsed> ingredientsUsed = recipeProduced.getIngredientsUsed();
			// Null or empty ingredient lists, and likewise null or empty file lists inside the
			// loop, are skipped without error.
			if (ingredientsUsed != null && !ingredientsUsed.isEmpty()) {
				for (IngredientUsed tIngredient : ingredientsUsed) {
					IngredientUsedDAO.getInstance().saveSynchronized(tIngredient);
					Collection<IngredientUsedFile> responses = tIngredient.getIngredientsUsedFiles();
					if (responses != null && !responses.isEmpty()) {
						for (IngredientUsedFile response : responses) {
							IngredientUsedFileDAO.getInstance().saveSynchronized(response);
						}
					}
				}
			}
		}
	}
}
