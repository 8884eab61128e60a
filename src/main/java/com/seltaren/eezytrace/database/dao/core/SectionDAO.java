package com.seltaren.eezytrace.database.dao.core;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.database.dao.alerts.AlertSectionsDAO;
import com.seltaren.eezytrace.database.dao.element.ElementSectionDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoSectionDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordSectionDAO;
import com.seltaren.eezytrace.models.alerts.AlertParam;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.todo.Todo;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class SectionDAO extends BaseAuditedDao<Section> {

    private static SectionDAO mDao;

    public static SectionDAO getInstance(){
        if(mDao == null){
            mDao = new SectionDAO();
            try {
                mDao.getDao().setObjectCache(true);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mDao;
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
    public List<Section> findPurgeable() throws DatabaseException {
        return null;
    }

    @Override
    protected Object getPurgeableId(Section purgeable) {
        return null;
    }

    /**
     * addActiveCondition is the only condition set here, so every active section is returned.
     */
    public List<Section> findAllActive() throws DatabaseException {
        try {
            QueryBuilder<Section, Object> builder = getQueryBuilder();
            Where<Section, Object> where = builder.where();
            addActiveCondition(where, true);

            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search active Section.", sqle);
        }
    }

    public List<Section> findByTodoAndTodoSectionActive(Todo todo) throws DatabaseException {
        try {
            QueryBuilder<Section, Object> builder = getQueryBuilder();
            Where<Section, Object> where = builder.where();
            addActiveCondition(where, true);
            builder.join(TodoSectionDAO.getInstance().getQueryBuilderByTodo(todo));

            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search active Section.", sqle);
        }
    }

    /**
     * Uses a sub-select of distinct section_id from the alert-section rows for the parameter,
     * ANDed with active true. Unlike the other finders, it starts from getDao().queryBuilder()
     * instead of getQueryBuilder().
     */
    public List<Section> findByAlertParam(AlertParam alertParam) throws DatabaseException {
        try {
            QueryBuilder<Section, Object> builder = getDao().queryBuilder();
            Where<Section, Object> where = builder.where();
            where.in("id", AlertSectionsDAO.getInstance().getQueryBuilderByAlertParam(alertParam).distinct().selectColumns("section_id"));
            where.eq("active", true);
            where.and(2);

            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Section by AlertParam", sqle);
        }
    }

    public List<Section> findByTodoTypeRecord(Todo todo) throws DatabaseException {
        try {

            QueryBuilder<Section, Object> builder = getQueryBuilder();
            Where<Section, Object> where = builder.where();
            addActiveCondition(where, true);
            builder.join(TypeRecordSectionDAO.getInstance().getQueryBuilderByTodoTypeRecordElementList(todo));
            builder.join(TodoSectionDAO.getInstance().getQueryBuilderByTodo(todo));

            return builder.distinct().query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Section findByTypeRecordWithoutElementListAndTodo", sqle);
        }
    }

    public QueryBuilder<Section, Object> getQueryBuilderByElementAndTodo(Todo todo) throws DatabaseException {
        try {
            QueryBuilder<Section, Object> builder = getQueryBuilder();
            Where<Section, Object> where = builder.where();
            addActiveCondition(where, true);
            builder.join(TodoSectionDAO.getInstance().getQueryBuilderByTodo(todo));
            builder.join(ElementSectionDAO.getInstance().getQueryBuilderByElement(todo.getElement()));

            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Section by TodoSection and ElementSection.", sqle);
        }
    }
}
