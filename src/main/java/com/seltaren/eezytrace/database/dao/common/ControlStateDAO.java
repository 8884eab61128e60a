package com.seltaren.eezytrace.database.dao.common;

import com.seltaren.eezytrace.database.dao.BaseDao;
import com.seltaren.eezytrace.models.common.ControlState;

/**
 * DAO of the control states, looked up by the ids of EnumControlState.
 */
public class ControlStateDAO extends BaseDao<ControlState> {

    private static ControlStateDAO mDao;

    private ControlStateDAO() {
    }

    public static ControlStateDAO getInstance() {
        if (mDao == null) {
            mDao = new ControlStateDAO();
        }
        return mDao;
    }
}
