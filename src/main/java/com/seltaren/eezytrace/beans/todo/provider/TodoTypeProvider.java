package com.seltaren.eezytrace.beans.todo.provider;

import com.seltaren.eezytrace.beans.todo.frequency.provider.TodoFrequencyProvider;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.todo.Todo;
import com.seltaren.eezytrace.models.todo.TodoEvent;

import java.util.List;

/**
 * Management of {@link Todo}s
 */
public abstract class TodoTypeProvider {

    /**
     * Supplies, per section (or null for none), the start and end dates and the expected value
     * placed on every event built by subclasses.
     */
    TodoFrequencyProvider mTodoFrequencyProvider;

    /**
     * This constructor is package-private, so only subclasses in this package can extend this
     * class.
     */
    TodoTypeProvider(TodoFrequencyProvider todoFrequencyProvider) {
        mTodoFrequencyProvider = todoFrequencyProvider;
    }

    /**
     * Determination of the entity for which the frequency check must be made and creation of the ToDoEvent for all sections connected to the site
     *
     * @throws PlatformException
     */
    public abstract List<TodoEvent> checkConditions(Todo pTodo, Tablet pTablet) throws PlatformException;


}
