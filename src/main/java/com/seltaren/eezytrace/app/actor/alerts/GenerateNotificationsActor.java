/*
 * Takes each AlertEvent, as queued by CheckConditionsActor, saves it in one database transaction
 * and then passes it to ShowNotificationsActor. A provider is built from the event by the factory.
 * When that provider is a ReminderTRAlertEventProvider, a relation row to its type record is
 * written in the same transaction, so the event and its relation commit or roll back together. The
 * event is forwarded only after the transaction ends without an SQLException. Any failure is
 * thrown as a PlatformException, which the base run loop logs before it takes the next message.
 */
package com.seltaren.eezytrace.app.actor.alerts;

import com.seltaren.eezytrace.app.actor.AbstractTypeActor;
import com.seltaren.eezytrace.beans.alerts.alertEvent.AlertEventTypeFactory;
import com.seltaren.eezytrace.beans.alerts.alertEvent.provider.ReminderTRAlertEventProvider;
import com.seltaren.eezytrace.beans.alerts.alertEvent.provider.TypeAlertEventProvider;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseManager;
import com.seltaren.eezytrace.database.dao.alerts.AlertEventDAO;
import com.seltaren.eezytrace.database.dao.alerts.AlertEventObjectRelationDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.alerts.AlertEvent;
import com.seltaren.eezytrace.models.alerts.AlertEventObjectRelation;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.concurrent.Callable;

/**
 * This actor is called by CheckConditionsActor and its message is the AlertEvent
 */
public class GenerateNotificationsActor extends AbstractTypeActor<AlertEvent> {

    private static final Logger mLogger = Logger.getLogger(GenerateNotificationsActor.class);

    /**
     * Downstream actor that receives every saved event; it is set by the constructor and can be
     * swapped through setShowNotificationsActor.
     */
    private ShowNotificationsActor mShowNotificationsActor;

    public GenerateNotificationsActor(final ShowNotificationsActor mShowNotificationsActor){
        this.mShowNotificationsActor = mShowNotificationsActor;
    }

    @Override
    protected void process(final AlertEvent alertEvent) throws PlatformException {
        mLogger.debug("### GenerateNotificationsActor");

        // Creates the correct provider
        AlertEventTypeFactory factory = new AlertEventTypeFactory();
        // A null provider means the factory has no implementation for this event's code, so
        // nothing is saved or shown for it.
        final TypeAlertEventProvider typeAlertEventProvider = factory.getInstanceWithCode(alertEvent);
        if(typeAlertEventProvider == null) throw new PlatformException(CodeException.STANDARD_NOT_IMPLEMENTED,"TypeAlertEventProvider is null because factory impossible to construct.");

        // Creates a transaction to add the alert and to guarantee the integrity (rollback) on all operations
        // Geting connexion for transction
        try {
            // The work runs on the helper's connection source; an SQLException from it stops the
            // method before the event is queued downstream.
            TransactionManager.callInTransaction(DatabaseManager.getInstance().getHelper().getConnectionSource(),
                    new Callable<AlertEvent>() {
                        public AlertEvent call() throws Exception {
                            // save alert event to transaction
                            AlertEventDAO.getInstance().createOrUpdate(alertEvent);
                            // save object event to transaction if type_record is filled by Reminder
                            if(typeAlertEventProvider instanceof ReminderTRAlertEventProvider) {
                                ReminderTRAlertEventProvider reminderTRAlertEventProvider = (ReminderTRAlertEventProvider) typeAlertEventProvider;
                                // The type record id comes from the result type held by the
                                // provider that the factory built for this event.
                                Long typeRecordId = reminderTRAlertEventProvider.getResultType().getTypeRecordId();
                                AlertEventObjectRelation alertEventObjectRelation = new AlertEventObjectRelation(alertEvent, AlertEventObjectRelation.EnumObjectType.TYPE_RECORD, typeRecordId);
                                AlertEventObjectRelationDAO.getInstance().createOrUpdate(alertEventObjectRelation);
                            }
                            // The returned event is not used by the caller; the transaction is run
                            // only for its writes.
                            return alertEvent;
                        }
                    });
        } catch (SQLException e) {
            throw new PlatformException(CodeException.DATABASE_CREATE_OR_UPDATE,"Error during creation alert_event.", e);
        }

        // Reached only after the transaction has completed, so ShowNotificationsActor only sees
        // events that were stored.
        try {
            // if create alert_event it will generate the Notification
            mShowNotificationsActor.putInQueue(alertEvent);
        } catch (InterruptedException e) {
            // The interruption is wrapped so that the base run loop logs it like any other
            // processing error.
            throw new PlatformException(CodeException.THREAD_INTERRUPED,"InterruptedException with ShowNotificationsActor.putInQueue()",e);
        }
    }

    @Override
    protected void queueIsEmpty(){

    }

    public void setShowNotificationsActor(ShowNotificationsActor showNotificationsActor) {
        this.mShowNotificationsActor = showNotificationsActor;
    }
}
