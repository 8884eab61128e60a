package com.seltaren.eezytrace.database.dao.typeRecord;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.todo.Todo;
import com.seltaren.eezytrace.models.typeRecord.TypeRecordSections;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class TypeRecordSectionDAO extends BaseAuditedDao<TypeRecordSections>{

    private static TypeRecordSectionDAO mDao = null;


    /**
     * Created on the first call, then the same instance is returned every time.
     */
    public static TypeRecordSectionDAO getInstance(){
        if(mDao == null){
            mDao = new TypeRecordSectionDAO();
        }
        return mDao;
    }

    @Override
    protected String getOrberByFieldName() {
        return null;
    }

    @Override
    protected String getLabelFieldName() {
        return null;
    }

    @Override
    public List<TypeRecordSections> findPurgeable() throws DatabaseException {
        return null;
    }

    @Override
    protected Object getPurgeableId(TypeRecordSections purgeable) {
        return null;
    }

    /**
     * Active links whose section_id equals the section's id. The two pushed clauses are combined
     * with and(2), and section must not be null.
     */
    public QueryBuilder<TypeRecordSections, Object> getQueryBuilderBySection(Section section) throws DatabaseException {
        try{
            QueryBuilder<TypeRecordSections, Object> builder = this.getQueryBuilder();
            Where<TypeRecordSections, Object> where = builder.where();
            addActiveCondition(where,true);
            where.eq("section_id",section.getId());
            where.and(2);
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,"Error during search TypeRecordSection by section",sqle);
        }
    }

    public QueryBuilder<TypeRecordSections, Object> getQueryBuilderByTodoTypeRecordElementList(Todo todo)throws DatabaseException {
        try{
            QueryBuilder<TypeRecordSections, Object> builder = this.getQueryBuilder();
            Where<TypeRecordSections, Object> where = builder.where();
            addActiveCondition(where,true);
            builder.join(TypeRecordDAO.getInstance().getQueryBuilderByTodoTypeRecordElementList(todo));
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,"Error during search TypeRecordSection by section",sqle);
        }
    }

    public List<TypeRecordSections> findByElementAndTodo(Todo todo)throws DatabaseException {
        try{
            QueryBuilder<TypeRecordSections, Object> builder = this.getQueryBuilder();
            Where<TypeRecordSections, Object> where = builder.where();
            addActiveCondition(where,true);
            builder.join(SectionDAO.getInstance().getQueryBuilderByElementAndTodo(todo));
            builder.join(TypeRecordDAO.getInstance().getQueryBuilderByTodoElementAndTodo(todo));
            // distinct collapses the repeated link rows that the two joins can produce.
            return builder.distinct().query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,"Error during search TypeRecordSection by section",sqle);
        }
    }


}
