package com.seltaren.eezytrace.app.helper;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.DatabaseManager;
import com.seltaren.eezytrace.database.dao.anomalyReason.AnomalyReasonDAO;
import com.seltaren.eezytrace.database.dao.record.AnomalySheetDAO;
import com.seltaren.eezytrace.database.dao.record.AnomalySheetReasonDAO;
import com.seltaren.eezytrace.models.anomalyReason.AnomalyReason;
import com.seltaren.eezytrace.models.record.AnomalySheet;
import com.seltaren.eezytrace.models.record.AnomalySheetReason;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Anomaly sheet helper.
 *
 */
public final class AnomalySheetHelper {

    /**
     * Creates or updates an anomaly sheet.<br/>
     * <br/>
     * Associated anomaly reason are also created or updated and associated with the anomaly sheet.
     *
     * @param anomalySheet the anomaly sheet to create or update
     * @return the created or updated anomaly sheet
     * @throws DatabaseException the database exception
     */
    public static AnomalySheet createOrUpdateInTransaction(final AnomalySheet anomalySheet) throws DatabaseException {
        // Get the connection source
        ConnectionSource connSource = DatabaseManager.getInstance().getHelper().getConnectionSource();

        // Create a transaction
        try {
            // The sheet and all link inserts and deletes commit or roll back together. An
            // SQLException is rethrown as DatabaseException code 22.
            return TransactionManager.callInTransaction(connSource, new Callable<AnomalySheet>() {
                @Override
                public AnomalySheet call() throws Exception {
                    return createOrUpdate(anomalySheet);
                }
            });
        } catch (SQLException e) {
            throw new DatabaseException(CodeException.DATABASE_CREATE_OR_UPDATE, "Error during creation or update anomaly sheet", e);
        }
    }

    /**
     * Creates or updates an anomaly sheet.<br/>
     * <br/>
     * Associated anomaly reason are also created or updated and associated with the anomaly sheet.
     *
     * @param anomalySheet the anomaly sheet to create or update
     * @return the created or updated anomaly sheet
     * @throws DatabaseException the database exception
     */
    public static AnomalySheet createOrUpdate(final AnomalySheet anomalySheet) throws DatabaseException {
        // Creates or updates anomaly sheet
        AnomalySheetDAO.getInstance().createOrUpdate(anomalySheet);

        // Loads the reasons already linked to the anomaly sheet
        List<AnomalyReason> datas = AnomalyReasonDAO.getInstance().getReasons(anomalySheet);
        // A null or empty list here leaves every stored link in datas, so all of them are deleted
        // below.
        List<AnomalyReason> reasons = anomalySheet.getReasons();

        // Managed reasons links
        if (reasons != null && !reasons.isEmpty()) {
            // Syncs the link rows. For example, with stored {A, B} and sheet {B, C}, a link for C
            // is created and the link for A is deleted. The match relies on AnomalyReason
            // equality.
            for (AnomalyReason reason : reasons) {
                if (!datas.contains(reason)) {
                    AnomalySheetReasonDAO.getInstance().createOrUpdate(new AnomalySheetReason(anomalySheet, reason));
                } else {
                    // Removing matched reasons leaves only the stale links in datas.
                    datas.remove(reason);
                }
            }
        }
        //remove anomaly sheet reason that is not in anomalySheet.getReasons()
        if (datas != null && !datas.isEmpty()) {
            for (AnomalyReason cuReason : datas) {
                Map<String, Object> aMap = new HashMap<>();
                aMap.put("anomaly_reason_id", cuReason);
                aMap.put("anomaly_sheet_id", anomalySheet);
                // The map keys are column names. Only the first matching row is deleted, so
                // duplicate links for the same pair leave the extras in place.
                List<AnomalySheetReason> sheetReasons = AnomalySheetReasonDAO.getInstance().findByFieldValues(aMap);

                if (sheetReasons != null && !sheetReasons.isEmpty()) {
                    AnomalySheetReasonDAO.getInstance().delete(sheetReasons.get(0));
                }
            }
        }

        return anomalySheet;

    }
}
