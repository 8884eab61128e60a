package com.seltaren.eezytrace.database.dao.common;

import com.seltaren.eezytrace.database.dao.BaseDao;
import com.seltaren.eezytrace.models.common.TypeZone;

/**
 * DAO of the zone types, looked up by the ids of EnumZoneType.
 */
public class TypeZoneDAO extends BaseDao<TypeZone> {

    private static TypeZoneDAO mDao;

    private TypeZoneDAO() {
    }

    public static TypeZoneDAO getInstance() {
        if (mDao == null) {
            mDao = new TypeZoneDAO();
        }
        return mDao;
    }
}
