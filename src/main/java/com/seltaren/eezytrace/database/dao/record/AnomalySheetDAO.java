package com.seltaren.eezytrace.database.dao.record;

import com.seltaren.eezytrace.database.dao.BaseDataDao;
import com.seltaren.eezytrace.models.record.AnomalySheet;

/**
 * DAO of the anomaly sheets of records; synchronized by uuid.
 */
public class AnomalySheetDAO extends BaseDataDao<AnomalySheet> {

    private static AnomalySheetDAO mDao;

    private AnomalySheetDAO() {
    }

    public static AnomalySheetDAO getInstance() {
        if (mDao == null) {
            mDao = new AnomalySheetDAO();
        }
        return mDao;
    }
}
