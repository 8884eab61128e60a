/*
 * Data access for Ingredient rows, through one shared instance created on first use. The overrides
 * give the audited base class the column names it uses for ordering, label, client code, barcode
 * and edit-date lookups. Each finder selects only active ingredients of one recipe, meals or
 * feedstock. The recipe finder runs its query, while the meals and feedstock finders return the
 * builder unrun so that IngredientUsedDAO can join on it.
 */
package com.seltaren.eezytrace.database.dao.recipe;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDataComponentDao;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.feedstock.Feedstock;
import com.seltaren.eezytrace.models.meals.Meals;
import com.seltaren.eezytrace.models.recipe.Ingredient;
import com.seltaren.eezytrace.models.recipe.Recipe;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class IngredientDAO extends BaseAuditedDataComponentDao<Ingredient> {

	
	private static IngredientDAO mDao = null;
	
	private IngredientDAO() {
		
	}
	
	public static IngredientDAO getInstance() {
		
		if( mDao == null) {
			mDao = new IngredientDAO();
		}
		
		return mDao;
	}


	@Override
	public List<Ingredient> findPurgeable() throws DatabaseException {
		return null;
	}

	/**
	 * Identifies a row to purge by its primary id.
	 */
	@Override
	protected Object getPurgeableId(Ingredient purgeable) {
		return purgeable.getId();
	}

	/**
	 * Ingredients are ordered by label, the same column that label lookups use.
	 */
	@Override
	protected String getOrberByFieldName() {
		return "label";
	}

	@Override
	protected String getLabelFieldName() {
		return "label";
	}

	@Override
	protected String getCodeClientFieldName() {
		return "codeClient";
	}

	@Override
	protected String getBarcodeFieldName() {
		return "barcode";
	}

	@Override
	protected String getEditedDateFieldName() {
		return "editedDate";
	}
	
	/**
	 * Runs the query and returns the active ingredients of the recipe, or an empty list when there
	 * are none. and(2) joins the recipe clause and the active clause.
	 */
	public List<? extends AbstractAuditedDataComponentEntity> findIngredientsByRecipe(Recipe recipe) throws DatabaseException {
		 
        try {
            QueryBuilder<Ingredient, Object> builder = getDao().queryBuilder();
            Where<Ingredient, Object> where = builder.where();
			
			// Add condition for active = true
            where.eq("recipe_id", recipe.getId());
            where.eq("active", true);
            where.and(2);
            
            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search ingredients of recipe", sqle);
        }
	}
	
    /**
     * Returns an unrun builder for the active ingredients of the meals, so a caller can join on it
     * or add clauses before querying.
     */
    public QueryBuilder<Ingredient, Object> findIngredientsBy(Meals meals) throws DatabaseException {
		 
        try {
        	QueryBuilder<Ingredient, Object> builder = getDao().queryBuilder();
            Where<Ingredient, Object> where = builder.where();
			
			// Add condition for active = true
            where.eq("meals_id", meals.getId());
            where.eq("active", true);
            where.and(2);
            
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search ingredients of recipe", sqle);
        }
	}
    
    /**
     * Works like the meals variant but is keyed on feedstock_id; the two overloads differ only in
     * the column they compare.
     */
    public QueryBuilder<Ingredient, Object> findIngredientsBy(Feedstock feedstock) throws DatabaseException {
		 
        try {
            QueryBuilder<Ingredient, Object> builder = getDao().queryBuilder();
            Where<Ingredient, Object> where = builder.where();
			
			// Add condition for active = true
            where.eq("feedstock_id", feedstock.getId());
            where.eq("active", true);
            where.and(2);
            
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search ingredients of recipe", sqle);
        }
	}

	
}
