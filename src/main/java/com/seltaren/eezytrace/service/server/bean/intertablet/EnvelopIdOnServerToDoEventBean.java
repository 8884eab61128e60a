package com.seltaren.eezytrace.service.server.bean.intertablet;

import com.seltaren.eezytrace.service.server.bean.data.todo.TodoEventForm;

import java.util.List;

/**
 * Carries the server ids that to-do events got, for the other tablet's copies.
 */
public class EnvelopIdOnServerToDoEventBean extends EnvelopBean {

    private List<TodoEventForm> todoEventBeen;

    public List<TodoEventForm> getTodoEventBeen() {
        return todoEventBeen;
    }

    public void setTodoEventBeen(List<TodoEventForm> todoEventBeen) {
        this.todoEventBeen = todoEventBeen;
    }
}
