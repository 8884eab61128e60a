package com.seltaren.eezytrace.app.actor.todo;

import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.actor.AbstractTypeActor;
import com.seltaren.eezytrace.beans.todo.TodoTypeFactory;
import com.seltaren.eezytrace.beans.todo.provider.TodoTypeProvider;
import com.seltaren.eezytrace.common.enums.todo.EnumCodeTypeTodo;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.DatabaseManager;
import com.seltaren.eezytrace.database.dao.core.ProfileDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoEventDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoEventHistoryDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoEventProfileDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoEventProfileHistoryDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoSiteDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoStatusDAO;
import com.seltaren.eezytrace.database.dao.zone.SurfaceDAO;
import com.seltaren.eezytrace.database.dao.zone.ZoneDAO;
import com.seltaren.eezytrace.helper.TimeHelper;
import com.seltaren.eezytrace.helper.TodoHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.todo.Todo;
import com.seltaren.eezytrace.models.todo.TodoEvent;
import com.seltaren.eezytrace.models.todo.TodoEventHistory;
import com.seltaren.eezytrace.models.todo.TodoEventProfile;
import com.seltaren.eezytrace.models.todo.TodoEventProfileHistory;
import com.seltaren.eezytrace.models.todo.TodoSite;
import com.seltaren.eezytrace.models.todo.TodoStatus;
import com.seltaren.eezytrace.models.zone.Surface;
import com.seltaren.eezytrace.models.zone.Zone;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Generate TodoEvent, and update TodoEventHistory for user and TodoStatus of the TodoCron.
 */
public class GenerateTodoEventActor extends AbstractTypeActor<TodoStatus> {

    /**
     * Define Logger instance to use in GenerateTodoEventActor class.
     */
    private static final Logger mLogger = Logger.getLogger(GenerateTodoEventActor.class);

    @Override
    protected void process(TodoStatus todoStatus) throws PlatformException {
        Tablet tablet = SessionApplication.getInstance().getTablet();

        Todo todo = todoStatus.getTodo();
        Site site = tablet.getSite();

        //Verify if zone (or surface) is active and if record Todo type is active for current site.
        if (todo.getCodeType() == EnumCodeTypeTodo.TODO_ZONE) {
            // A null result means the zone is not active for this site.
            Zone zoneActive = ZoneDAO.getInstance().findByZoneActiveAndSite(todo.getZone(), site);
            if (zoneActive != null) {
                generateTodoEvent(todoStatus, todo, tablet);
            } else {
                //Zone is not active : so CheckList associate to zone is inactive.
                mLogger.warn("Zone is not active for todo id = " + todo.getId());
                updateTodoStatusBecauseNoGenerationTodoEvent(todoStatus, todo);
            }
        } else if (todo.getCodeType() == EnumCodeTypeTodo.TODO_SURFACE) {
            // Both the surface and its zone must be active for this site; either one being
            // inactive gives null.
            Surface surfaceActive = SurfaceDAO.getInstance().findBySurfaceActiveAndZoneActiveAndSite(todo.getSurface(), site);
            if (surfaceActive != null) {
                generateTodoEvent(todoStatus, todo, tablet);
            } else {
                //Surface is not active or zone (of surface) is not active : so CheckList associate to surface is inactive.
                mLogger.warn("Surface is not active or Zone (of surface) is not active for todo id = " + todo.getId());
                updateTodoStatusBecauseNoGenerationTodoEvent(todoStatus, todo);
            }
        } else {
            //Verify if the current todoSite is active. ( if record Todo type is active (todoSite.active = true))
            TodoSite todoSiteActive = TodoSiteDAO.getInstance().findByTodoAndSite(todo, site);
            if (todoSiteActive != null) {
                generateTodoEvent(todoStatus, todo, tablet);
            } else {
                //todoSite is not active (true) : so CheckList associate to todoSite is inactive.
                mLogger.warn("todoSite is not active (true) for todo id = " + todo.getId());
                updateTodoStatusBecauseNoGenerationTodoEvent(todoStatus, todo);
            }
        }
    }

    /**
     * Restarts the cron from the earliest stored next run. If that lookup fails, the service is
     * started with the fixed value 10000 so the cron still runs.
     */
    @Override
    protected void queueIsEmpty() {
        try {
            //Update the next run for CRON because the queue is empty.
            TodoHelper.searchFirstNextRunAndRestartCron(TimeHelper.getCurrentDate());
        } catch (DatabaseException e) {
            mLogger.error("Error during determine nextRun (TodoStatus) for restart CRON Todo : restart with default value.", e);
            //Start the todoIntentService in default case
            EezyTraceApplication.getInstance().startTodoIntentService(10000);
        }
    }

    /**
     * Generate todo event for the current todo in database, and its associate TodoEventHistory and TodoEventProfile.
     *
     * @param todoStatus :
     *                   TodoStatus need to update TodoStatus after treatment.
     * @param todo       : the current todo.
     * @param tablet     : the current tablet.
     * @throws com.seltaren.eezytrace.common.exception.PlatformException : todoTypeProvider is not instantiate, or error during update or create record in database.
     */
    private void generateTodoEvent(TodoStatus todoStatus, Todo todo, Tablet tablet) throws PlatformException {
        TodoTypeFactory todoTypeFactory = new TodoTypeFactory();
        TodoTypeProvider todoTypeProvider = todoTypeFactory.getInstanceWithCode(todo);

        if (todoTypeProvider == null) {
            throw new PlatformException(CodeException.STANDARD_NOT_IMPLEMENTED, "TodoTypeProvider is null because factory impossible to construct.");
        }

        List<TodoEvent> todoEventConditions = todoTypeProvider.checkConditions(todo, tablet);

        if (todoEventConditions != null && !todoEventConditions.isEmpty()) {
            final Date currentDate = TimeHelper.getCurrentDate();
            List<TodoEvent> todoEvents = new ArrayList<TodoEvent>();
            for (final TodoEvent todoEvent : todoEventConditions) {
                //Verify if the todoEvent still exists on database with this uuid.
                TodoEvent todoEventExistOnDatabase = TodoEventDAO.getInstance().findByUuid(todoEvent.getUuid());
                // An event whose uuid is already stored is reactivated and reused instead of
                // inserted again. It skips the pass that disables older events.
                if (todoEventExistOnDatabase != null) {
                    //Need to reactivate TodoEvent
                    todoEventExistOnDatabase.setActive(true);
                    todoEventExistOnDatabase.setDeleted(null);

                    //Need to add todoEventExistOnDatabase (todoEvent existing updated) into todoEvents, like this, if
                    //it is not disabled after below code, the updated parameter will be to true.
                    todoEvents.add(todoEventExistOnDatabase);
                } else {
                    todoEvents.add(todoEvent);

                    //Find all todoEvent active with the current todo and with endDate is lower to todoEvent.getEndDate() in order to disabled all associate todoevent.
                    List<TodoEvent> disabledTodoEvents = TodoEventDAO.getInstance().findBeforeEndDateAndActive(todo, todoEvent.getEndDate());
                    if (disabledTodoEvents != null && !disabledTodoEvents.isEmpty()) {
                        //Disabled all associate todoEvent before end date.
                        for (TodoEvent todoEventToDesactived : disabledTodoEvents) {
                            // Events already collected in this pass are not disabled. Otherwise an
                            // event reactivated or added earlier in the same loop would be
                            // switched off again.
                            boolean isJustAdded = false;
                            for (TodoEvent todoEventAdded : todoEvents) {
                                if (todoEventToDesactived.getUuid().equals(todoEventAdded.getUuid())) {
                                    isJustAdded = true;
                                    break;
                                }
                            }

                            if (!isJustAdded) {
                                todoEventToDesactived.setActive(false);
                                todoEventToDesactived.setDeleted(false);
                                //Mark the todoEvent as updated.
                                todoEventToDesactived.setUpdated(true);
                                TodoEventDAO.getInstance().createOrUpdate(todoEventToDesactived);

                                //Update todoEventHistory with the current date.
                                TodoEventHistory todoEventHistory = TodoEventHistoryDAO.getInstance().findByTodoEvent(todoEventToDesactived);
                                // The history timestamp is moved to now so the deactivation is
                                // recorded as a tablet change.
                                todoEventHistory.setUpdatedAtTablet(currentDate);
                                TodoEventHistoryDAO.getInstance().createOrUpdate(todoEventHistory);
                            }
                        }
                    }
                }
            }


            // Keeps the earliest next run among the processed events, which becomes the status
            // nextRun. Example: next runs 10:00, 08:00, 09:00 give 08:00. A null after a date is
            // ignored; a null first result is replaced by the next one.
            Date firstNextDate = null;
            //Now process each todoEvent in order to create or update else create TodoEventHistory or TodoEventProfile
            for (final TodoEvent todoEvent : todoEvents) {
                try {
                    // Each event is written in its own transaction, so the event, its history and
                    // its profiles commit or roll back together. Events committed before a failure
                    // stay in the database.
                    TransactionManager.callInTransaction(DatabaseManager.getInstance().getHelper().getConnectionSource(),
                            new Callable<Void>() {
                                public Void call() throws Exception {
                                    // The event is saved before its history and profile rows are
                                    // looked up or created for it.
                                    TodoEventDAO.getInstance().createOrUpdate(todoEvent);

                                    //Create or update TodoEventHistory.
                                    TodoEventHistory todoEventHistory = TodoEventHistoryDAO.getInstance().findByTodoEvent(todoEvent);
                                    if (todoEventHistory != null) {
                                        todoEventHistory.setUpdatedAtTablet(currentDate);
                                        TodoEventHistoryDAO.getInstance().createOrUpdate(todoEventHistory);
                                    } else {
                                        TodoEventHistory todoEventHistory1 = new TodoEventHistory(todoEvent, tablet, currentDate);
                                        TodoEventHistoryDAO.getInstance().createOrUpdate(todoEventHistory1);

                                        //When TodoHistory has been created, need to create TodoEventProfile for each profile concerned by the todoEvent.
                                        List<Profile> profiles = ProfileDAO.getInstance().findByTypeRecordProfileAndTodoProfile(todoEvent.getTypeRecord(), todo);
                                        if (profiles != null && !profiles.isEmpty()) {
                                            for (Profile profile : profiles) {
                                                TodoEventProfile todoEventProfile = new TodoEventProfile(todoEvent, tablet.getSite().getClient(), profile);
                                                TodoEventProfileDAO.getInstance().createOrUpdate(todoEventProfile);

                                                TodoEventProfileHistory todoEventProfileHistory = new TodoEventProfileHistory(todoEventProfile, tablet);
                                                TodoEventProfileHistoryDAO.getInstance().createOrUpdate(todoEventProfileHistory);
                                            }
                                        }
                                    }

                                    //Mark the todoEvent as updated.
                                    todoEvent.setUpdated(true);
                                    // The event is saved a second time so the updated flag is
                                    // stored after its related rows.
                                    TodoEventDAO.getInstance().createOrUpdate(todoEvent);

                                    return null;
                                }
                            });
                } catch (SQLException e) {
                    throw new PlatformException(CodeException.DATABASE_CREATE_OR_UPDATE, "Error during create TodoEvent or TodoEventHistory or TodoEventProfile in database.", e);
                }

                //Calculate next run for each todo event and TodoCron.
                Date nextRun = TodoHelper.calculateNextRun(todoEvent);
                if (firstNextDate != null) {
                    if (nextRun != null && nextRun.before(firstNextDate)) {
                        firstNextDate = nextRun;
                    }
                } else {
                    firstNextDate = nextRun;
                }
            }

            try {
                // The status is saved only after every event was processed. firstNextDate may
                // still be null here.
                updateTodoStatus(todoStatus, firstNextDate);

            } catch (DatabaseException e) {
                throw new PlatformException(CodeException.DATABASE_CREATE_OR_UPDATE, "Error during createOrUpdate TodoStatus.", e);
            }

        } else {
            try {
                //No conditions for todoEvent : only calculate the next run.
                final Date firstNextRun = TodoHelper.calculateNextRun(todo, false);
                updateTodoStatus(todoStatus, firstNextRun);

            } catch (DatabaseException e) {
                throw new PlatformException(CodeException.DATABASE_CREATE_OR_UPDATE, "Error during createOrUpdate TodoStatus.", e);
            }
        }
    }

    /*
     * Method to update TodoStatus because not generation TodoEvent.
     *
     * @param todoStatus : TodoStatus to update and create in database.
     * @param todo : TODO to process.
     */
    private void updateTodoStatusBecauseNoGenerationTodoEvent(TodoStatus todoStatus, Todo todo) throws PlatformException {

        TodoTypeFactory todoTypeFactory = new TodoTypeFactory();
        TodoTypeProvider todoTypeProvider = todoTypeFactory.getInstanceWithCode(todo);

        if (todoTypeProvider == null) {
            throw new PlatformException(CodeException.STANDARD_NOT_IMPLEMENTED, "TodoTypeProvider is null because factory impossible to construct.");
        }

        try {
            //Calculate nextRun.
            final Date firstNextDate = TodoHelper.calculateNextRun(todo, false);
            updateTodoStatus(todoStatus, firstNextDate);
        } catch (DatabaseException e) {
            throw new PlatformException(CodeException.DATABASE_CREATE_OR_UPDATE, "Error during createOrUpdate TodoStatus.", e);
        }
    }

    /**
     * Method to update TodoStatus.
     * Set last run and again next run date to todoStatus field, on the Date, set updated field to true and create to the database.
     *
     * @param todoStatus : TodoStatus to update and create in database.
     * @param firstNextRun : next Run date.
     */
    private void updateTodoStatus(TodoStatus todoStatus, Date firstNextRun) throws DatabaseException {
        // lastRun is always now. nextRun is stored as given, including null.
        todoStatus.setLastRun(TimeHelper.getCurrentDate());
        todoStatus.setNextRun(firstNextRun);
        //Mark the todoStatus as updated.
        todoStatus.setUpdated(true);
        TodoStatusDAO.getInstance().createOrUpdate(todoStatus);
    }


}
