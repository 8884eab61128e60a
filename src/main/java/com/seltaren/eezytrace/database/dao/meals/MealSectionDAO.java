/*
 * Builds queries over the link rows that tie Meals to Sections, both as subqueries for other DAOs
 * and as direct lookups of one link. One shared instance is handed out by getInstance. Each method
 * gets a fresh ORMLite query builder from the underlying Dao and wraps any SQLException in a
 * DatabaseException with a search error code.
 */
package com.seltaren.eezytrace.database.dao.meals;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDataDao;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.meals.MealSection;
import com.seltaren.eezytrace.models.meals.Meals;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class MealSectionDAO extends BaseAuditedDataDao<MealSection> {
	/**
	 * Created lazily by getInstance and then reused for every later call.
	 */
	private static MealSectionDAO mDao;

	public static MealSectionDAO getInstance() {
		if(mDao == null) {
			mDao = new MealSectionDAO();
		}
		return mDao;
	}

	public QueryBuilder<MealSection, Object>  findBySectionQueryBuilder(Section section) throws DatabaseException {
		try {
			QueryBuilder<MealSection, Object> builder = getDao().queryBuilder();
			Where<MealSection, Object> where = builder.where();
			// and(2) pops the two most recent clauses off the Where stack and joins them with AND,
			// so the section test is combined with the clause pushed just before it. The builder
			// is returned unexecuted so callers can narrow its columns and embed it, as MealsDAO
			// does with meals_id.
			addActiveCondition(where, true);
			where.eq("section_id", section.getId());
			where.and(2);

			return builder;
		} catch(SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search MealSection", sqle);
        }
	}

	/**
	 * Find the relation between a Section and a Meals
	 *
	 * @param meals a Meals object
	 * @param section a Section object
	 * @return a MealSection object could be null if nothing was found
	 * @throws DatabaseException
	 */
	public MealSection findRelation(Meals meals, Section section) throws DatabaseException {
		try {
			QueryBuilder<MealSection, Object> dBuilder = getDao().queryBuilder();
			Where<MealSection, Object> where = dBuilder.where();
			where.eq("section_id", section.getId());
			where.and();
			where.eq("meals_id", meals.getId());
			// Returns the first link row whose section_id and meals_id both match, or null when
			// the pair has no link.
			return dBuilder.queryForFirst();
		} catch(SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during to search if relation MealSection exists.", sqle);
		}
	}

	@Override
	protected Object getPurgeableId(MealSection purgeable) {
		return null;
	}

	@Override
	public List<MealSection> findPurgeable() throws DatabaseException {
		return null;
	}

	@Override
	protected String getLabelFieldName() {
		return null;
	}

	@Override
	protected String getOrberByFieldName() {
		return null;
	}
}
