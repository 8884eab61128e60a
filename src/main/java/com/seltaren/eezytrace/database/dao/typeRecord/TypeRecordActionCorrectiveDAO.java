/*
 * Gives the single shared data-access object for TypeRecordActionCorrectives within the audited
 * DAO base. Its query builder is ORMLite's plain builder, and it reports no purgeable rows, ids,
 * ordering or label column.
 */
package com.seltaren.eezytrace.database.dao.typeRecord;

import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.typeRecord.TypeRecordActionCorrectives;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class TypeRecordActionCorrectiveDAO extends BaseAuditedDao<TypeRecordActionCorrectives> {
    private static TypeRecordActionCorrectiveDAO mDao;
    private TypeRecordActionCorrectiveDAO(){

    }

    /**
     * Creates the instance on the first call and returns it afterwards.
     */
    public static TypeRecordActionCorrectiveDAO getInstance(){
        if(mDao == null){
            mDao = new TypeRecordActionCorrectiveDAO();
        }

        return  mDao;
    }

    /**
     * Returns a fresh builder taken straight from the ORMLite DAO.
     */
    @Override
    public QueryBuilder<TypeRecordActionCorrectives, Object> getQueryBuilder() {
        return getDao().queryBuilder();
    }

    /**
     * Returns null instead of a list, so a caller iterating the result must check for null first.
     */
    @Override
    public List<TypeRecordActionCorrectives> findPurgeable() throws DatabaseException {
        return null;
    }

    /**
     * Returns null, so no purge key is available for these records.
     */
    @Override
    public Object getPurgeableId(TypeRecordActionCorrectives purgeable) {
        return null;
    }

    @Override
    protected String getOrberByFieldName() {
        return null;
    }

    @Override
    protected String getLabelFieldName() {
        return null;
    }
}
