/*
 * Pushes data waiting on the tablet to the server, one entity type after another, and then starts
 * the upload, purge and error-sending services. onHandleIntent runs the whole pass on the
 * IntentService worker thread: it checks connectivity and a service-wide backoff entry, reads
 * batch sizes and error limits from integer resources, calls each synchronizeX method in a fixed
 * order and ORs their results. Each synchronizeX method fetches batches of pending rows from its
 * DAO, skips rows whose own backoff entry is not ready, fills a bean, sends it through the
 * IService and saves the returned bean in a transaction. On failure it records a per-row backoff
 * and counts toward an error limit. The backOffKey field is set at the start of each intent and
 * read by those methods when a global error makes them stop the service, and analyzeSynchroParam
 * then removes SynchroParam entries whose entity now has a server id.
 */
package com.seltaren.eezytrace.service.intent;

import android.app.IntentService;
import android.content.Intent;
import android.os.ResultReceiver;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.alert.TabletAlertDAO;
import com.seltaren.eezytrace.database.dao.alerts.AlertEventDAO;
import com.seltaren.eezytrace.database.dao.alerts.AlertEventUserDAO;
import com.seltaren.eezytrace.database.dao.alerts.AlertStatusDAO;
import com.seltaren.eezytrace.database.dao.attendance.AttendanceDAO;
import com.seltaren.eezytrace.database.dao.core.TabletDAO;
import com.seltaren.eezytrace.database.dao.ctrlElement.ControlElementDAO;
import com.seltaren.eezytrace.database.dao.element.ElementDAO;
import com.seltaren.eezytrace.database.dao.feedstock.FeedstockDAO;
import com.seltaren.eezytrace.database.dao.intern.SynchroParamDAO;
import com.seltaren.eezytrace.database.dao.meals.MealsDAO;
import com.seltaren.eezytrace.database.dao.productTracking.ProductTrackingDAO;
import com.seltaren.eezytrace.database.dao.recipe.RecipeProducedDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.database.dao.residual.ResidualDAO;
import com.seltaren.eezytrace.database.dao.supplier.SupplierDAO;
import com.seltaren.eezytrace.database.dao.thing.ThingDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoEventDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoStatusDAO;
import com.seltaren.eezytrace.database.dao.zone.ZoneDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.alert.TabletAlert;
import com.seltaren.eezytrace.models.alerts.AlertEvent;
import com.seltaren.eezytrace.models.alerts.AlertEventUser;
import com.seltaren.eezytrace.models.alerts.AlertStatus;
import com.seltaren.eezytrace.models.attendance.Attendance;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.ctrlElement.ControlElement;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.feedstock.Feedstock;
import com.seltaren.eezytrace.models.intern.SynchroParam;
import com.seltaren.eezytrace.models.meals.Meals;
import com.seltaren.eezytrace.models.productTracking.ProductTracking;
import com.seltaren.eezytrace.models.recipe.RecipeProduced;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.residual.Residual;
import com.seltaren.eezytrace.models.supplier.Supplier;
import com.seltaren.eezytrace.models.thing.Thing;
import com.seltaren.eezytrace.models.todo.TodoEvent;
import com.seltaren.eezytrace.models.todo.TodoEventRecord;
import com.seltaren.eezytrace.models.todo.TodoStatus;
import com.seltaren.eezytrace.models.zone.Zone;
import com.seltaren.eezytrace.service.IService;
import com.seltaren.eezytrace.service.server.bean.data.alerts.AlertEventBean;
import com.seltaren.eezytrace.service.server.bean.data.alerts.AlertEventUserBean;
import com.seltaren.eezytrace.service.server.bean.data.alerts.AlertStatusBean;
import com.seltaren.eezytrace.service.server.bean.data.attendance.AttendanceBean;
import com.seltaren.eezytrace.service.server.bean.data.productTracking.ProductTrackingBean;
import com.seltaren.eezytrace.service.server.bean.data.recipe.RecipeProducedBean;
import com.seltaren.eezytrace.service.server.bean.data.record.RecordBean;
import com.seltaren.eezytrace.service.server.bean.data.todo.TodoEventBean;
import com.seltaren.eezytrace.service.server.bean.data.todo.TodoStatusBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.alert.TabletAlertBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.ctrlElement.ControlElementBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.zone.ZoneSynchronizeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.synchronize.ElementSynchronizeCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.synchronize.FeedstocksSynchronizeCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.synchronize.MealsSynchronizeCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.synchronize.ResidualSynchronizeCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.synchronize.SupplierSynchronizeCompositeBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.synchronize.ThingSynchronizeCompositeBean;
import com.seltaren.eezytrace.service.server.exponentialBackoff.BackOffKey;
import com.seltaren.eezytrace.service.server.exponentialBackoff.ExponentialBackOffSingleton;
import com.seltaren.eezytrace.service.server.exponentialBackoff.ExponentialBackOffValue;
import com.seltaren.eezytrace.service.server.service.data.AlertEventSynchronizeServiceBean;
import com.seltaren.eezytrace.service.server.service.data.AlertEventUserSynchronizeServiceBean;
import com.seltaren.eezytrace.service.server.service.data.AlertStatusSynchronizeServiceBean;
import com.seltaren.eezytrace.service.server.service.data.AttendanceSynchronizeServiceBean;
import com.seltaren.eezytrace.service.server.service.data.ProductTrackingSynchronizeServiceBean;
import com.seltaren.eezytrace.service.server.service.data.RecipeProducedSynchronizeServiceBean;
import com.seltaren.eezytrace.service.server.service.data.RecordSynchronizeServiceBean;
import com.seltaren.eezytrace.service.server.service.data.TabletAlertSynchronizeServiceBean;
import com.seltaren.eezytrace.service.server.service.data.ZoneSynchronizeServiceBean;
import com.seltaren.eezytrace.service.server.service.data.param.CtrlElementSynchronizeServiceBean;
import com.seltaren.eezytrace.service.server.service.data.param.ElementSynchronizeServiceBean;
import com.seltaren.eezytrace.service.server.service.data.param.FeedstocksSynchronizeServiceBean;
import com.seltaren.eezytrace.service.server.service.data.param.MealsSynchronizeServiceBean;
import com.seltaren.eezytrace.service.server.service.data.param.ResidualSynchronizeServiceBean;
import com.seltaren.eezytrace.service.server.service.data.param.SupplierSynchronizeServiceBean;
import com.seltaren.eezytrace.service.server.service.data.param.ThingSynchronizeServiceBean;
import com.seltaren.eezytrace.service.server.service.data.todo.TodoEventSynchronizeServiceBean;
import com.seltaren.eezytrace.service.server.service.data.todo.TodoStatusSynchronizeServiceBean;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class SynchronizerService extends IntentService {

    /**
     * Extra name under which a caller may pass a ResultReceiver; an Intent without it leaves
     * resultReceiver null, and then no result code is sent at the end of the pass.
     */
    private static final String RECEIVER_EXTRAS = "receiver";
    /**
     * Replaced from each incoming Intent and read only at the end of a pass that finished without
     * an exception, so a pass that fails the first check or throws reports nothing to it.
     */
    private ResultReceiver resultReceiver;
    private static final Logger mLogger = Logger.getLogger(SynchronizerService.class);

    /**
     * Service-wide backoff key, rebuilt on each intent before any synchronizeX method runs; those
     * methods hand it to stopService on a global error, so they depend on onHandleIntent having
     * set it first.
     */
    private BackOffKey backOffKey;

    /**
     * IntentService uses this name for its worker thread and handles queued intents one after
     * another on it, so the per-pass instance fields are not shared between two running passes.
     */
    public SynchronizerService() {
        super("SynchronizerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // getParcelableExtra returns null when the caller put no receiver; both sends below check
        // for that before using it.
        resultReceiver = intent.getParcelableExtra(RECEIVER_EXTRAS);
        mLogger.debug("SynchronizerService onHandleIntent");

        // The key string and the key type are both SYNCHRONIZE_SERVICE, so every intent looks up
        // the same service-wide entry.
        backOffKey = new BackOffKey(BackOffKey.ExponentialBackoffKeyType.SYNCHRONIZE_SERVICE.name(), BackOffKey.ExponentialBackoffKeyType.SYNCHRONIZE_SERVICE);
        // A null value means no backoff is on record for the whole service, which the condition
        // below treats as free to start.
        ExponentialBackOffValue exponentialBackOffValue = ExponentialBackOffSingleton.getInstance().get(backOffKey);

        // The whole pass, including the purge and error services started at the end, is skipped
        // when the app is offline or the service-wide backoff does not allow a start yet; nothing
        // is sent to resultReceiver in that case.
        if(EezyTraceApplication.getInstance().isOnlineAndConnectedToServer() && (exponentialBackOffValue == null || ExponentialBackOffSingleton.getInstance().canStart(exponentialBackOffValue))) {
            // 1 - Get client application
            EezyTraceApplication appli = (EezyTraceApplication) getApplication();

            // 2 - Synchronization service created
            IService service = appli.getService();

            // An exception escaping any step ends the pass here: the steps after it are not tried
            // in this run and no result code is sent, but purge and error sending still start
            // below.
            try {
                // 3 - Synchronize the tablet data
                int synchroRecordBatchSize = getResources().getInteger(R.integer.synchroRecordBatchSize);
                // The record batch size and error limit are shared by every step from meals to
                // recipe produced, and the batch size also serves as the page size of
                // analyzeSynchroParam.
                int synchroRecordMaxSendError = getResources().getInteger(R.integer.synchroRecordMaxSendError);
                // Each if below keeps the flag true once any step has returned true, which is the
                // same as OR-ing all results; every step still runs whatever earlier steps
                // returned. For example, meals returning true and residual returning false leaves
                // the flag true.
                boolean atLeastOneSynchroIsOK = false;
                // The eight parameter types run first, in this order: meals, residual, thing,
                // element, control element, supplier, zone and feedstock; records and the later
                // data follow them.
                boolean hasSynchronized = synchronizeMeals(service, synchroRecordBatchSize, synchroRecordMaxSendError);
                if (!atLeastOneSynchroIsOK) {
                    atLeastOneSynchroIsOK = hasSynchronized;
                }
                // A step that hit a global error returns false after stopping the service, yet the
                // next step here is still called in the same pass.
                hasSynchronized = synchronizeResidual(service, synchroRecordBatchSize, synchroRecordMaxSendError);
                if (!atLeastOneSynchroIsOK) {
                    atLeastOneSynchroIsOK = hasSynchronized;
                }
                hasSynchronized = synchronizeThing(service, synchroRecordBatchSize, synchroRecordMaxSendError);
                if (!atLeastOneSynchroIsOK) {
                    atLeastOneSynchroIsOK = hasSynchronized;
                }
                hasSynchronized = synchronizeElement(service, synchroRecordBatchSize, synchroRecordMaxSendError);
                if (!atLeastOneSynchroIsOK) {
                    atLeastOneSynchroIsOK = hasSynchronized;
                }
                hasSynchronized = synchronizeCtrlElement(service, synchroRecordBatchSize, synchroRecordMaxSendError);
                if (!atLeastOneSynchroIsOK) {
                    atLeastOneSynchroIsOK = hasSynchronized;
                }
                hasSynchronized = synchronizeSupplier(service, synchroRecordBatchSize, synchroRecordMaxSendError);
                if (!atLeastOneSynchroIsOK) {
                    atLeastOneSynchroIsOK = hasSynchronized;
                }
                hasSynchronized = synchronizeZone(service, synchroRecordBatchSize, synchroRecordMaxSendError);
                if (!atLeastOneSynchroIsOK) {
                    atLeastOneSynchroIsOK = hasSynchronized;
                }
                hasSynchronized = synchronizeFeedstocks(service, synchroRecordBatchSize, synchroRecordMaxSendError);
                if (!atLeastOneSynchroIsOK) {
                    atLeastOneSynchroIsOK = hasSynchronized;
                }
                // synchronizeRecord looks up this tablet on its own and returns false without
                // sending anything when no tablet matches the code.
                hasSynchronized = synchronizeRecord(service, synchroRecordBatchSize, synchroRecordMaxSendError);
                if (!atLeastOneSynchroIsOK) {
                    atLeastOneSynchroIsOK = hasSynchronized;
                }
                hasSynchronized = synchronizeRecipeProduced(service, synchroRecordBatchSize, synchroRecordMaxSendError);
                if (!atLeastOneSynchroIsOK) {
                    atLeastOneSynchroIsOK = hasSynchronized;
                }

                // Product tracking reads its own batch size and error limit resources instead of
                // the record ones used above.
                int synchroProductTrackingBatchSize = getResources().getInteger(R.integer.synchroProductTrackingBatchSize);
                int synchroProductTrackingMaxSendError = getResources().getInteger(R.integer.synchroProductTrackingMaxSendError);
                hasSynchronized = synchronizeProductTracking(service, synchroProductTrackingBatchSize, synchroProductTrackingMaxSendError);
                if (!atLeastOneSynchroIsOK) {
                    atLeastOneSynchroIsOK = hasSynchronized;
                }

                int synchroBeanBatchSize = getResources().getInteger(R.integer.synchroBeanBatchSize);
                int synchroBeanMaxSendError = getResources().getInteger(R.integer.synchroBeanMaxSendError);
                hasSynchronized = synchronizeAlert(service, synchroBeanBatchSize, synchroBeanMaxSendError);
                if (!atLeastOneSynchroIsOK) {
                    atLeastOneSynchroIsOK = hasSynchronized;
                }
                hasSynchronized = synchronizeAlertEvent(service, synchroBeanBatchSize, synchroBeanMaxSendError);
                if (!atLeastOneSynchroIsOK) {
                    atLeastOneSynchroIsOK = hasSynchronized;
                }
                hasSynchronized = synchronizeAlertEventUser(service, synchroBeanBatchSize, synchroBeanMaxSendError);
                if (!atLeastOneSynchroIsOK) {
                    atLeastOneSynchroIsOK = hasSynchronized;
                }
                hasSynchronized = synchronizeAlertStatus(service, synchroBeanBatchSize, synchroBeanMaxSendError);
                if (!atLeastOneSynchroIsOK) {
                    atLeastOneSynchroIsOK = hasSynchronized;
                }
                hasSynchronized = synchronizeTodoStatus(service, synchroBeanBatchSize, synchroBeanMaxSendError);
                if (!atLeastOneSynchroIsOK) {
                    atLeastOneSynchroIsOK = hasSynchronized;
                }
                hasSynchronized = synchronizeTodoEvent(service, synchroBeanBatchSize, synchroBeanMaxSendError);
                if (!atLeastOneSynchroIsOK) {
                    atLeastOneSynchroIsOK = hasSynchronized;
                }
                hasSynchronized = synchronizeAttendance(service, synchroBeanBatchSize, synchroBeanMaxSendError);
                if (!atLeastOneSynchroIsOK) {
                    atLeastOneSynchroIsOK = hasSynchronized;
                }
                // Runs after every step whether or not any of them returned true, and after the
                // parameter steps have saved the server's answers, so entries for entities sent in
                // this pass can already be removed. It throws out to the catches below on a
                // PlatformException that escapes its own handling.
                analyzeSynchroParam(synchroRecordBatchSize);
                // 4 - If at least one synchronization succeeded
                if (atLeastOneSynchroIsOK) {
                    // 4.1 - We also save this synchronization in the DB (on the tablet).
                    Tablet tablet = SessionApplication.getInstance().getTablet();
                    // Reached only when at least one step returned true; a pass that sent nothing
                    // leaves the stored date unchanged. new Date() is the time the pass finished
                    // sending.
                    tablet.setLastSynchronizationDate(new Date());
                    // Persists the date through the DAO; the line above only changed the tablet
                    // object held by the session.
                    TabletDAO.getInstance().updateLastSynchronization(tablet);

                    // 4.2 - We must upload the file
                    Intent uploadIntent = new Intent(this, UploadService.class);
                    // The upload service is started only after a pass that sent something;
                    // startService queues it and returns at once.
                    startService(uploadIntent);

                    if (resultReceiver != null) {
                        // The caller learns that data went out; the Bundle is null because only
                        // the result code is passed.
                        resultReceiver.send(Constants.RESULT_SYNCHRO_DONE, null);
                    }
                }
                // In case of error during sending the data
                else {
                    if (resultReceiver != null) {
                        // Reached when no step returned true, which covers nothing pending as well
                        // as every row being skipped or failing.
                        resultReceiver.send(Constants.RESULT_SYNCHRO_NOT_NEEDED, null);
                    }
                }
            } catch (PlatformException e) {
                // PlatformExceptions are logged as they are; neither catch sends a result code to
                // the receiver.
                mLogger.error("Error during synchronization.", e);
            } catch (Exception e) {
                // Other exceptions are wrapped with SYNCHRONIZE_ERROR before logging, so the
                // logger receives a PlatformException in both catches.
                mLogger.error("Error during synchronization.", new PlatformException(CodeException.SYNCHRONIZE_ERROR, "Error during synchronization", e));
            }

            // Start the Purge Service
            Intent purgeIntent = new Intent(this, PurgeService.class);
            // Started after every pass that got past the connectivity and backoff check, including
            // a pass that ended in one of the catches above.
            startService(purgeIntent);
            // The errors stored by the Logger go to the server after each run too
            startService(new Intent(this, ErrorSynchronizerService.class));
        }
    }

    /**
     * Sends pending feedstocks one by one and returns true if at least one was sent and saved. The
     * outer loop re-reads the pending count before each batch and stops when it is zero or the
     * counter exceeds synchroMaxSendError; with a limit of 3 no new batch starts once four rows
     * have been skipped or failed. The limit is checked only between batches, so the current batch
     * is always finished: with a batch of 10 rows that all fail, the counter reaches 10 before the
     * loop stops.
     */
    private boolean synchronizeFeedstocks(IService service, int synchroBatchSize, int synchroMaxSendError) throws PlatformException {

        boolean atLeastOneSynchroIsOK = false;
        int index = 0;
        while (FeedstockDAO.getInstance().countToSynchronize() > 0 && index <= synchroMaxSendError) {
            List<Feedstock> toSynchronize = FeedstockDAO.getInstance().findToSynchronize(synchroBatchSize);
            for (Feedstock feedstock : toSynchronize) {
                // Per-row backoff key of type CREATE made of the label followed by the id, so a
                // feedstock labelled Flour with id 7 gives Flour7; the catches below pass the same
                // string to updateExponentialBackup.
                ExponentialBackOffValue exponentialBackOffValue = ExponentialBackOffSingleton.getInstance().get(new BackOffKey(feedstock.getLabel() +feedstock.getId(), BackOffKey.ExponentialBackoffKeyType.CREATE));
                // No stored value means the row has no backoff on record and is sent; a stored
                // value that cannot start yet makes the row be skipped for this pass.
                if (exponentialBackOffValue != null && !ExponentialBackOffSingleton.getInstance().canStart(exponentialBackOffValue)) {
                    // A skipped row counts toward the error limit like a failure, so many rows in
                    // backoff can end the loop without any call to the server.
                    index++;
                    continue;
                }
                mLogger.debug("FeedStock to synchronize : " + feedstock.getId());
                try {
                    // 1 - Construct the FeedStock DTO to send it to the server
                    FeedstocksSynchronizeCompositeBean feedstocksSynchronizeCompositeBean = new FeedstocksSynchronizeCompositeBean();
                    feedstocksSynchronizeCompositeBean.fill(feedstock);
                    // 2 - Synchronize the FeedStock
                    feedstocksSynchronizeCompositeBean = service.synchronizeFeedstocks(feedstocksSynchronizeCompositeBean);
                    // 3 - Saving the result
                    FeedstocksSynchronizeServiceBean feedstocksSynchronizeServiceBean = new FeedstocksSynchronizeServiceBean(feedstocksSynchronizeCompositeBean);
                    // What gets saved is the bean returned by the server, not the one filled from
                    // the local row.
                    feedstocksSynchronizeServiceBean.saveInTransaction();
                    // Set only after the save succeeds; a row that was sent but whose save threw
                    // is handled as a failure by the catches below.
                    atLeastOneSynchroIsOK = true;
                    mLogger.debug("FeedStock synchronized : " + feedstock.getId() + ", " + feedstock.getIdOnServer());
                } catch (PlatformException e) {
                    mLogger.error("Problem during the synchronization of FeedStock : " + feedstock.getId(), e);
                    // A global error stops the service with the service-wide key from
                    // onHandleIntent and returns false at once, even if earlier rows were sent;
                    // the failing row gets no per-row backoff and the rest of the batch is left
                    // for a later pass.
                    if(ExponentialBackOffSingleton.getInstance().isGlobalError(e)) {
                        ExponentialBackOffSingleton.getInstance().stopService((EezyTraceApplication) getApplication(), backOffKey);
                        return false;
                    }
                    // A non-global PlatformException counts toward the limit and records a backoff
                    // for this row, so later lookups of its key find a stored value.
                    index++;
                    BackOffKey.ExponentialBackoffKeyType.CREATE.updateExponentialBackup(feedstock.getLabel() + feedstock.getId());
                } catch (Exception ex) {
                    // Any other exception is handled like a non-global PlatformException: counted,
                    // backed off and wrapped with SYNCHRONIZE_ERROR for the log; it never stops
                    // the service.
                    index++;
                    mLogger.error("Problem during the synchronization of FeedStock : " + feedstock.getId(), new PlatformException(CodeException.SYNCHRONIZE_ERROR, "Problem during the synchronization of FeedStock : " + feedstock.getId(), ex));
                    BackOffKey.ExponentialBackoffKeyType.CREATE.updateExponentialBackup(feedstock.getLabel() + feedstock.getId());
                }
            }
        }
        return atLeastOneSynchroIsOK;
    }

    /**
     * Sends pending meals with the same batch, backoff and error-limit loop as
     * synchronizeFeedstocks; it is the first step of the pass. A global error makes it return
     * false even after some meals were sent.
     */
    private boolean synchronizeMeals(IService service, int synchroBatchSize, int synchroMaxSendError) throws PlatformException {

        boolean atLeastOneSynchroIsOK = false;
        int mealsIndex = 0;
        while (MealsDAO.getInstance().countToSynchronize() > 0 && mealsIndex <= synchroMaxSendError) {
            List<Meals> toSynchronize = MealsDAO.getInstance().findToSynchronize(synchroBatchSize);
            for (Meals meals : toSynchronize) {
                // Label followed by id with type CREATE, the same string the catches below pass to
                // updateExponentialBackup.
                ExponentialBackOffValue exponentialBackOffValue = ExponentialBackOffSingleton.getInstance().get(new BackOffKey(meals.getLabel() + meals.getId(), BackOffKey.ExponentialBackoffKeyType.CREATE));
                if (exponentialBackOffValue != null && !ExponentialBackOffSingleton.getInstance().canStart(exponentialBackOffValue)) {
                    mealsIndex++;
                    continue;
                }
                mLogger.debug("Meals to synchronize : " + meals.getId());
                try {
                    // 1 - Construct the Meals DTO to send it to the server
                    MealsSynchronizeCompositeBean mealsSynchronizeBean = new MealsSynchronizeCompositeBean();
                    mealsSynchronizeBean.fill(meals);
                    // 2 - Synchronize the Meals
                    mealsSynchronizeBean = service.synchronizeMeals(mealsSynchronizeBean);
                    // 3 - Saving the result
                    MealsSynchronizeServiceBean mealsSynchronizeServiceBean = new MealsSynchronizeServiceBean(mealsSynchronizeBean);
                    // Saves the bean returned by the server; only after this does the meal count
                    // as sent.
                    mealsSynchronizeServiceBean.saveInTransaction();
                    atLeastOneSynchroIsOK = true;
                    mLogger.debug("Meals synchronized : " + meals.getId() + ", " + meals.getIdOnServer());
                } catch (PlatformException e) {
                    mLogger.error("Problem during the synchronization of meals : " + meals.getId(), e);
                    // Returning here leaves the rest of this batch and any later batches of meals
                    // for the next pass.
                    if(ExponentialBackOffSingleton.getInstance().isGlobalError(e)) {
                        ExponentialBackOffSingleton.getInstance().stopService((EezyTraceApplication) getApplication(), backOffKey);
                        return false;
                    }
                    mealsIndex++;
                    BackOffKey.ExponentialBackoffKeyType.CREATE.updateExponentialBackup(meals.getLabel() + meals.getId());
                } catch (Exception ex) {
                    mealsIndex++;
                    mLogger.error("Problem during the synchronization of meals : " + meals.getId(), new PlatformException(CodeException.SYNCHRONIZE_ERROR, "Problem during the synchronization of Meals : " + meals.getId(), ex));
                    BackOffKey.ExponentialBackoffKeyType.CREATE.updateExponentialBackup(meals.getLabel() + meals.getId());
                }
            }
        }
        return atLeastOneSynchroIsOK;
    }

    /**
     * Sends pending residuals with the same loop as the other parameter types: a new batch is
     * fetched while rows remain and the combined count of skips and failures is at most
     * synchroMaxSendError.
     */
    private boolean synchronizeResidual(IService service, int synchroBatchSize, int synchroMaxSendError) throws PlatformException {

        boolean atLeastOneSynchroIsOK = false;
        int index = 0;
        while (ResidualDAO.getInstance().countToSynchronize() > 0 && index <= synchroMaxSendError) {
            List<Residual> toSynchronize = ResidualDAO.getInstance().findToSynchronize(synchroBatchSize);
            for (Residual residual : toSynchronize) {
                // Label followed by id, with type CREATE; for example a residual labelled Peel
                // with id 3 uses Peel3.
                ExponentialBackOffValue exponentialBackOffValue = ExponentialBackOffSingleton.getInstance().get(new BackOffKey(residual.getLabel() + residual.getId(), BackOffKey.ExponentialBackoffKeyType.CREATE));
                if (exponentialBackOffValue != null && !ExponentialBackOffSingleton.getInstance().canStart(exponentialBackOffValue)) {
                    index++;
                    continue;
                }
                mLogger.debug("Residual to synchronize : " + residual.getId());
                try {
                    // 1 - Construct the Residual DTO to send it to the server
                    ResidualSynchronizeCompositeBean residualSynchronizeBean = new ResidualSynchronizeCompositeBean();
                    residualSynchronizeBean.fill(residual);
                    // 2 - Synchronize the Residual
                    residualSynchronizeBean = service.synchronizeResidual(residualSynchronizeBean);
                    // 3 - Saving the result
                    ResidualSynchronizeServiceBean ResidualSynchronizeServiceBean = new ResidualSynchronizeServiceBean(residualSynchronizeBean);
                    // The local variable has the same name as its class; Java reads the simple
                    // name as the variable, so this is a call on the instance built above.
                    ResidualSynchronizeServiceBean.saveInTransaction();
                    atLeastOneSynchroIsOK = true;
                    mLogger.debug("Residual synchronized : " + residual.getId() + ", " + residual.getIdOnServer());
                } catch (PlatformException e) {
                    mLogger.error("Problem during the synchronization of Residual : " + residual.getId(), e);
                    // A global error stops the service and returns false, so the steps after
                    // residual still run but this one sends nothing more.
                    if(ExponentialBackOffSingleton.getInstance().isGlobalError(e)) {
                        ExponentialBackOffSingleton.getInstance().stopService((EezyTraceApplication) getApplication(), backOffKey);
                        return false;
                    }
                    index++;
                    BackOffKey.ExponentialBackoffKeyType.CREATE.updateExponentialBackup(residual.getLabel() + residual.getId());
                } catch (Exception ex) {
                    index++;
                    mLogger.error("Problem during the synchronization of Residual : " + residual.getId(), new PlatformException(CodeException.SYNCHRONIZE_ERROR, "Problem during the synchronization of Residual : " + residual.getId(), ex));
                    BackOffKey.ExponentialBackoffKeyType.CREATE.updateExponentialBackup(residual.getLabel() + residual.getId());
                }
            }
        }
        return atLeastOneSynchroIsOK;
    }

    /**
     * Sends pending things with the same loop as the other parameter types; in its
     * PlatformException catch the backoff is recorded before the counter grows, which leads to the
     * same state as the other order.
     */
    private boolean synchronizeThing(IService service, int synchroBatchSize, int synchroMaxSendError) throws PlatformException {

        boolean atLeastOneSynchroIsOK = false;
        int index = 0;
        while (ThingDAO.getInstance().countToSynchronize() > 0 && index <= synchroMaxSendError) {
            List<Thing> toSynchronize = ThingDAO.getInstance().findToSynchronize(synchroBatchSize);
            for (Thing thing : toSynchronize) {
                // Label followed by id with type CREATE, matching the string used on failure
                // below.
                ExponentialBackOffValue exponentialBackOffValue = ExponentialBackOffSingleton.getInstance().get(new BackOffKey(thing.getLabel() + thing.getId(), BackOffKey.ExponentialBackoffKeyType.CREATE));
                if (exponentialBackOffValue != null && !ExponentialBackOffSingleton.getInstance().canStart(exponentialBackOffValue)) {
                    index++;
                    continue;
                }
                mLogger.debug("Thing to synchronize : " + thing.getId());
                try {
                    // 1 - Construct the Thing DTO to send it to the server
                    ThingSynchronizeCompositeBean thingSynchronizeBean = new ThingSynchronizeCompositeBean();
                    thingSynchronizeBean.fill(thing);
                    // 2 - Synchronize the Thing
                    thingSynchronizeBean = service.synchronizeThing(thingSynchronizeBean);
                    // 3 - Saving the result
                    ThingSynchronizeServiceBean ThingSynchronizeServiceBean = new ThingSynchronizeServiceBean(thingSynchronizeBean);
                    // The variable shadows its class name, so this calls saveInTransaction on the
                    // instance holding the server's answer.
                    ThingSynchronizeServiceBean.saveInTransaction();
                    atLeastOneSynchroIsOK = true;
                    mLogger.debug("Thing synchronized : " + thing.getId() + ", " + thing.getIdOnServer());
                } catch (PlatformException e) {
                    mLogger.error("Problem during the synchronization of Thing : " + thing.getId(), e);
                    // Checked before any per-row backoff, so a global error leaves this thing
                    // without a backoff entry.
                    if(ExponentialBackOffSingleton.getInstance().isGlobalError(e)) {
                        ExponentialBackOffSingleton.getInstance().stopService((EezyTraceApplication) getApplication(), backOffKey);
                        return false;
                    }
                    BackOffKey.ExponentialBackoffKeyType.CREATE.updateExponentialBackup(thing.getLabel() + thing.getId());
                    index++;
                } catch (Exception ex) {
                    index++;
                    mLogger.error("Problem during the synchronization of Thing : " + thing.getId(), new PlatformException(CodeException.SYNCHRONIZE_ERROR, "Problem during the synchronization of Thing : " + thing.getId(), ex));
                    BackOffKey.ExponentialBackoffKeyType.CREATE.updateExponentialBackup(thing.getLabel() + thing.getId());
                }
            }
        }
        return atLeastOneSynchroIsOK;
    }

    /**
     * Sends pending elements with the same batch, backoff and error-limit loop as the other
     * parameter types, returning true once one element is sent and saved.
     */
    private boolean synchronizeElement(IService service, int synchroBatchSize, int synchroMaxSendError) throws PlatformException {

        boolean atLeastOneSynchroIsOK = false;
        int index = 0;
        while (ElementDAO.getInstance().countToSynchronize() > 0 && index <= synchroMaxSendError) {
            List<Element> toSynchronize = ElementDAO.getInstance().findToSynchronize(synchroBatchSize);
            for (Element element : toSynchronize) {
                // Label followed by id with type CREATE, paired with the updateExponentialBackup
                // calls in both catches.
                ExponentialBackOffValue exponentialBackOffValue = ExponentialBackOffSingleton.getInstance().get(new BackOffKey(element.getLabel() + element.getId(), BackOffKey.ExponentialBackoffKeyType.CREATE));
                if (exponentialBackOffValue != null && !ExponentialBackOffSingleton.getInstance().canStart(exponentialBackOffValue)) {
                    index++;
                    continue;
                }
                mLogger.debug("Element to synchronize : " + element.getId());
                try {
                    // 1 - Construct the Element DTO to send it to the server
                    ElementSynchronizeCompositeBean elementSynchronizeBean = new ElementSynchronizeCompositeBean();
                    elementSynchronizeBean.fill(element);

                    // 2 - Synchronize the Element
                    elementSynchronizeBean = service.synchronizeElement(elementSynchronizeBean);

                    // 3 - Saving the result
                    ElementSynchronizeServiceBean ElementSynchronizeServiceBean = new ElementSynchronizeServiceBean(elementSynchronizeBean);
                    // Called on the variable named like its class, holding the bean the server
                    // returned.
                    ElementSynchronizeServiceBean.saveInTransaction();

                    atLeastOneSynchroIsOK = true;
                    mLogger.debug("Element synchronized : " + element.getId() + ", " + element.getIdOnServer());
                } catch (PlatformException e) {
                    mLogger.error("Problem during the synchronization of Element : " + element.getId(), e);
                    // A global error returns false right away, after stopping the service with the
                    // key set in onHandleIntent.
                    if(ExponentialBackOffSingleton.getInstance().isGlobalError(e)) {
                        ExponentialBackOffSingleton.getInstance().stopService((EezyTraceApplication) getApplication(), backOffKey);
                        return false;
                    }
                    index++;
                    BackOffKey.ExponentialBackoffKeyType.CREATE.updateExponentialBackup(element.getLabel() + element.getId());
                } catch (Exception ex) {
                    // Here the backoff is recorded before the counter grows; if that call threw,
                    // the exception would leave the method without the counter being raised.
                    BackOffKey.ExponentialBackoffKeyType.CREATE.updateExponentialBackup(element.getLabel() + element.getId());
                    index++;
                    mLogger.error("Problem during the synchronization of Element : " + element.getId(), new PlatformException(CodeException.SYNCHRONIZE_ERROR, "Problem during the synchronization of Element : " + element.getId(), ex));
                }
            }
        }
        return atLeastOneSynchroIsOK;
    }

    /**
     * Sends pending control elements with the same batch and error-limit loop as the other
     * parameter types. Its PlatformException catch has no global-error check: every
     * PlatformException is counted and backed off, the service is not stopped, and the loop goes
     * on until the limit is passed.
     */
    private boolean synchronizeCtrlElement(IService service, int synchroBatchSize, int synchroMaxSendError) throws PlatformException {

        boolean atLeastOneSynchroIsOK = false;
        int index = 0;
        while (ControlElementDAO.getInstance().countToSynchronize() > 0 && index <= synchroMaxSendError) {
            List<ControlElement> toSynchronize = ControlElementDAO.getInstance().findToSynchronize(synchroBatchSize);
            for (ControlElement controlElement : toSynchronize) {
                // Label followed by id with type CREATE, the same string used by both catches
                // below.
                ExponentialBackOffValue exponentialBackOffValue = ExponentialBackOffSingleton.getInstance().get(new BackOffKey(controlElement.getLabel() + controlElement.getId(), BackOffKey.ExponentialBackoffKeyType.CREATE));
                if (exponentialBackOffValue != null && !ExponentialBackOffSingleton.getInstance().canStart(exponentialBackOffValue)) {
                    index++;
                    continue;
                }
                mLogger.debug("ControlElement to synchronize : " + controlElement.getId());
                try {
                    // 1 - Construct the ControlElement DTO to send it to the server
                    ControlElementBean controlElementBean = new ControlElementBean();
                    // A plain ControlElementBean is filled here, not a composite bean; the bean
                    // the server returns is what CtrlElementSynchronizeServiceBean saves.
                    controlElementBean.fill(controlElement);
                    // 2 - Synchronize the ControlElement
                    controlElementBean = service.synchronizeCtrlElement(controlElementBean);
                    // 3 - Saving the result
                    CtrlElementSynchronizeServiceBean CtrlElementSynchronizeServiceBean = new CtrlElementSynchronizeServiceBean(controlElementBean);
                    // The variable shares its class name, so this is an instance call on the
                    // service bean built above.
                    CtrlElementSynchronizeServiceBean.saveInTransaction();
                    atLeastOneSynchroIsOK = true;
                    mLogger.debug("ControlElement synchronized : " + controlElement.getId() + ", " + controlElement.getIdOnServer());
                } catch (PlatformException e) {
                    // Counted first, then logged and backed off, for global and non-global errors
                    // alike.
                    index++;
                    mLogger.error("Problem during the synchronization of ControlElement : " + controlElement.getId(), e);
                    BackOffKey.ExponentialBackoffKeyType.CREATE.updateExponentialBackup(controlElement.getLabel() + controlElement.getId());
                } catch (Exception ex) {
                    index++;
                    mLogger.error("Problem during the synchronization of ControlElement : " + controlElement.getId(), new PlatformException(CodeException.SYNCHRONIZE_ERROR, "Problem during the synchronization of ControlElement : " + controlElement.getId(), ex));
                    BackOffKey.ExponentialBackoffKeyType.CREATE.updateExponentialBackup(controlElement.getLabel() + controlElement.getId());
                }
            }
        }
        return atLeastOneSynchroIsOK;
    }

    /**
     * Sends pending suppliers with the same batch and error-limit loop as the other parameter
     * types, differing only in how the backoff key is built.
     */
    private boolean synchronizeSupplier(IService service, int synchroBatchSize, int synchroMaxSendError) throws PlatformException {

        boolean atLeastOneSynchroIsOK = false;
        int index = 0;
        while (SupplierDAO.getInstance().countToSynchronize() > 0 && index <= synchroMaxSendError) {
            List<Supplier> toSynchronize = SupplierDAO.getInstance().findToSynchronize(synchroBatchSize);
            for (Supplier supplier : toSynchronize) {
                // The key is the label alone, without the id, so two suppliers with the same label
                // look up and update one shared backoff entry, and a failure of one delays the
                // other.
                ExponentialBackOffValue exponentialBackOffValue = ExponentialBackOffSingleton.getInstance().get(new BackOffKey(supplier.getLabel(), BackOffKey.ExponentialBackoffKeyType.CREATE));
                if(exponentialBackOffValue != null && !ExponentialBackOffSingleton.getInstance().canStart(exponentialBackOffValue)) {
                    index++;
                    continue;
                }
                mLogger.debug("Supplier to synchronize : " + supplier.getId());
                try {
                    // 1 - Construct the Supplier DTO to send it to the server
                    SupplierSynchronizeCompositeBean supplierBean = new SupplierSynchronizeCompositeBean();
                    supplierBean.fill(supplier);
                    // 2 - Synchronize the Supplier
                    supplierBean = service.synchronizeSupplier(supplierBean);
                    // 3 - Saving the result
                    SupplierSynchronizeServiceBean SupplierSynchronizeServiceBean = new SupplierSynchronizeServiceBean(supplierBean);
                    // Called on the variable named like its class, which holds the bean returned
                    // by the server.
                    SupplierSynchronizeServiceBean.saveInTransaction();
                    atLeastOneSynchroIsOK = true;
                    mLogger.debug("Supplier synchronized : " + supplier.getId() + ", " + supplier.getIdOnServer());
                } catch (PlatformException e) {
                    mLogger.error("Problem during the synchronization of Supplier : " + supplier.getId(), e);
                    if(ExponentialBackOffSingleton.getInstance().isGlobalError(e)) {
                        ExponentialBackOffSingleton.getInstance().stopService((EezyTraceApplication) getApplication(), backOffKey);
                        return false;
                    }
                    // Uses the label-only string, matching the lookup at the top of the loop.
                    BackOffKey.ExponentialBackoffKeyType.CREATE.updateExponentialBackup(supplier.getLabel());
                    index++;
                } catch (Exception ex) {
                    BackOffKey.ExponentialBackoffKeyType.CREATE.updateExponentialBackup(supplier.getLabel());
                    index++;
                    mLogger.error("Problem during the synchronization of Supplier : " + supplier.getId(), new PlatformException(CodeException.SYNCHRONIZE_ERROR, "Problem during the synchronization of Supplier : " + supplier.getId(), ex));
                }
            }
        }
        return atLeastOneSynchroIsOK;
    }



    /**
     * Synchronize the Record.
     *
     * @param service SynchronizationService
     * @param synchroRecordBatchSize Batch size
     * @param synchroRecordMaxSendError Number of try, in case of error
     * @throws PlatformException
     */
    private boolean synchronizeRecord(IService service, int synchroRecordBatchSize, int synchroRecordMaxSendError) throws PlatformException {

        // Stays false when no tablet matches, as the loop below is then skipped.
        boolean atLeastOneSynchroIsOK = false;
        // The tablet code is read through a new SessionApplication with the application context
        // and then matched against stored serial numbers.
        String codeTablet = new SessionApplication().getTabletCode(getApplicationContext());
        Tablet tablet = TabletDAO.getInstance().findBySerialNumber(codeTablet);
        int recordIndex = 0;
        // With no matching tablet nothing is sent and the method returns false.
        if (tablet != null) {
            // Both the count and the fetch take the tablet found above, and the loop bounds are
            // the record batch size and error limit from onHandleIntent.
            while (RecordDAO.getInstance().countToSynchronize(tablet) > 0 && recordIndex <= synchroRecordMaxSendError) {
                List<Record> recordsToSend = RecordDAO.getInstance().findToSynchronize(synchroRecordBatchSize, tablet);
                for (Record record : recordsToSend) {
                    // Records use their UUID with type UPDATE, so their backoff entries are kept
                    // apart from the CREATE entries of the parameter types.
                    ExponentialBackOffValue exponentialBackOffValue = ExponentialBackOffSingleton.getInstance().get(new BackOffKey(record.getUuid(), BackOffKey.ExponentialBackoffKeyType.UPDATE));
                    if (exponentialBackOffValue != null && !ExponentialBackOffSingleton.getInstance().canStart(exponentialBackOffValue)) {
                        recordIndex++;
                        continue;
                    }
                    mLogger.debug("Record to synchronize : " + record.getIdOnTablet());
                    try {
                        // 1 - Construct the Record DTO to send it to the server
                        RecordBean recordServerBean = new RecordBean();
                        recordServerBean.fill(record);
                        // 2 - Synchronize the recording
                        recordServerBean = service.synchronizeRecord(recordServerBean);
                        // 3 - Saving the result
                        RecordSynchronizeServiceBean recordSynchronizeServiceBean = new RecordSynchronizeServiceBean(recordServerBean);
                        // Saves what the server returned for the record; the flag below is set
                        // only if this succeeds.
                        recordSynchronizeServiceBean.saveInTransaction();
                        atLeastOneSynchroIsOK = true;
                        mLogger.debug("Record synchronized : " + record.getIdOnTablet() + ", " + record.getIdOnServer());
                    } catch (PlatformException e) {
                        mLogger.error("Problem during the synchronization of record : " + record.getIdOnTablet(), e);
                        // A global error stops the service and returns false, leaving the
                        // remaining records for the next pass.
                        if(ExponentialBackOffSingleton.getInstance().isGlobalError(e)) {
                            ExponentialBackOffSingleton.getInstance().stopService((EezyTraceApplication) getApplication(), backOffKey);
                            return false;
                        }
                        recordIndex++;
                        // The backoff uses the UUID with type UPDATE, the same pair looked up at
                        // the top of the loop.
                        BackOffKey.ExponentialBackoffKeyType.UPDATE.updateExponentialBackup(record.getUuid());
                    } catch (Exception ex) {
                        recordIndex++;
                        mLogger.error("Problem during the synchronization of record : " + record.getIdOnTablet(), new PlatformException(CodeException.SYNCHRONIZE_ERROR, "Problem during the synchronization of record : " + record.getIdOnTablet(), ex));
                        BackOffKey.ExponentialBackoffKeyType.UPDATE.updateExponentialBackup(record.getUuid());
                    }
                }
            }
        }
        return atLeastOneSynchroIsOK;
    }

    /**
     * Sends pending product tracking rows with the product tracking batch size and error limit;
     * the loop, per-row backoff and global-error handling follow synchronizeFeedstocks.
     */
    private boolean synchronizeProductTracking(IService service, int synchroProductTrackingBatchSize, int synchroProductTrackingMaxSendError) throws PlatformException {
        boolean atLeastOneSynchroIsOK = false;
        int index = 0;
        while (ProductTrackingDAO.getInstance().countToSynchronize() > 0 && index <= synchroProductTrackingMaxSendError) {
            List<ProductTracking> productTrackingsToSend = ProductTrackingDAO.getInstance().findToSynchronize(synchroProductTrackingBatchSize);
            for (ProductTracking productTracking : productTrackingsToSend) {
                // Keyed by UUID with type UPDATE, like records.
                ExponentialBackOffValue exponentialBackOffValue = ExponentialBackOffSingleton.getInstance().get(new BackOffKey(productTracking.getUuid(), BackOffKey.ExponentialBackoffKeyType.UPDATE));
                if (exponentialBackOffValue != null && !ExponentialBackOffSingleton.getInstance().canStart(exponentialBackOffValue)) {
                    index++;
                    continue;
                }
                mLogger.debug("ProductTracking to synchronize : " + productTracking.getIdOnTablet());
                try {
                    // 1 - Construct the product tracking DTO to send it to the server
                    ProductTrackingBean productTrackingServerBean = new ProductTrackingBean(productTracking);

                    // 2 - Synchronize the product tracking
                    productTrackingServerBean = service.synchronizeProductTracking(productTrackingServerBean);

                    // 3 - Saving the result
                    ProductTrackingSynchronizeServiceBean productTrackingSynchronizeServiceBean = new ProductTrackingSynchronizeServiceBean(productTrackingServerBean);
                    // Saves the bean the server returned; a row counts as sent only after this.
                    productTrackingSynchronizeServiceBean.saveInTransaction();

                    atLeastOneSynchroIsOK = true;
                    mLogger.debug("ProductTracking synchronized : " + productTracking.getIdOnTablet() + ", " + productTracking.getIdOnServer());

                } catch (PlatformException e) {
                    mLogger.error("Problem during the synchronization of ProductTracking : " + productTracking.getIdOnTablet(), e);
                    // On a global error the service is stopped and false is returned, whatever
                    // rows were sent before.
                    if(ExponentialBackOffSingleton.getInstance().isGlobalError(e)) {
                        ExponentialBackOffSingleton.getInstance().stopService((EezyTraceApplication) getApplication(), backOffKey);
                        return false;
                    }
                    index++;
                    // The UUID with type UPDATE is backed off, matching the lookup above.
                    BackOffKey.ExponentialBackoffKeyType.UPDATE.updateExponentialBackup(productTracking.getUuid());
                } catch (Exception ex) {
                    index++;
                    mLogger.error("Problem during the synchronization of ProductTracking : " + productTracking.getIdOnTablet(), new PlatformException(CodeException.SYNCHRONIZE_ERROR, "Problem during the synchronization of ProductTracking : " + productTracking.getIdOnTablet(), ex));
                    BackOffKey.ExponentialBackoffKeyType.UPDATE.updateExponentialBackup(productTracking.getUuid());
                }
            }
        }
        return atLeastOneSynchroIsOK;
    }

    /**
     * Called with the record batch settings. The counter is
     * raised before the global-error check, but a global error returns at once, so that order
     * changes nothing.
     */
    private boolean synchronizeRecipeProduced(IService service, int synchroBatchSize, int synchroMaxSendError) throws PlatformException {

        boolean atLeastOneSynchroIsOK = false;
        int index = 0;
        while (RecipeProducedDAO.getInstance().countToSynchronize() > 0 && index <= synchroMaxSendError) {
            List<RecipeProduced> recipeProducedToSend = RecipeProducedDAO.getInstance().findToSynchronize(synchroBatchSize);
            for (RecipeProduced recipeProduced : recipeProducedToSend) {
                // Keyed by UUID with type UPDATE, like records and product tracking.
                ExponentialBackOffValue exponentialBackOffValue = ExponentialBackOffSingleton.getInstance().get(new BackOffKey(recipeProduced.getUuid(), BackOffKey.ExponentialBackoffKeyType.UPDATE));
                if (exponentialBackOffValue != null && !ExponentialBackOffSingleton.getInstance().canStart(exponentialBackOffValue)) {
                    index++;
                    continue;
                }
                mLogger.debug("RecipeProduced to synchronize : " + recipeProduced.getIdOnTablet());
                try {
                    // 1 - Construct the RecipeProduced DTO to send it to the server
                    RecipeProducedBean recipeProducedServerBean = new RecipeProducedBean(recipeProduced);
                    // 2 - Synchronize the RecipeProduced
                    recipeProducedServerBean = service.synchronizeRecipeProduced(recipeProducedServerBean);
                    // 3 - Saving the result
                    RecipeProducedSynchronizeServiceBean recipeProducedSynchronizeServiceBean = new RecipeProducedSynchronizeServiceBean(recipeProducedServerBean);
                    // Saves what the server returned; the flag below depends on this succeeding.
                    recipeProducedSynchronizeServiceBean.saveInTransaction();

                    atLeastOneSynchroIsOK = true;
                    mLogger.debug("RecipeProduced synchronized : " + recipeProduced.getIdOnTablet() + ", " + recipeProduced.getIdOnServer());

                } catch (PlatformException e) {
                    index++;
                    mLogger.error("Problem during the synchronization of RecipeProduced : " + recipeProduced.getIdOnTablet(), e);
                    if(ExponentialBackOffSingleton.getInstance().isGlobalError(e)) {
                        ExponentialBackOffSingleton.getInstance().stopService((EezyTraceApplication) getApplication(), backOffKey);
                        return false;
                    }
                    // Recorded only for non-global errors, since a global error has already
                    // returned.
                    BackOffKey.ExponentialBackoffKeyType.UPDATE.updateExponentialBackup(recipeProduced.getUuid());
                } catch (Exception ex) {
                    index++;
                    mLogger.error("Problem during the synchronization of RecipeProduced : " + recipeProduced.getIdOnTablet(), new PlatformException(CodeException.SYNCHRONIZE_ERROR, "Problem during the synchronization of RecipeProduced : " + recipeProduced.getIdOnTablet(), ex));
                    BackOffKey.ExponentialBackoffKeyType.UPDATE.updateExponentialBackup(recipeProduced.getUuid());
                }
            }
        }
        return atLeastOneSynchroIsOK;
    }

    /**
     * Sends pending tablet alerts in batches of the bean batch size, returning true once one alert
     * is sent and saved. The backoff key is the alert id as text with type CREATE, so an alert
     * with id 42 uses the key 42.
     */
    private boolean synchronizeAlert(IService service, int synchroBeanBatchSize, int synchroBeanMaxSendError) throws PlatformException {
        boolean atLeastOneSynchroIsOK = false;
        int beanIndex = 0;
        while (TabletAlertDAO.getInstance().countToSynchronize() > 0 && beanIndex <= synchroBeanMaxSendError) {
            List<TabletAlert> beansToSend = TabletAlertDAO.getInstance().findToSynchronize(synchroBeanBatchSize);
            for (TabletAlert bean : beansToSend) {
                // String.valueOf turns the id into the key text; the catches below build the same
                // text.
                ExponentialBackOffValue exponentialBackOffValue = ExponentialBackOffSingleton.getInstance().get(new BackOffKey(String.valueOf(bean.getId()), BackOffKey.ExponentialBackoffKeyType.CREATE));
                if (exponentialBackOffValue != null && !ExponentialBackOffSingleton.getInstance().canStart(exponentialBackOffValue)) {
                    beanIndex++;
                    continue;
                }
                mLogger.debug("Bean to synchronize : " + bean.getId());
                try {
                    // 1 - Construct the TabletAlert DTO to send it to the server
                    TabletAlertBean alertServerBean = new TabletAlertBean();
                    alertServerBean.fill(bean);

                    // Here the bean that is saved next is the one filled from the local alert and
                    // passed to this call, not a value returned from it.
                    service.synchronizeAlert(alertServerBean);

                    TabletAlertSynchronizeServiceBean tabletAlertSynchronizeServiceBean = new TabletAlertSynchronizeServiceBean(alertServerBean);
                    // The flag below is set only after this save succeeds.
                    tabletAlertSynchronizeServiceBean.saveInTransaction();

                    atLeastOneSynchroIsOK = true;
                    mLogger.debug("TabletAlert synchronized : " + bean.getId());

                } catch (PlatformException e) {
                    mLogger.error("Problem during the synchronization of tabletAlert : " + bean.getId(), e);
                    // A global error stops the service and returns false, leaving the remaining
                    // alerts for a later pass.
                    if(ExponentialBackOffSingleton.getInstance().isGlobalError(e)) {
                        ExponentialBackOffSingleton.getInstance().stopService((EezyTraceApplication) getApplication(), backOffKey);
                        return false;
                    }
                    beanIndex++;
                    BackOffKey.ExponentialBackoffKeyType.CREATE.updateExponentialBackup(String.valueOf(bean.getId()));
                } catch (Exception ex) {
                    beanIndex++;
                    mLogger.error("Problem during the synchronization of tabletAlert : " + bean.getId(), new PlatformException(CodeException.SYNCHRONIZE_ERROR, "Problem during the synchronization of tabletAlert : " + bean.getId(), ex));
                    BackOffKey.ExponentialBackoffKeyType.CREATE.updateExponentialBackup(String.valueOf(bean.getId()));
                }
            }
        }

        return atLeastOneSynchroIsOK;
    }

    /**
     * Deletes SynchroParam entries whose referenced parameter entity now has a server id above
     * zero, paging through all entries with synchroBatchSize as the page size. total is counted
     * once before the loop and bounds the offset, so entries added while the loop runs may not be
     * reached in this call.
     */
    private void analyzeSynchroParam(int synchroBatchSize) throws PlatformException {

        long total = SynchroParamDAO.getInstance().countAll();
        long index = 0;


        while (total > index) {
            // Pages by offset over the entries kept so far. With 45 entries, a page size of 20 and
            // none deleted, pages start at 0, 20 and 40.
            List<SynchroParam> beans = SynchroParamDAO.getInstance().findAll(index, (long)synchroBatchSize);
            // An empty page ends the loop early, for example when deletions leave fewer entries
            // than the offset expects.
            if(beans.isEmpty()){
                break;
            }
            // Counted after the page is read, so comparing it with the count after the page's loop
            // gives how many entries this page deleted.
            long countBefore = SynchroParamDAO.getInstance().countAll();
            for (SynchroParam bean : beans) {
                try {
                    mLogger.debug("SynchroParam : " + bean.getId());
                    // Only the eight parameter types listed have a case; an entry of any other
                    // type is left in place on every pass.
                    switch (bean.getParamType()) {
                        case MEALS:
                            Meals meals = MealsDAO.getInstance().findById(bean.getParamId());
                            // An entry is removed only when the meal's server id is not null and
                            // above zero; a missing, zero or negative id keeps it for a later
                            // pass.
                            if (meals.getIdOnServer() != null && meals.getIdOnServer() > 0) {
                                SynchroParamDAO.getInstance().delete(bean);
                            }
                            break;
                        case RESIDUAL:
                            Residual residual = ResidualDAO.getInstance().findById(bean.getParamId());
                            // Same rule as for meals, applied to the residual the entry points to.
                            if (residual.getIdOnServer() != null && residual.getIdOnServer() > 0) {
                                SynchroParamDAO.getInstance().delete(bean);
                            }
                            break;
                        case THING:
                            Thing thing = ThingDAO.getInstance().findById(bean.getParamId());
                            // Same rule, for a thing.
                            if (thing.getIdOnServer() != null && thing.getIdOnServer() > 0) {
                                SynchroParamDAO.getInstance().delete(bean);
                            }
                            break;
                        case ELEMENT:
                            Element element = ElementDAO.getInstance().findById(bean.getParamId());
                            // Same rule, for an element.
                            if (element.getIdOnServer() != null && element.getIdOnServer() > 0) {
                                SynchroParamDAO.getInstance().delete(bean);
                            }
                            break;
                        case FEEDSTOCK:
                            Feedstock feedstock = FeedstockDAO.getInstance().findById(bean.getParamId());
                            // Same rule, for a feedstock.
                            if (feedstock.getIdOnServer() != null && feedstock.getIdOnServer() > 0) {
                                SynchroParamDAO.getInstance().delete(bean);
                            }
                            break;
                        case SUPPLIER:
                            Supplier supplier = SupplierDAO.getInstance().findById(bean.getParamId());
                            // Same rule, for a supplier.
                            if (supplier.getIdOnServer() != null && supplier.getIdOnServer() > 0) {
                                SynchroParamDAO.getInstance().delete(bean);
                            }
                            break;
                        case ZONE:
                            Zone zone = ZoneDAO.getInstance().findById(bean.getParamId());
                            // Same rule, for a zone.
                            if (zone.getIdOnServer() != null && zone.getIdOnServer() > 0) {
                                SynchroParamDAO.getInstance().delete(bean);
                            }
                            break;
                        case CONTROL_ELEMENT:
                            ControlElement controlElement = ControlElementDAO.getInstance().findById(bean.getParamId());
                            // Same rule, for a control element.
                            if (controlElement.getIdOnServer() != null && controlElement.getIdOnServer() > 0) {
                                SynchroParamDAO.getInstance().delete(bean);
                            }
                            break;
                    }
                } catch (PlatformException e) {
                    // A failure for one entry is logged and the next entry of the page is still
                    // checked, and the offset update below still runs.
                    mLogger.error("Problem during the deletion of synchroParam : " + bean.getId(), e);
                } catch (Exception ex) {
                    mLogger.error("Problem during the deletion of synchroParam : " + bean.getId(), new PlatformException(CodeException.DATABASE_DELETE, "Problem during the deletion of synchroParam : " + bean.getId(), ex));

                }
            }
            // Advances the offset by the page size minus the entries this page deleted, because
            // each deletion shifts later entries one place down. With 45 entries, page size 20 and
            // 5 deletions in the first page, index goes from 0 to 15, and the page at offset 15
            // starts with the first entry not yet seen. If all 20 were deleted, index stays at 0
            // and the next page starts at the front again.
            index += synchroBatchSize - (countBefore - SynchroParamDAO.getInstance().countAll());
        }
    }

    /**
     * Sends pending zones with the same batch, backoff and error-limit loop as the other parameter
     * types.
     */
    private boolean synchronizeZone(IService service, int synchroBatchSize, int synchroMaxSendError) throws PlatformException {

        boolean atLeastOneSynchroIsOK = false;
        int index = 0;
        while (ZoneDAO.getInstance().countToSynchronize() > 0 && index <= synchroMaxSendError) {
            List<Zone> toSynchronize = ZoneDAO.getInstance().findToSynchronize(synchroBatchSize);
            for (Zone zone : toSynchronize) {
                // Label followed by id with type CREATE, the same string used by both catches
                // below.
                ExponentialBackOffValue exponentialBackOffValue = ExponentialBackOffSingleton.getInstance().get(new BackOffKey(zone.getLabel() + zone.getId(), BackOffKey.ExponentialBackoffKeyType.CREATE));
                if (exponentialBackOffValue != null && !ExponentialBackOffSingleton.getInstance().canStart(exponentialBackOffValue)) {
                    index++;
                    continue;
                }
                mLogger.debug("Zone to synchronize : " + zone.getId());
                try {
                    // 1 - Construct the Zone DTO to send it to the server
                    ZoneSynchronizeBean zoneBean = new ZoneSynchronizeBean();
                    zoneBean.fill(zone);
                    // 2 - Synchronize the Zone
                    zoneBean = service.synchronizeZone(zoneBean);
                    // 3 - Saving the result
                    ZoneSynchronizeServiceBean ZoneSynchronizeServiceBean = new ZoneSynchronizeServiceBean(zoneBean);
                    // The variable shares its class name, so this is an instance call on the bean
                    // built from the server's answer.
                    ZoneSynchronizeServiceBean.saveInTransaction();
                    atLeastOneSynchroIsOK = true;
                    mLogger.debug("Zone synchronized : " + zone.getId() + ", " + zone.getIdOnServer());
                } catch (PlatformException e) {
                    mLogger.error("Problem during the synchronization of zone : " + zone.getId(), e);
                    // A global error stops the service and returns false, even if some zones were
                    // already sent.
                    if(ExponentialBackOffSingleton.getInstance().isGlobalError(e)) {
                        ExponentialBackOffSingleton.getInstance().stopService((EezyTraceApplication) getApplication(), backOffKey);
                        return false;
                    }
                    index++;
                    BackOffKey.ExponentialBackoffKeyType.CREATE.updateExponentialBackup(zone.getLabel() + zone.getId());
                } catch (Exception ex) {
                    index++;
                    mLogger.error("Problem during the synchronization of zone : " + zone.getId(), new PlatformException(CodeException.SYNCHRONIZE_ERROR, "Problem during the synchronization of zone : " + zone.getId(), ex));
                    BackOffKey.ExponentialBackoffKeyType.CREATE.updateExponentialBackup(zone.getLabel() + zone.getId());
                }
            }
        }
        return atLeastOneSynchroIsOK;
    }

    /**
     * Sends pending alert events in batches of the bean batch size, keyed by UUID with type
     * CREATE, with the same error limit and global-error handling as the other steps.
     */
    private boolean synchronizeAlertEvent(IService service, int synchroBatchSize, int synchroMaxSendError) throws PlatformException {

        boolean atLeastOneSynchroIsOK = false;
        int index = 0;
        while (AlertEventDAO.getInstance().countToSynchronize() > 0 && index <= synchroMaxSendError) {
            List<AlertEvent> toSynchronize = AlertEventDAO.getInstance().findToSynchronize(synchroBatchSize);
            for (AlertEvent alertEvent : toSynchronize) {
                // The UUID with type CREATE, matching the string passed to updateExponentialBackup
                // below.
                ExponentialBackOffValue exponentialBackOffValue = ExponentialBackOffSingleton.getInstance().get(new BackOffKey(alertEvent.getUuid(), BackOffKey.ExponentialBackoffKeyType.CREATE));
                if (exponentialBackOffValue != null && !ExponentialBackOffSingleton.getInstance().canStart(exponentialBackOffValue)) {
                    index++;
                    continue;
                }
                if(ExponentialBackOffSingleton.getInstance().canStart(exponentialBackOffValue)) {
                    mLogger.debug("AlertEvent to synchronize : " + alertEvent.getIdOnTablet());
                    try {
                        // 1 - Construct the AlertEvent DTO to send it to the server
                        AlertEventBean alertEventBean = new AlertEventBean();
                        alertEventBean.fill(alertEvent);
                        // 2 - Synchronize the AlertEvent
                        alertEventBean = service.synchronizeAlertEvent(alertEventBean);
                        // 3 - Saving the result
                        AlertEventSynchronizeServiceBean alertEventSynchronizeServiceBean = new AlertEventSynchronizeServiceBean(alertEventBean);
                        // Saves the bean the server returned; the flag is set only after this.
                        alertEventSynchronizeServiceBean.saveInTransaction();
                        atLeastOneSynchroIsOK = true;
                        mLogger.debug("AlertEvent synchronized : " + alertEvent.getIdOnTablet() + ", " + alertEvent.getIdOnServer());
                    } catch (PlatformException e) {
                        mLogger.error("Problem during the synchronization of AlertEvent : " + alertEvent.getIdOnTablet(), e);
                        // On a global error the service is stopped and false is returned at once.
                        if(ExponentialBackOffSingleton.getInstance().isGlobalError(e)) {
                            ExponentialBackOffSingleton.getInstance().stopService((EezyTraceApplication) getApplication(), backOffKey);
                            return false;
                        }
                        index++;
                        BackOffKey.ExponentialBackoffKeyType.CREATE.updateExponentialBackup(alertEvent.getUuid());
                    } catch (Exception ex) {
                        index++;
                        mLogger.error("Problem during the synchronization of AlertEvent : " + alertEvent.getIdOnTablet(), new PlatformException(CodeException.SYNCHRONIZE_ERROR, "Problem during the synchronization of AlertEvent : " + alertEvent.getIdOnTablet(), ex));
                        BackOffKey.ExponentialBackoffKeyType.CREATE.updateExponentialBackup(alertEvent.getUuid());
                    }
                }
            }
        }
        return atLeastOneSynchroIsOK;
    }

    /**
     * Sends pending alert event users in batches of the bean batch size, keyed by UUID with type
     * CREATE.
     */
    private boolean synchronizeAlertEventUser(IService service, int synchroBatchSize, int synchroMaxSendError) throws PlatformException {

        boolean atLeastOneSynchroIsOK = false;
        int index = 0;
        while (AlertEventUserDAO.getInstance().countToSynchronize() > 0 && index <= synchroMaxSendError) {
            List<AlertEventUser> toSynchronize = AlertEventUserDAO.getInstance().findToSynchronize(synchroBatchSize);
            for (AlertEventUser alertEventUser : toSynchronize) {
                // The same UUID is used when a failure is backed off below.
                ExponentialBackOffValue exponentialBackOffValue = ExponentialBackOffSingleton.getInstance().get(new BackOffKey(alertEventUser.getUuid(), BackOffKey.ExponentialBackoffKeyType.CREATE));
                if (exponentialBackOffValue != null && !ExponentialBackOffSingleton.getInstance().canStart(exponentialBackOffValue)) {
                    index++;
                    continue;
                }
                mLogger.debug("AlertEventUser to synchronize : " + alertEventUser.getIdOnTablet());
                try {
                    // 1 - Construct the AlertEventUser DTO to send it to the server
                    AlertEventUserBean alertEventUserBean = new AlertEventUserBean();
                    alertEventUserBean.fill(alertEventUser);
                    // 2 - Synchronize the AlertEventUser
                    alertEventUserBean = service.synchronizeAlertEventUser(alertEventUserBean);
                    // 3 - Saving the result
                    AlertEventUserSynchronizeServiceBean alertEventUserSynchronizeServiceBean = new AlertEventUserSynchronizeServiceBean(alertEventUserBean);
                    // Saves what the server returned for this alert event user.
                    alertEventUserSynchronizeServiceBean.saveInTransaction();
                    atLeastOneSynchroIsOK = true;
                    mLogger.debug("AlertEventUser synchronized : " + alertEventUser.getIdOnTablet() + ", " + alertEventUser.getIdOnServer());
                } catch (PlatformException e) {
                    mLogger.error("Problem during the synchronization of AlertEventUser : " + alertEventUser.getIdOnTablet(), e);
                    // A global error stops the service and returns false, leaving the rest for a
                    // later pass.
                    if(ExponentialBackOffSingleton.getInstance().isGlobalError(e)) {
                        ExponentialBackOffSingleton.getInstance().stopService((EezyTraceApplication) getApplication(), backOffKey);
                        return false;
                    }
                    BackOffKey.ExponentialBackoffKeyType.CREATE.updateExponentialBackup(alertEventUser.getUuid());
                    index++;
                } catch (Exception ex) {
                    index++;
                    mLogger.error("Problem during the synchronization of AlertEventUser : " + alertEventUser.getIdOnTablet(), new PlatformException(CodeException.SYNCHRONIZE_ERROR, "Problem during the synchronization of AlertEventUser : " + alertEventUser.getIdOnTablet(), ex));
                    BackOffKey.ExponentialBackoffKeyType.CREATE.updateExponentialBackup(alertEventUser.getUuid());
                }
            }
        }
        return atLeastOneSynchroIsOK;
    }

    /**
     * Sends pending alert statuses in batches of the bean batch size, keyed by UUID with type
     * CREATE.
     */
    private boolean synchronizeAlertStatus(IService service, int synchroBatchSize, int synchroMaxSendError) throws PlatformException {

        boolean atLeastOneSynchroIsOK = false;
        int alertStatusIndex = 0;
        while (AlertStatusDAO.getInstance().countToSynchronize() > 0 && alertStatusIndex <= synchroMaxSendError) {
            List<AlertStatus> toSynchronize = AlertStatusDAO.getInstance().findToSynchronize(synchroBatchSize);
            for (AlertStatus alertStatus : toSynchronize) {
                // The same UUID and type are used by the catches below.
                ExponentialBackOffValue exponentialBackOffValue = ExponentialBackOffSingleton.getInstance().get(new BackOffKey(alertStatus.getUuid(), BackOffKey.ExponentialBackoffKeyType.CREATE));
                if (exponentialBackOffValue != null && !ExponentialBackOffSingleton.getInstance().canStart(exponentialBackOffValue)) {
                    alertStatusIndex++;
                    continue;
                }
                mLogger.debug("AlertStatus to synchronize : " + alertStatus.getIdOnTablet());
                try {
                    // 1 - Construct the AlertStatus DTO to send it to the server
                    AlertStatusBean alertStatusBean = new AlertStatusBean();
                    alertStatusBean.fill(alertStatus);
                    // 2 - Synchronize the AlertStatus
                    alertStatusBean = service.synchronizeAlertStatus(alertStatusBean);
                    // 3 - Saving the result
                    AlertStatusSynchronizeServiceBean alertStatusSynchronizeServiceBean = new AlertStatusSynchronizeServiceBean(alertStatusBean);
                    // Saves the bean returned by the server; the flag depends on this succeeding.
                    alertStatusSynchronizeServiceBean.saveInTransaction();
                    atLeastOneSynchroIsOK = true;
                    mLogger.debug("AlertStatus synchronized : " + alertStatus.getIdOnTablet() + ", " + alertStatus.getIdOnServer());
                } catch (PlatformException e) {
                    mLogger.error("Problem during the synchronization of AlertStatus : " + alertStatus.getIdOnTablet(), e);
                    // A global error stops the service and returns false at once.
                    if(ExponentialBackOffSingleton.getInstance().isGlobalError(e)) {
                        ExponentialBackOffSingleton.getInstance().stopService((EezyTraceApplication) getApplication(), backOffKey);
                        return false;
                    }
                    alertStatusIndex++;
                    BackOffKey.ExponentialBackoffKeyType.CREATE.updateExponentialBackup(alertStatus.getUuid());
                } catch (Exception ex) {
                    alertStatusIndex++;
                    mLogger.error("Problem during the synchronization of AlertStatus : " + alertStatus.getIdOnTablet(), new PlatformException(CodeException.SYNCHRONIZE_ERROR, "Problem during the synchronization of AlertStatus : " + alertStatus.getIdOnTablet(), ex));
                    BackOffKey.ExponentialBackoffKeyType.CREATE.updateExponentialBackup(alertStatus.getUuid());
                }
            }
        }
        return atLeastOneSynchroIsOK;
    }

    private boolean synchronizeTodoStatus(IService service, int synchroBatchSize, int synchroMaxSendError) throws PlatformException {

        boolean atLeastOneSynchroIsOK = false;
        int todoStatusIndex = 0;
        while (TodoStatusDAO.getInstance().countToSynchronize() > 0 && todoStatusIndex <= synchroMaxSendError) {
            List<TodoStatus> toSynchronize = TodoStatusDAO.getInstance().findToSynchronize(synchroBatchSize);
            for (TodoStatus todoStatus : toSynchronize) {
                // The same UUID and type are used when a failure is backed off below.
                ExponentialBackOffValue exponentialBackOffValue = ExponentialBackOffSingleton.getInstance().get(new BackOffKey(todoStatus.getUuid(), BackOffKey.ExponentialBackoffKeyType.CREATE));
                if (exponentialBackOffValue != null && !ExponentialBackOffSingleton.getInstance().canStart(exponentialBackOffValue)) {
                    todoStatusIndex++;
                    continue;
                }
                mLogger.debug("TodoStatus to synchronize : " + todoStatus.getIdOnTablet());
                try {
                    // 1 - Construct the TodoStatus DTO to send it to the server
                    TodoStatusBean todoStatusBean = new TodoStatusBean();
                    todoStatusBean.fill(todoStatus);
                    // 2 - Synchronize the TodoStatus
                    todoStatusBean = service.synchronizeTodoStatus(todoStatusBean);
                    // 3 - Saving the result
                    TodoStatusSynchronizeServiceBean todoStatusSynchronizeServiceBean = new TodoStatusSynchronizeServiceBean(todoStatusBean);
                    todoStatusSynchronizeServiceBean.saveInTransaction();
                    atLeastOneSynchroIsOK = true;
                    mLogger.debug("TodoStatus synchronized : " + todoStatus.getIdOnTablet() + ", " + todoStatus.getIdOnServer());
                } catch (PlatformException e) {
                    mLogger.error("Problem during the synchronization of TodoStatus : " + todoStatus.getIdOnTablet(), e);
                    // A global error stops the service and returns false, whatever was sent
                    // before.
                    if(ExponentialBackOffSingleton.getInstance().isGlobalError(e)) {
                        ExponentialBackOffSingleton.getInstance().stopService((EezyTraceApplication) getApplication(), backOffKey);
                        return false;
                    }
                    todoStatusIndex++;
                    BackOffKey.ExponentialBackoffKeyType.CREATE.updateExponentialBackup(todoStatus.getUuid());
                } catch (Exception ex) {
                    todoStatusIndex++;
                    mLogger.error("Problem during the synchronization of TodoStatus : " + todoStatus.getIdOnTablet(), new PlatformException(CodeException.SYNCHRONIZE_ERROR, "Problem during the synchronization of TodoStatus : " + todoStatus.getIdOnTablet(), ex));
                    BackOffKey.ExponentialBackoffKeyType.CREATE.updateExponentialBackup(todoStatus.getUuid());
                }
            }
        }
        return atLeastOneSynchroIsOK;
    }

    private boolean synchronizeTodoEvent(IService service, int synchroBatchSize, int synchroMaxSendError) throws PlatformException {

        boolean atLeastOneSynchroIsOK = false;
        // The tablet is found the same way as in synchronizeRecord: its code is read and matched
        // against serial numbers.
        String codeTablet = new SessionApplication().getTabletCode(getApplicationContext());
        Tablet tablet = TabletDAO.getInstance().findBySerialNumber(codeTablet);
        int todoEventIndex = 0;
        // Both the count and the fetch take the tablet found above.
        while (TodoEventDAO.getInstance().countToSynchronize(tablet) > 0 && todoEventIndex <= synchroMaxSendError) {
            List<TodoEvent> toSynchronize = TodoEventDAO.getInstance().findToSynchronize(synchroBatchSize, tablet);
            for (TodoEvent todoEvent : toSynchronize) {
                // The UUID with type CREATE, matching the catches below.
                ExponentialBackOffValue exponentialBackOffValue = ExponentialBackOffSingleton.getInstance().get(new BackOffKey(todoEvent.getUuid(), BackOffKey.ExponentialBackoffKeyType.CREATE));
                if (exponentialBackOffValue != null && !ExponentialBackOffSingleton.getInstance().canStart(exponentialBackOffValue)) {
                    todoEventIndex++;
                    continue;
                }
                // A held event is skipped without any backoff being recorded for it, but it counts
                // toward the error limit.
                if(!canSynchronizeTodoEvent(todoEvent, tablet)){
                    todoEventIndex++;
                    continue;
                }
                mLogger.debug("TodoEvent to synchronize : " + todoEvent.getIdOnTablet());
                try {
                    // 1 - Construct the TodoEvent DTO to send it to the server
                    TodoEventBean todoEventBean = new TodoEventBean();
                    todoEventBean.fill(todoEvent);
                    // 2 - Synchronize the TodoEvent
                    todoEventBean = service.synchronizeTodoEvent(todoEventBean);
                    // 3 - Saving the result
                    TodoEventSynchronizeServiceBean todoEventSynchronizeServiceBean = new TodoEventSynchronizeServiceBean(todoEventBean);
                    // Saves the bean returned by the server; only then does the event count as
                    // sent.
                    todoEventSynchronizeServiceBean.saveInTransaction();
                    atLeastOneSynchroIsOK = true;
                    mLogger.debug("TodoEvent synchronized : " + todoEvent.getIdOnTablet() + ", " + todoEvent.getIdOnServer());
                } catch (PlatformException e) {
                    mLogger.error("Problem during the synchronization of TodoEvent : " + todoEvent.getIdOnTablet(), e);
                    // A global error stops the service and returns false, leaving later events for
                    // the next pass.
                    if(ExponentialBackOffSingleton.getInstance().isGlobalError(e)) {
                        ExponentialBackOffSingleton.getInstance().stopService((EezyTraceApplication) getApplication(), backOffKey);
                        return false;
                    }
                    todoEventIndex++;
                    BackOffKey.ExponentialBackoffKeyType.CREATE.updateExponentialBackup(todoEvent.getUuid());
                } catch (Exception ex) {
                    todoEventIndex++;
                    mLogger.error("Problem during the synchronization of TodoEvent : " + todoEvent.getIdOnTablet(), new PlatformException(CodeException.SYNCHRONIZE_ERROR, "Problem during the synchronization of TodoEvent : " + todoEvent.getIdOnTablet(), ex));
                    BackOffKey.ExponentialBackoffKeyType.CREATE.updateExponentialBackup(todoEvent.getUuid());
                }
            }
        }
        return atLeastOneSynchroIsOK;
    }

    /**
     * Sends pending attendance rows with the bean batch size and error limit; it is the last
     * sending step before analyzeSynchroParam runs.
     */
    private boolean synchronizeAttendance(IService service, int synchroAttendanceBatchSize, int synchroAttendanceMaxSendError) throws PlatformException {
        boolean atLeastOneSynchroIsOK = false;
        int index = 0;
        while (AttendanceDAO.getInstance().countToSynchronize() > 0 && index <= synchroAttendanceMaxSendError) {
            List<Attendance> attendancesToSend = AttendanceDAO.getInstance().findToSynchronize(synchroAttendanceBatchSize);
            for (Attendance attendance : attendancesToSend) {
                // The UUID with type CREATE, used again by the catches below.
                ExponentialBackOffValue exponentialBackOffValue = ExponentialBackOffSingleton.getInstance().get(new BackOffKey(attendance.getUuid(), BackOffKey.ExponentialBackoffKeyType.CREATE));
                if (exponentialBackOffValue != null && !ExponentialBackOffSingleton.getInstance().canStart(exponentialBackOffValue)) {
                    index++;
                    continue;
                }
                mLogger.debug("Attendance to synchronize : " + attendance.getIdOnTablet());
                try {
                    // 1 - Construct the attendance DTO to send it to the server
                    AttendanceBean attendanceServerBean = new AttendanceBean();
                    attendanceServerBean.fill(attendance);

                    // 2 - Synchronize the attendance
                    attendanceServerBean = service.synchronizeAttendance(attendanceServerBean);

                    // 3 - Saving the result
                    AttendanceSynchronizeServiceBean attendanceSynchronizeServiceBean = new AttendanceSynchronizeServiceBean(attendanceServerBean);
                    // Saves what the server returned; the flag is set only after this succeeds.
                    attendanceSynchronizeServiceBean.saveInTransaction();

                    atLeastOneSynchroIsOK = true;
                    mLogger.debug("Attendance synchronized : " + attendance.getIdOnTablet() + ", " + attendance.getIdOnServer());

                } catch (PlatformException e) {
                    mLogger.error("Problem during the synchronization of Attendance : " + attendance.getIdOnTablet(), e);
                    // A global error stops the service and returns false at once.
                    if(ExponentialBackOffSingleton.getInstance().isGlobalError(e)) {
                        ExponentialBackOffSingleton.getInstance().stopService((EezyTraceApplication) getApplication(), backOffKey);
                        return false;
                    }
                    // Only non-global errors reach this backoff, since a global error has already
                    // returned.
                    BackOffKey.ExponentialBackoffKeyType.CREATE.updateExponentialBackup(attendance.getUuid());
                    index++;
                } catch (Exception ex) {
                    index++;
                    BackOffKey.ExponentialBackoffKeyType.CREATE.updateExponentialBackup(attendance.getUuid());
                    mLogger.error("Problem during the synchronization of Attendance : " + attendance.getIdOnTablet(), new PlatformException(CodeException.SYNCHRONIZE_ERROR, "Problem during the synchronization of Attendance : " + attendance.getIdOnTablet(), ex));
                }
            }
        }

        return atLeastOneSynchroIsOK;
    }

    // A TodoEvent waits while one of its records from this tablet is not yet on the server
    private boolean canSynchronizeTodoEvent(TodoEvent todoEvent, Tablet tablet){
        // Starts as true, so an event whose record collection is null or empty is allowed.
        boolean result = true;
        Collection<TodoEventRecord> todoEventRecords = todoEvent.getTodoEventRecords();
        if(todoEventRecords != null && !todoEventRecords.isEmpty()) {
            for (TodoEventRecord todoEventRecord : todoEventRecords) {
                // Objects.equals compares the tablet ids without failing on null; the first record
                // from this tablet with a null server id holds the event, and the loop stops
                // there. Records from other tablets never hold it, even without a server id.
                if(Objects.equals(todoEventRecord.getRecord().getTablet().getId(), tablet.getId()) && todoEventRecord.getRecord().getIdOnServer() == null) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }
}
