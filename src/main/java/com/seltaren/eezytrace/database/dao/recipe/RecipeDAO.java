/*
 * Data access for Recipe rows, through one shared instance created on first use. It gives the
 * audited base class its column names and limits recipes to a section through the RecipeSection
 * link table.
 */
package com.seltaren.eezytrace.database.dao.recipe;

import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDataComponentDao;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.recipe.Recipe;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class RecipeDAO extends BaseAuditedDataComponentDao<Recipe> {

	
	private static RecipeDAO mDao = null;
	
	private RecipeDAO() {
		
	}
	
	public static RecipeDAO getInstance() {
		
		if( mDao == null) {
			mDao = new RecipeDAO();
		}
		
		return mDao;
	}

	@Override
	public List<Recipe> findPurgeable() throws DatabaseException {
		return null;
	}
	
	@Override
	protected Object getPurgeableId(Recipe purgeable) {
		return purgeable.getId();
	}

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
		// Unlike the sibling DAOs, this takes the barcode column name from the Recipe model
		// constant.
		return Recipe.BAR_CODE_COLUMN;
	}

	@Override
	protected String getEditedDateFieldName() {
		return "editedDate";
	}
	
	@Override
	protected boolean isLinkedSection() {
		// Recipe is linked to a section
		return true;
	}
	
	/**
	 * Adds id IN (recipe_id of the section's active RecipeSection rows) and returns 1, the number
	 * of clauses it pushed onto the where.
	 */
	@Override
	protected int addSectionCondition(Where<Recipe, Object> where,
			Section section) throws SQLException, DatabaseException {

		// Recipes linked to the section
		where.in("id", RecipeSectionDAO.getInstance().findBySectionQueryBuilder(section).selectColumns("recipe_id"));
		
		return 1;
	}


}
