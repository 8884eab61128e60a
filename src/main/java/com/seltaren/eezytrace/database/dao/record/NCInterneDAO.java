package com.seltaren.eezytrace.database.dao.record;

import com.seltaren.eezytrace.database.dao.BaseDataDao;
import com.seltaren.eezytrace.models.record.NCInterne;

/**
 * DAO of the internal non-conformities of records; synchronized by uuid.
 */
public class NCInterneDAO extends BaseDataDao<NCInterne> {

    private static NCInterneDAO mDao;

    private NCInterneDAO() {
    }

    public static NCInterneDAO getInstance() {
        if (mDao == null) {
            mDao = new NCInterneDAO();
        }
        return mDao;
    }
}
