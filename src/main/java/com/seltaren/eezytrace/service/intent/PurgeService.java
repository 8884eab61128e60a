/*
 * Deletes old local data in two phases whenever the base intent service calls purge. First,
 * records are removed in batches, with the running total kept only for the debug log. Second, each
 * DAO's own purge runs in a fixed sequence. A failure in the record phase is rethrown as the
 * library's PlatformException, which purge declares, so the DAO phase is skipped entirely.
 */
package com.seltaren.eezytrace.service.intent;

import android.content.Intent;

import com.seltaren.eezyandroidlib.service.intent.AbstractPurgeService;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.database.dao.alert.AlertDAO;
import com.seltaren.eezytrace.database.dao.alert.TabletAlertDAO;
import com.seltaren.eezytrace.database.dao.anomalyReason.AnomalyReasonDAO;
import com.seltaren.eezytrace.database.dao.common.ActionCorrectiveDAO;
import com.seltaren.eezytrace.database.dao.common.ProcessusDAO;
import com.seltaren.eezytrace.database.dao.core.IconDAO;
import com.seltaren.eezytrace.database.dao.core.UserDAO;
import com.seltaren.eezytrace.database.dao.ctrlElement.ControlElementDAO;
import com.seltaren.eezytrace.database.dao.element.ElementDAO;
import com.seltaren.eezytrace.database.dao.feedstock.FeedstockDAO;
import com.seltaren.eezytrace.database.dao.ged.NodeDAO;
import com.seltaren.eezytrace.database.dao.ged.NodeSectionDAO;
import com.seltaren.eezytrace.database.dao.meals.MealsDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.database.dao.residual.ResidualDAO;
import com.seltaren.eezytrace.database.dao.supplier.SupplierDAO;
import com.seltaren.eezytrace.database.dao.thing.ThingDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeActionDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeControlDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.database.dao.zone.SurfaceDAO;
import com.seltaren.eezytrace.database.dao.zone.ZoneDAO;
import com.seltaren.eezytrace.log.Logger;

/**
 * Started after each synchronization: removes the records that the server holds and that are
 * older than purgeRecordMaxAge seconds, then what each DAO finds purgeable (inactive and no
 * longer used), what refers to others first.
 */
public class PurgeService extends AbstractPurgeService {

    private static final Logger mLogger = Logger.getLogger(PurgeService.class);

    @Override
    public void purge(Intent intent) throws com.seltaren.eezyandroidlib.exception.PlatformException {
        // Both limits come from integer resources. batchSize goes to each purgeRecords call.
        // maxAge goes to both purgeRecords and countRecordsToPurge, so the deleting call and the
        // counting call judge eligibility by the same age.
        int batchSize = getResources().getInteger(R.integer.purgeRecordBatchSize);
        int maxAge = getResources().getInteger(R.integer.purgeRecordMaxAge);
        try {
            // nbRecords is a long summing every batch. It only feeds the debug line after the
            // loop.
            long nbRecords = 0;
            long nbDeleted;
            // The loop ends when a batch deletes nothing or when nothing purgeable is left. The
            // first test stops it even if the count keeps reporting rows that purgeRecords does
            // not remove. Example: 250 eligible rows and a batch size of 100, if each call removes
            // up to the batch size, give calls removing 100, 100 and 50, then a count of 0 and a
            // logged total of 250.
            do {
                nbDeleted = RecordDAO.getInstance().purgeRecords(batchSize, maxAge);
                nbRecords += nbDeleted;
            } while (nbDeleted > 0 && RecordDAO.getInstance().countRecordsToPurge(maxAge) > 0);
            mLogger.debug("Records purged : " + nbRecords);
        } catch (com.seltaren.eezytrace.common.exception.PlatformException e) {
            // The application's exception is wrapped in the library type with error code 76,
            // keeping the original as the cause.
            throw new com.seltaren.eezyandroidlib.exception.PlatformException(76, "Error during purge records", e);
        }

        // The DAO purges run only once the record phase has finished without throwing. Keep this
        // sequence: each DAO checks for rows still in use after the DAOs above it have already
        // removed theirs.
        TabletAlertDAO.getInstance().purge();
        AlertDAO.getInstance().purge();
        TypeControlDAO.getInstance().purge();
        TypeActionDAO.getInstance().purge();
        TypeRecordDAO.getInstance().purge();
        ProcessusDAO.getInstance().purge();
        IconDAO.getInstance().purge();
        NodeSectionDAO.getInstance().purge();
        NodeDAO.getInstance().purge();
        SurfaceDAO.getInstance().purge();
        ZoneDAO.getInstance().purge();
        ElementDAO.getInstance().purge();
        ControlElementDAO.getInstance().purge();
        FeedstockDAO.getInstance().purge();
        MealsDAO.getInstance().purge();
        ResidualDAO.getInstance().purge();
        ThingDAO.getInstance().purge();
        SupplierDAO.getInstance().purge();
        AnomalyReasonDAO.getInstance().purge();
        ActionCorrectiveDAO.getInstance().purge();
        // Users are purged last, after every other DAO above has run.
        UserDAO.getInstance().purge();
    }
}
