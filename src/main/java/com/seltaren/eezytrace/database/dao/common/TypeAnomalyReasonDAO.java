/*
 * Provides one shared DAO for TypeAnomalyReason rows.
 */
package com.seltaren.eezytrace.database.dao.common;

import com.seltaren.eezytrace.database.dao.BaseDao;
import com.seltaren.eezytrace.models.common.TypeAnomalyReason;

/**
 * DAO of the types of anomaly reasons.
 */
public class TypeAnomalyReasonDAO extends BaseDao<TypeAnomalyReason> {

    private static TypeAnomalyReasonDAO mDao;

    private TypeAnomalyReasonDAO() {
    }

    /**
     * The DAO is built on the first call and reused by every later call. The private constructor
     * leaves this method as the only way to get one.
     */
    public static TypeAnomalyReasonDAO getInstance() {
        if (mDao == null) {
            mDao = new TypeAnomalyReasonDAO();
        }
        return mDao;
    }
}
