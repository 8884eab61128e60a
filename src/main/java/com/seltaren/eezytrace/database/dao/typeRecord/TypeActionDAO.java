/*
 * Gives the single shared data-access object for TypeAction records within the audited DAO base,
 * which asks it for purgeable rows and their ids. Inactive type actions are the purgeable ones,
 * and no ordering or label column is named.
 */
package com.seltaren.eezytrace.database.dao.typeRecord;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.typeRecord.TypeAction;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class TypeActionDAO extends BaseAuditedDao<TypeAction> {
    private static TypeActionDAO mDao;
    private TypeActionDAO(){

    }

    /**
     * Creates the instance on the first call and returns it afterwards.
     */
    public static TypeActionDAO getInstance(){
        if(mDao == null){
            mDao = new TypeActionDAO();
        }

        return  mDao;
    }

    /**
     * Purgeable type actions are all rows with active false. A failure is rethrown as a
     * DatabaseException with the search code.
     */
    @Override
    public List<TypeAction> findPurgeable() throws DatabaseException {
        List<TypeAction> typeActions;

        try{
            QueryBuilder<TypeAction, Object> builder = getDao().queryBuilder();
            Where<TypeAction, Object> where = builder.where();
            where.eq("active", false);

            typeActions = builder.query();
        }catch (SQLException sqle){
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search purgeable type actions", sqle);
        }

        return typeActions;
    }

    /**
     * Uses the record's own id as the key the base class purges by.
     */
    @Override
    protected Object getPurgeableId(TypeAction purgeable) {
        return purgeable.getId();
    }

    /**
     * Returns null for both the ordering and the label column, so neither is named for this type.
     */
    @Override
    protected String getOrberByFieldName() {
        return null;
    }

    @Override
    protected String getLabelFieldName() {
        return null;
    }
}
