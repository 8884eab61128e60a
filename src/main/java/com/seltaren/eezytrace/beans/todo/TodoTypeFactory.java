package com.seltaren.eezytrace.beans.todo;

import com.seltaren.eezytrace.beans.Factory;
import com.seltaren.eezytrace.beans.todo.frequency.TypeFrequencyFactory;
import com.seltaren.eezytrace.beans.todo.frequency.provider.TodoFrequencyProvider;
import com.seltaren.eezytrace.beans.todo.provider.TodoElementTypeProvider;
import com.seltaren.eezytrace.beans.todo.provider.TodoSurfaceTypeProvider;
import com.seltaren.eezytrace.beans.todo.provider.TodoTypeProvider;
import com.seltaren.eezytrace.beans.todo.provider.TodoTypeRecordTypeProvider;
import com.seltaren.eezytrace.beans.todo.provider.TodoZoneTypeProvider;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.todo.Todo;

public class TodoTypeFactory extends Factory<TodoTypeProvider, Todo> {

    @Override
    public TodoTypeProvider getInstanceWithCode(Todo todo) throws PlatformException {
        TodoTypeProvider result = null;

        if (todo != null && todo.getCodeType() != null) {
            TypeFrequencyFactory typeFrequencyFactory = new TypeFrequencyFactory();
            // Built before the code type is examined, so a missing, inactive or unrecognised
            // frequence throws even for a code type that would otherwise return null.
            TodoFrequencyProvider todoFrequencyProvider = typeFrequencyFactory.getInstanceWithCode(todo.getFrequence());
            if (todoFrequencyProvider == null) {
                throw new PlatformException(CodeException.STANDARD_NOT_IMPLEMENTED,"TodoFrequencyProvider is null because factory impossible to construct or frequence is null or inactived.");
            }

            if (todo.getCodeType() != null) {
                switch (todo.getCodeType()) {
                    case TODO_TYPE_RECORD:
                        result = new TodoTypeRecordTypeProvider(todoFrequencyProvider);
                        break;
                    case TODO_ELEMENT:
                        result = new TodoElementTypeProvider(todoFrequencyProvider);
                        break;
                    case TODO_ZONE:
                        result = new TodoZoneTypeProvider(todoFrequencyProvider);
                        break;
                    case TODO_SURFACE:
                        result = new TodoSurfaceTypeProvider(todoFrequencyProvider);
                        break;
                    default:
                        break;
                }
            }
        }
        return result;
    }
}
