/*
 * Reads IngredientUsed rows through one shared instance created on first use. It finds the most
 * recent use of an ingredient whose dlc is not earlier than the start of today, by joining on the
 * active-ingredient builders from IngredientDAO.
 */
package com.seltaren.eezytrace.database.dao.recipe;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseDataDao;
import com.seltaren.eezytrace.models.recipe.Ingredient;
import com.seltaren.eezytrace.models.recipe.IngredientUsed;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Calendar;

public class IngredientUsedDAO extends BaseDataDao<IngredientUsed> {

	
	private static IngredientUsedDAO mDao = null;
	
	private IngredientUsedDAO() {
		
	}
	
	public static IngredientUsedDAO getInstance() {
		
		if( mDao == null) {
			mDao = new IngredientUsedDAO();
		}
		
		return mDao;
	}
	
	/**
	 * Look for the last IngredientUsed of this ingredient
	 * */
	public IngredientUsed findLastIngredientWithId(Ingredient ingredient) throws DatabaseException {
        try {
            QueryBuilder<IngredientUsed, Object> qBuilder = getDao().queryBuilder();
            Where<IngredientUsed, Object> where = qBuilder.where();
            // DLC >= start of today
            Calendar calendar = Calendar.getInstance();
            // Zeroing the time fields sets the cutoff to local midnight. Example: a call at 14:35
            // keeps a dlc of today 00:00 or later and drops one of yesterday 23:59.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            where.ge("dlc", calendar.getTime());
            // Specific ingredient table
            if (ingredient.getMeals() != null) {
                // The join matches active ingredients that share this ingredient's meals, or else
                // its feedstock, rather than the ingredient's own id. When neither is set there is
                // no join, and any use qualifies.
                qBuilder.join(IngredientDAO.getInstance()
                		.findIngredientsBy(ingredient.getMeals()));
            } else if (ingredient.getFeedstock() != null) {
                qBuilder.join(IngredientDAO.getInstance()
                		.findIngredientsBy(ingredient.getFeedstock()));
            }
            
            // Descending created_at puts the newest use first; the result is null when nothing
            // matches.
            IngredientUsed ingredientUsed = qBuilder.orderBy("created_at", false).queryForFirst();
            
            return ingredientUsed;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, 
            		"Error during search ProductTrackings", sqle);
        }
	}
}
