package com.seltaren.eezytrace.database.dao.common;

import com.seltaren.eezytrace.database.dao.BaseDao;
import com.seltaren.eezytrace.models.common.TypeResponse;

/**
 * DAO of the types of control responses, looked up by the ids of TypeResponse.EnumTypeResponse.
 */
public class TypeResponseDAO extends BaseDao<TypeResponse> {

    private static TypeResponseDAO mDao;

    private TypeResponseDAO() {
    }

    public static TypeResponseDAO getInstance() {
        if (mDao == null) {
            mDao = new TypeResponseDAO();
        }
        return mDao;
    }
}
