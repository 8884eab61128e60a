package com.seltaren.eezytrace.helper;

import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.beans.todo.frequency.TypeFrequencyFactory;
import com.seltaren.eezytrace.beans.todo.frequency.provider.TodoFrequencyProvider;
import com.seltaren.eezytrace.common.enums.todo.EnumCodeTypeTodo;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoStatusDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.Frequence;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.todo.Todo;
import com.seltaren.eezytrace.models.todo.TodoEvent;
import com.seltaren.eezytrace.models.todo.TodoStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Todo Helper.
 */
public final class TodoHelper {

	/**
	 * Instance du logger.
	 */
	private static final Logger mLogger = Logger.getLogger(TodoHelper.class);

    /**
     * Find todo without todoStatus.
     * @return list of todo without todoStatus.
     */
    public static List<Todo> findWithoutTodoStatus() {
        List<Todo> todos = new ArrayList<Todo>();
        try {
            List<Todo> listTodoType;
            for (EnumCodeTypeTodo codeType : EnumCodeTypeTodo.values()) {
                listTodoType = TodoDAO.getInstance().findWithoutTodoStatus(codeType);
                todos.addAll(listTodoType);
            }
        } catch (PlatformException e) {
            mLogger.error("Error during populate list todos", e);
        }
        return todos;
    }

    /**
     * Search into db, the todoStatus with the smallest nexRun, calculate the millis between the currentDate and the nexRun and start the todo intent service.
     * @param currentDate : the date to compare
     * @throws DatabaseException {@link DatabaseException}
     */
    public static void searchFirstNextRunAndRestartCron(final Date currentDate) throws DatabaseException {
        // The -1 sentinel stays when no status is found, so the check below starts nothing.
        int millis = -1;

        TodoStatus todoStatus = TodoStatusDAO.getInstance().getNextTodoStatus(currentDate);

        if (todoStatus != null) {
            // Capped to Integer.MAX_VALUE ms (about 24.8 days) so the cast to int does not wrap around.
            millis = (int) Math.min(FormaterHelper.getMillisBetweenTwoDates(currentDate, todoStatus.getNextRun()),
                    Integer.MAX_VALUE);
        }

        // A delay of 0 or less starts nothing. For example, a next run 5000 ms away gives millis
        // 5000 and the service is started with 5000.
        if (millis > 0) {
            EezyTraceApplication.getInstance().startTodoIntentService(millis);
        }
    }

    /**
     * Calculate nextRun of the todo.
     * @param todo .
     * @param isStartDate true to compute the start date instead of the next run date
     * @return the nextRun
     */
    public static Date calculateNextRun(final Todo todo, final boolean isStartDate) {

        // The empty default sends a null code type, other types, and a DAO failure to the
        // null-section branch below.
        List<Section> sections = new ArrayList<Section>();
        try {
            if (todo.getCodeType() != null && (todo.getCodeType() == EnumCodeTypeTodo.TODO_TYPE_RECORD
                    || todo.getCodeType() == EnumCodeTypeTodo.TODO_ELEMENT)) {

                sections = SectionDAO.getInstance().findByTodoAndTodoSectionActive(todo);
            } else if (todo.getCodeType() != null && (todo.getCodeType() == EnumCodeTypeTodo.TODO_ZONE
                    || todo.getCodeType() == EnumCodeTypeTodo.TODO_SURFACE)) {

                sections = SectionDAO.getInstance().findAll();
            }
        } catch (DatabaseException e) {
            // Sections stay as they were before the failure, so the date is still computed,
            // possibly with a null section.
            mLogger.error("Error during find sections for calculate nextRun from todo.", e);
        }

        Date firstNextDate = null;

        Frequence frequence = todo.getFrequence();
        if (frequence != null) {

            TodoFrequencyProvider todoFrequencyProvider = null;
            try {
                TypeFrequencyFactory typeFrequencyFactory = new TypeFrequencyFactory();
                todoFrequencyProvider = typeFrequencyFactory.getInstanceWithCode(todo.getFrequence());
            } catch (PlatformException e) {
                mLogger.error("Error during TypeFrequencyFactory new instance.", e);
            }

            // The provider is null when the factory threw or returned null; the PlatformException
            // is built only for the log, and the result stays null.
            if (todoFrequencyProvider == null) {
                mLogger.error("TodoFrequencyProvider is null because factory impossible to construct or frequence is null or inactived.",
                        new PlatformException(CodeException.STANDARD_NOT_IMPLEMENTED,
                                "TodoFrequencyProvider is null because factory impossible to construct or frequence is null or inactived."));
            } else if (sections != null && !sections.isEmpty()) {

                Date nextRun;
                for (Section section : sections) {

                    if (isStartDate) {
                        nextRun = todoFrequencyProvider.getStartDate(section);
                    } else {
                        nextRun = todoFrequencyProvider.getNextRunDate(section);
                    }

                    // The earliest non-null date wins, and null results are skipped. For example,
                    // 10:00, null, then 09:00 gives 10:00, keeps 10:00, and ends on 09:00.
                    if (firstNextDate != null) {
                        if (nextRun != null && nextRun.before(firstNextDate)) {
                            firstNextDate = nextRun;
                        }
                    } else {
                        firstNextDate = nextRun;
                    }
                }
            } else {
                // With no sections, the provider decides the date without a section.
                if (isStartDate) {
                    firstNextDate = todoFrequencyProvider.getStartDate(null);
                } else {
                    firstNextDate = todoFrequencyProvider.getNextRunDate(null);
                }
            }
        }
        return firstNextDate;
    }

    /**
     * Calculate nextRun of the todoEvent.
     *
     * @param todoEvent
     *            .
     * @return the nextRun
     */
    public static Date calculateNextRun(final TodoEvent todoEvent) {

        Date firstNextDate = null;

        Frequence frequence = todoEvent.getFrequence();
        if (frequence != null) {

            TodoFrequencyProvider todoFrequencyProvider = null;
            try {
                TypeFrequencyFactory typeFrequencyFactory = new TypeFrequencyFactory();
                todoFrequencyProvider = typeFrequencyFactory.getInstanceWithCode(todoEvent.getFrequence());
            } catch (PlatformException e) {
                mLogger.error("Error during TypeFrequencyFactory new instance.", e);
            }

            if (todoFrequencyProvider == null) {
                mLogger.error("TodoFrequencyProvider is null because factory impossible to construct or frequence is null or inactived.",
                        new PlatformException(CodeException.STANDARD_NOT_IMPLEMENTED,
                                "TodoFrequencyProvider is null because factory impossible to construct or frequence is null or inactived."));
            } else {
                firstNextDate = todoFrequencyProvider.getNextRunDate(todoEvent.getSection());
            }
        }
        return firstNextDate;
    }
}
