/*
 * Reads the RecipeSection rows that link recipes to sections, through one shared instance created
 * on first use. findBySectionQueryBuilder returns an unrun builder of a section's active links,
 * which RecipeDAO narrows to recipe_id for use as a subquery. findRelation fetches the link
 * between one recipe and one section.
 */
package com.seltaren.eezytrace.database.dao.recipe;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDataDao;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.recipe.Recipe;
import com.seltaren.eezytrace.models.recipe.RecipeSection;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class RecipeSectionDAO extends BaseAuditedDataDao<RecipeSection> {

	
	private static RecipeSectionDAO mDao = null;
	
	private RecipeSectionDAO() {
		
	}
	
	public static RecipeSectionDAO getInstance() {
		
		if( mDao == null) {
			mDao = new RecipeSectionDAO();
		}
		
		return mDao;
	}

	@Override
	public List<RecipeSection> findPurgeable() throws DatabaseException {
		return null;
	}
	
	@Override
	protected Object getPurgeableId(RecipeSection purgeable) {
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
		return "barcode";
	}

	@Override
	protected String getEditedDateFieldName() {
		return "editedDate";
	}
	
	/**
	 * and(2) relies on addActiveCondition pushing exactly one clause, which it joins with the
	 * section clause. The builder is returned unrun so callers can choose which columns to select
	 * from it.
	 */
	public QueryBuilder<RecipeSection, Object> findBySectionQueryBuilder(Section section) throws DatabaseException {
        
        try {
            QueryBuilder<RecipeSection, Object> builder = getDao().queryBuilder();
            Where<RecipeSection, Object> where = builder.where();

            // Only active entities
            addActiveCondition(where, true);
            
            where.eq("section_id", section.getId());
            where.and(2);
            
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, 
            		"Error during search MealSection", sqle);
        }
        
    }
	
	/**
	 * Returns the first link row that matches both the section and the recipe, whether active or
	 * not, or null when the two are not linked. The no-argument and() joins the clause before it
	 * with the one after it.
	 */
	public RecipeSection findRelation(Recipe recipe, Section section) throws DatabaseException {
		try {
			QueryBuilder<RecipeSection, Object> dBuilder = getDao().queryBuilder();
			Where<RecipeSection, Object> where = dBuilder.where();
			where.eq("section_id", section.getId());
			where.and();
			where.eq("recipe_id", recipe.getId());
			return dBuilder.queryForFirst();
			
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH,
					"Error during to search if relation RecipeSection exists.", sqle);
		}
	}

}
