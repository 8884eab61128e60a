package com.seltaren.eezytrace.database.dao.common;

import com.seltaren.eezytrace.database.dao.BaseDao;
import com.seltaren.eezytrace.models.common.RecordState;

/**
 * DAO of the record states, looked up by the ids of EnumRecordState.
 */
public class RecordStateDAO extends BaseDao<RecordState> {

    private static RecordStateDAO mDao;

    private RecordStateDAO() {
    }

    public static RecordStateDAO getInstance() {
        if (mDao == null) {
            mDao = new RecordStateDAO();
        }
        return mDao;
    }
}
