package com.seltaren.eezytrace.service.intent;

import android.app.IntentService;
import android.content.Intent;

import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.common.enums.todo.EnumCodeTypeTodo;
import com.seltaren.eezytrace.common.enums.todo.EnumModifyTodo;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.DatabaseManager;
import com.seltaren.eezytrace.database.dao.todo.TodoDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoEventDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoEventHistoryDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoEventProfileDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoEventProfileHistoryDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoProfileDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoStatusDAO;
import com.seltaren.eezytrace.helper.HashHelper;
import com.seltaren.eezytrace.helper.TimeHelper;
import com.seltaren.eezytrace.helper.TodoHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.todo.Todo;
import com.seltaren.eezytrace.models.todo.TodoEvent;
import com.seltaren.eezytrace.models.todo.TodoEventHistory;
import com.seltaren.eezytrace.models.todo.TodoEventProfile;
import com.seltaren.eezytrace.models.todo.TodoEventProfileHistory;
import com.seltaren.eezytrace.models.todo.TodoProfile;
import com.seltaren.eezytrace.models.todo.TodoStatus;
import com.seltaren.eezytrace.service.todo.TodoService;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public class TodoIntentService extends IntentService {
    /**
     * Name handed to the IntentService superclass, which uses it for its worker thread.
     */
    private static final String CRON_INTENT_SERVICE = "TodoIntentService";
    private static final Logger mLogger = Logger.getLogger(TodoIntentService.class);

    public TodoIntentService() {
        super(CRON_INTENT_SERVICE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The outer catch turns any unexpected failure into a logged error and a relaunch, so the
        // cron keeps running.
        try {
            Tablet tablet = SessionApplication.getInstance().getTablet();
            if (tablet != null) {
                // One calendar is taken here so that the expiry check, the due search and the
                // next-run restart all use the same instant.
                final Calendar calendar = GregorianCalendar.getInstance();
                mLogger.info(":::: START TODO CRON " + calendar.getTime().toString() + " ::::");
                HashMap<Long, Set<EnumModifyTodo>> modifytodos = null;
                if (intent != null) {
                    modifytodos = (HashMap<Long, Set<EnumModifyTodo>>) intent.getSerializableExtra("TODO_MODIFY");
                }

                // Each step has its own try block, so a database failure in one step is logged and
                // later steps still run.
                try {
                    createTodoStatusForNewTodo(tablet);
                } catch (DatabaseException databaseException) {
                    mLogger.error("Error during find Todo with No TodoStatus", databaseException);
                }

                if (modifytodos != null) {
                    try {
                        updateTodoStatusForTodoUpdated(modifytodos, tablet);
                    } catch (PlatformException platformEception) {
                        mLogger.error("Error during update TodoStatus for todo updated", platformEception);
                    }
                }

                try {
                    // Events whose end date is before this instant are disabled with their deleted
                    // flag left false.
                    disabledTodoEventExpired(calendar.getTime());
                } catch (DatabaseException databaseException) {
                    mLogger.error("Error during disabled TodoEvent Expired.", databaseException);
                }

                final List<TodoStatus> todoStatusToRun = searchTodoStatusToRun(calendar);
                // searchTodoStatusToRun returns an empty list when its query failed, so a failed
                // search also reaches the restart branch.
                if (todoStatusToRun == null || todoStatusToRun.isEmpty()) {
                    try {
                        TodoHelper.searchFirstNextRunAndRestartCron(calendar.getTime());
                    } catch (DatabaseException databaseException) {
                        mLogger.error("Error during determine nextRun (TodoStatus) for restart CRON Todo.", databaseException);
                        // When the next run cannot be determined, the whole service is rescheduled
                        // after 10000 ms instead.
                        EezyTraceApplication.getInstance().startTodoIntentService(10000);
                    }
                } else {
                    for (final TodoStatus todoStatus : todoStatusToRun) {
                        try {
                            // Each due status is handed to the actor's queue. An interruption
                            // stops queueing the remaining statuses in this pass.
                            EezyTraceApplication.getInstance().getGenerateTodoEventActor().putInQueue(todoStatus);
                        } catch (InterruptedException interruptedException) {
                            break;
                        }
                    }
                }

            } else {
                mLogger.error("Tablet is not in Session : TodoCRON relaunch in 10000 ms.", new PlatformException(CodeException.OBJECT_NULL, "Tablet is not in Session."));
                EezyTraceApplication.getInstance().startTodoIntentService(10000);
            }
        } catch (Exception exception) {
            mLogger.error("Error during executing CRON Todo : TodoCRON relaunch in 10000 ms.", new PlatformException(CodeException.STANDARD_EXCEPTION, "Error during executing CRON Todo.", exception));
            EezyTraceApplication.getInstance().startTodoIntentService(10000);
        }
    }

    /**
     * Queries due statuses once per EnumCodeTypeTodo value and concatenates the results. On a
     * DatabaseException, the statuses fetched for earlier types are kept: if the second type's
     * query fails, only the first type's statuses are returned. The result is never null.
     */
    private List<TodoStatus> searchTodoStatusToRun(final Calendar currentCalendar) {
        final List<TodoStatus> todoStatusList = new ArrayList<TodoStatus>();
        try {

            for (EnumCodeTypeTodo codeTypeTodo : EnumCodeTypeTodo.values()) {
                todoStatusList.addAll(TodoStatusDAO.getInstance().findToRun(codeTypeTodo, currentCalendar.getTime()));
            }
        } catch (DatabaseException databaseException) {
            mLogger.error("Error during search TodoStatus", databaseException);
        }
        return todoStatusList;
    }

    private void createTodoStatusForNewTodo(final Tablet tablet) throws DatabaseException {
        final List<Todo> todos = TodoHelper.findWithoutTodoStatus();

        if ((todos != null) && (!todos.isEmpty())) {
            for (final Todo todo : todos) {
                createTodoStatus(todo, tablet);
            }
        }
    }

    private void updateTodoStatusForTodoUpdated(final HashMap<Long, Set<EnumModifyTodo>> modifytodos, final Tablet tablet) throws PlatformException {
        for (Map.Entry<Long, Set<EnumModifyTodo>> entry : modifytodos.entrySet()) {
            final Long todoId = entry.getKey();

            if (todoId != null) {
                final Todo todoToUpdated = TodoDAO.getInstance().findById(todoId);
                if (todoToUpdated != null) {
                    treatmentAfterUpdateTodo(todoToUpdated, entry.getValue(), tablet);
                }
            }
        }
    }

    private void createTodoStatus(final Todo todo, final Tablet tablet) throws DatabaseException {
        final Date nextRun = TodoHelper.calculateNextRun(todo, true);
        final TodoStatus todoStatus = new TodoStatus(todo, null, nextRun, tablet);
        TodoStatusDAO.getInstance().createOrUpdate(todoStatus);
    }

    private void updateTodoStatusFromTodoUpdated(final Todo todo, final Tablet tablet) throws DatabaseException {
        final TodoStatus todoStatus = TodoStatusDAO.getInstance().findByTodo(todo);

        if (todoStatus != null) {
            todoStatus.setLastRun(null);
            Date nextRun = null;
            if (todo.isActive()) {
                nextRun = TodoHelper.calculateNextRun(todo, true);
            }

            todoStatus.setNextRun(nextRun);
            todoStatus.setUpdated(true);
            todoStatus.setActive(todo.isActive());
            TodoStatusDAO.getInstance().createOrUpdate(todoStatus);
        } else {
            mLogger.error("TodoStatus can't be null in updateTodoStatusFromTodoUpdated method.", new PlatformException(CodeException.OBJECT_NULL, "TodoStatus can't be null in updateTodoStatusFromTodoUpdated method."));
        }
    }

    /**
     * The null first argument is passed through unchanged to the DAO query.
     */
    private void disabledTodoEventExpired(final Date expiryDate) throws DatabaseException {
        final List<TodoEvent> todoEventsExpired = TodoEventDAO.getInstance().findBeforeEndDateAndActive(null, expiryDate);
        disabledTodoEvent(todoEventsExpired, false);
    }

    private void treatmentAfterUpdateTodo(final Todo todoToUpdated, final Set<EnumModifyTodo> enumModifyTodos, final Tablet tablet) throws PlatformException {
        List<TodoEvent> disabledTodoEvents = new ArrayList<TodoEvent>();
        for (EnumModifyTodo enumModifyTodo : enumModifyTodos) {
            if (enumModifyTodo == EnumModifyTodo.SITE || enumModifyTodo == EnumModifyTodo.FREQUENCY || enumModifyTodo == EnumModifyTodo.ACTIVE) {
                disabledTodoEvents.addAll(TodoEventDAO.getInstance().findByTodoAndTodoEventActive(todoToUpdated));
                updateTodoStatusFromTodoUpdated(todoToUpdated, tablet);
            } else if (enumModifyTodo == EnumModifyTodo.SECTION) {
                disabledTodoEvents.addAll(TodoEventDAO.getInstance().findByTodoAndTodoEventActiveAndTodoSectionInactive(todoToUpdated));
                updateTodoStatusFromTodoUpdated(todoToUpdated, tablet);
            } else if (enumModifyTodo == EnumModifyTodo.PROFILE) {
                updatedTodoEventProfile(todoToUpdated, tablet);
            }
        }

        // Collected events are disabled only after every change kind has been handled. They are
        // disabled with deleted set to true, which separates them from expired events.
        if (!disabledTodoEvents.isEmpty()) {
            disabledTodoEvent(disabledTodoEvents, true);
        }
    }

    /**
     * Each event is set inactive, flagged as updated and saved, and then its history record is
     * re-stamped with the current tablet time. No transaction is used, so a failure midway leaves
     * the events already processed saved.
     */
    private void disabledTodoEvent(final List<TodoEvent> disabledTodoEvents, boolean isDeleted) throws DatabaseException {
        if ((disabledTodoEvents != null) && (!disabledTodoEvents.isEmpty())) {
            TodoEventHistory todoEventHistory;
            for (final TodoEvent todoEventToDisabled : disabledTodoEvents) {
                todoEventToDisabled.setActive(false);
                todoEventToDisabled.setDeleted(isDeleted);
                todoEventToDisabled.setUpdated(true);
                TodoEventDAO.getInstance().createOrUpdate(todoEventToDisabled);
                todoEventHistory = TodoEventHistoryDAO.getInstance().findByTodoEvent(todoEventToDisabled);
                todoEventHistory.setUpdatedAtTablet(TimeHelper.getCurrentDate());
                TodoEventHistoryDAO.getInstance().createOrUpdate(todoEventHistory);
            }
        }
    }

    private void updatedTodoEventProfile(final Todo todoToUpdated, final Tablet tablet) throws PlatformException {
        final List<TodoEvent> todoEvents = TodoEventDAO.getInstance().findByTodoAndTodoEventActive(todoToUpdated);

        if ((todoEvents != null) && (!todoEvents.isEmpty())) {
            for (final TodoEvent todoEvent : todoEvents) {
                try {
                    TransactionManager.callInTransaction(DatabaseManager.getInstance().getHelper().getConnectionSource(),
                            new Callable<Void>() {

                                @Override
                                public Void call() throws Exception {
                                    final List<TodoProfile> updatedTodoProfiles = TodoProfileDAO.getInstance().findByTodo(todoEvent.getTodo());

                                    if ((updatedTodoProfiles != null) && (!updatedTodoProfiles.isEmpty())) {
                                        TodoEventProfileHistory todoEventProfileHistory;

                                        final List<TodoEventProfile> updatedTodoEventProfiles = TodoEventProfileDAO.getInstance().findByTodoEvent(todoEvent);
                                        final Date currentDate = TimeHelper.getCurrentDate();

                                        // An event with no event profiles at all makes the
                                        // callable throw, which rolls back this event's
                                        // transaction.
                                        if ((updatedTodoEventProfiles != null) && (!updatedTodoEventProfiles.isEmpty())) {
                                            boolean matchTodoEventProfile;

                                            for (final TodoProfile todoProfile : updatedTodoProfiles) {
                                                matchTodoEventProfile = false;

                                                for (final TodoEventProfile todoEventProfile : updatedTodoEventProfiles) {
                                                    if (todoEvent.getTodo().getId().equals(todoProfile.getTodo().getId())) {
                                                        if (todoEventProfile.getProfile().getId().equals(todoProfile.getProfile().getId())) {
                                                            matchTodoEventProfile = true;
                                                            if ((todoEventProfile.isActive() && (!todoProfile.isActive())) || (!todoEventProfile.isActive() && (todoProfile.isActive()))) {
                                                                todoEventProfile.setActive(todoProfile.isActive());
                                                                TodoEventProfileDAO.getInstance().createOrUpdate(todoEventProfile);

                                                                //to create TodoEventProfileHistory
                                                                todoEventProfileHistory = TodoEventProfileHistoryDAO.getInstance().findByTodoEventProfile(todoEventProfile);
                                                                // An existing history record is re-stamped with the
                                                                // shared current date. Otherwise a new one is
                                                                // created for this tablet.
                                                                if (todoEventProfileHistory != null) {
                                                                    todoEventProfileHistory.setUpdatedAtTablet(currentDate);
                                                                } else {
                                                                    todoEventProfileHistory = new TodoEventProfileHistory(todoEventProfile, tablet);
                                                                }
                                                                TodoEventProfileHistoryDAO.getInstance().createOrUpdate(todoEventProfileHistory);

                                                                //Prepare to compute global hash
                                                                TodoEventHistory todoEventHistory = TodoEventHistoryDAO.getInstance().findByTodoEvent(todoEvent);
                                                                todoEventHistory.setUpdatedAtTablet(currentDate);
                                                                TodoEventHistoryDAO.getInstance().createOrUpdate(todoEventHistory);
                                                                todoEvent.setUpdated(true);
                                                                TodoEventDAO.getInstance().createOrUpdate(todoEvent);

                                                                //compute hash todoEvent
                                                                TodoService.invalidateTag(HashHelper.computeTag(todoEvent));
                                                            }
                                                        }
                                                    }
                                                }

                                                if (!matchTodoEventProfile) {
                                                    //create profile
                                                    final TodoEventProfile todoEventProfile = new TodoEventProfile(todoEvent, tablet.getSite().getClient(), todoProfile.getProfile());
                                                    TodoEventProfileDAO.getInstance().createOrUpdate(todoEventProfile);
                                                    //to create TodoEventProfileHistory
                                                    todoEventProfileHistory = new TodoEventProfileHistory(todoEventProfile, tablet);
                                                    TodoEventProfileHistoryDAO.getInstance().createOrUpdate(todoEventProfileHistory);

                                                    //Prepare to compute global hash
                                                    TodoEventHistory todoEventHistory = TodoEventHistoryDAO.getInstance().findByTodoEvent(todoEvent);
                                                    todoEventHistory.setUpdatedAtTablet(currentDate);
                                                    TodoEventHistoryDAO.getInstance().createOrUpdate(todoEventHistory);
                                                    todoEvent.setUpdated(true);
                                                    TodoEventDAO.getInstance().createOrUpdate(todoEvent);

                                                    //compute hash todoEvent
                                                    TodoService.invalidateTag(HashHelper.computeTag(todoEvent));
                                                }
                                            }
                                        } else {
                                            // The exception is raised inside the callable, so it
                                            // rolls back this event's transaction and is logged by
                                            // the catch below.
                                            throw new DatabaseException(CodeException.DATABASE_UPDATE, "Update try but no todoEventProfile items to update.");
                                        }
                                    }
                                    return null;
                                }
                            });

                } catch (SQLException sqlException) {
                    mLogger.error("Error during update TodoEvent/TodoEventHistory/TodoEventProfile/TodoEventProfileHistory in database.", new PlatformException(CodeException.DATABASE_CREATE_OR_UPDATE, "Error during create TodoEvent or TodoEventHistory or TodoEventProfile in database.", sqlException));
                }
            }
        }
    }

}
