/*
 * Builds ORMLite queries over the TypeRecordProfile rows that link type records to profiles,
 * keeping only active links. TypeRecordDAO joins these builders into its own type-record queries.
 * getInstance lazily creates one shared instance, and SQLExceptions are wrapped in a
 * DatabaseException with the DATABASE_SEARCH code.
 */
package com.seltaren.eezytrace.database.dao.typeRecord;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.database.dao.core.ProfileDAO;
import com.seltaren.eezytrace.models.todo.Todo;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.models.typeRecord.TypeRecordProfile;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class TypeRecordProfileDAO extends BaseAuditedDao<TypeRecordProfile>{

    private static TypeRecordProfileDAO mDao = null;


    /**
     * Created on the first call, then the same instance is returned every time.
     */
    public static TypeRecordProfileDAO getInstance(){
        if(mDao == null){
            mDao = new TypeRecordProfileDAO();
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
    public List<TypeRecordProfile> findPurgeable() throws DatabaseException {
        return null;
    }

    @Override
    protected Object getPurgeableId(TypeRecordProfile purgeable) {
        return null;
    }

    public QueryBuilder<TypeRecordProfile, Object> getQueryBuilderByTodoProfile(Todo todo)throws DatabaseException {
        try{
            QueryBuilder<TypeRecordProfile, Object> builder = this.getQueryBuilder();
            Where<TypeRecordProfile, Object> where = builder.where();
            addActiveCondition(where,true);
            builder.join(ProfileDAO.getInstance().getQueryBuilderByTodo(todo));
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,"Error during search TypeRecordProfil active and join TodoProfile.",sqle);
        }
    }

    /**
     * Active links for one type record. Two clauses are pushed on the Where, so and(2) combines
     * them, and typeRecord must not be null.
     */
    public QueryBuilder<TypeRecordProfile, Object> getQueryBuilderByTypeRecord(TypeRecord typeRecord) throws DatabaseException{
        try{
            QueryBuilder<TypeRecordProfile, Object> builder = this.getQueryBuilder();
            Where<TypeRecordProfile, Object> where = builder.where();
            addActiveCondition(where,true);
            where.eq("type_record_id",typeRecord.getId());
            where.and(2);
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,"Error during search getQueryBuilderByTypeRecord active builder." ,sqle);
        }
    }
}
