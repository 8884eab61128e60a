package com.seltaren.eezytrace.database.dao.common;

import android.database.sqlite.SQLiteException;

import com.seltaren.eezytrace.common.enums.EnumFrequence;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.QueryCondition;
import com.seltaren.eezytrace.database.dao.BaseAuditedDataComponentDao;
import com.seltaren.eezytrace.database.dao.todo.TodoDAO;
import com.seltaren.eezytrace.models.common.Frequence;
import com.seltaren.eezytrace.models.todo.Todo;
import com.google.common.collect.Lists;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class FrequenceDAO extends BaseAuditedDataComponentDao<Frequence> {

	private static FrequenceDAO mDao = null;
	
	private FrequenceDAO() {
		
	}

	/**
	 * The cache is turned on once, when the instance is created; if that fails, the stack trace is
	 * printed and the instance is still returned, without the cache.
	 */
	public static FrequenceDAO getInstance() {
		if (mDao == null) {
			mDao = new FrequenceDAO();
			try {
				mDao.getDao().setObjectCache(true);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return mDao;
	}
	
	
	@Override
	protected boolean isFilterable() {
		return true;
	}
	
	
	@Override
	protected String getOrberByFieldName() {
		return null;
	}

	@Override
	protected String getLabelFieldName() {
		return "label";
	}

	@Override
	protected String getCodeClientFieldName() {
		return "code_client";
	}

	@Override
	protected String getEditedDateFieldName() {
		return "editedDate";
	}
	
	
	/**
	 * Counts the active frequencies flagged as main; and(2) assumes that addActiveCondition adds
	 * exactly one clause here.
	 */
	public long countMain() throws DatabaseException {
		try {
			QueryBuilder<Frequence, Object> builder = getDao().queryBuilder();

			Where where = builder.where();
			where.eq("main", true);
			addActiveCondition(where, true);
			where.and(2);

			return builder.countOf();
		} catch (SQLException | SQLiteException e) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search frequence main", e);
		}
	}


	/**
	 * Returns at most the first three active main frequencies, sorted by position ascending.
	 */
	public List<Frequence> findByMainAndLimit3() throws DatabaseException {
		try {
			QueryBuilder<Frequence, Object> builder = getDao().queryBuilder();

			builder.limit(3L);

			Where<Frequence, Object> where = builder.where();
			where.eq("main", true);
			addActiveCondition(where, true);
			where.and(2);

			builder.orderBy("position",true);

			return builder.query();
		} catch (SQLException | SQLiteException e) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search frequence main", e);
		}
	}


    /**
     * Returns a builder that has not been run, so callers can add joins or ordering before they
     * execute it.
     */
    public QueryBuilder<Frequence, Object> getQueryBuilderActiveAndKnownByTablet() throws DatabaseException {

        try {
            QueryBuilder<Frequence, Object> builder = getDao().queryBuilder();

            Where<Frequence, Object> where = builder.where();

            // The running clause count starts with whatever the active helper added.
            int numberOfConditions = addActiveCondition(where, true);

            // Restrict to known frequences only.
            EnumFrequence[] values = EnumFrequence.values();
            // Each enum constant adds one code equality. With four constants, or(4) folds the four
            // into a single clause; with one constant, that equality stands alone.
            for (EnumFrequence value : values) {
                where.eq("code", value.name());
            }
            if (values.length > 1) {
                where.or(values.length);
            }
            // However many codes there are, the combined code clause counts as one, or as none if
            // the enum is empty.
            if (values.length > 0) {
                numberOfConditions += 1;
            }

            // and() is applied only when at least two clauses are pending; a single clause already
            // forms the complete filter.
            if (numberOfConditions > 1) {
                where.and(numberOfConditions);
            }

            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search getQueryBuilderActiveAndKnownByTablet : " + getEntityClass(), sqle);
        }
    }

	
	public List<Frequence> findAllWithTodoSurfaceOffsetLimit(Frequence bean, QueryCondition conditions) throws DatabaseException {
		try {
			QueryBuilder<Frequence, Object> builder = getDao().queryBuilder();
			
			Where where = builder.where();

			// The active clause and the caller's conditions are counted together, so that they
			// form one AND group.
			int likeConditions = addActiveCondition(where, true);

			likeConditions += addAndConditions(where, conditions);
            
			if (likeConditions > 1) {
				where.and(likeConditions);
			}

            // The given bean is then passed to addBeanToResult on the same where.
            addBeanToResult(where, Lists.newArrayList(bean));

            QueryBuilder<Todo, Object> todoBuilder = TodoDAO.getInstance().getQueryBuilderTypeSurfaceByFrequence(null);
            todoBuilder = todoBuilder.selectColumns("frequence_id");

            builder.join(todoBuilder);
			
			// Offset and limit apply only when conditions are given; null conditions return every
			// match.
			if (conditions != null) {
				setOffsetLimit(builder, conditions.getOffset(), conditions.getLimit());
			}
			
			getOrderBy(builder, null);
			
			return builder.distinct().query();
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH,
					"Error during search bean : " + getEntityClass(), sqle);
		}
	}


	public long countAll(Frequence bean) throws DatabaseException {
		try {
			QueryBuilder<Frequence, Object> builder = getDao().queryBuilder();

            if (bean != null) {
                Where<Frequence, Object> where = builder.where();
                addBeanToResult(where, Lists.newArrayList(bean));
            }

			QueryBuilder<Todo, Object> todoBuilder = TodoDAO.getInstance().getQueryBuilderTypeSurfaceByFrequence(null);
            todoBuilder = todoBuilder.selectColumns("frequence_id");
            builder.join(todoBuilder);


			return builder.countOf();
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH,
					"Error during search bean : " + getEntityClass(), sqle);
		}
	}


	@Override
	public List<Frequence> findPurgeable() throws DatabaseException {
		return null;
	}


	@Override
	protected Object getPurgeableId(Frequence purgeable) {
		return null;
	}


	/**
	 * Builds on getQueryBuilder from the base class and returns it unexecuted, restricted to
	 * active rows plus the caller's conditions and marked distinct.
	 */
	public QueryBuilder<Frequence, Object> getQueryBuilderActiveAndWithConditions(QueryCondition conditions) throws DatabaseException {
		try {
			QueryBuilder<Frequence, Object> builder = getQueryBuilder();

			Where<Frequence, Object> where = builder.where();

			// Restrict to active
			int numberOfConditions = addActiveCondition(where, true);

			// Restrict with conditions
			numberOfConditions += addAndConditions(where, conditions);

			// With only the active clause present, no and() is needed.
			if (numberOfConditions > 1) {
				where.and(numberOfConditions);
			}

			builder.distinct();

			return builder;
		} catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search only frequences with conditions.", sqle);
        }
    }
}
