package com.seltaren.eezytrace.service.server.bean.intertablet;

import com.seltaren.eezytrace.service.server.bean.data.todo.TodoEventInterTabletBean;

import java.util.List;

/**
 * Carries the to-do events done on this tablet to the other tablet.
 */
public class EnvelopToDoBean extends EnvelopBean {

    private List<TodoEventInterTabletBean> todoEventBeen;

    public List<TodoEventInterTabletBean> getTodoEventBeen() {
        return todoEventBeen;
    }

    public void setTodoEventBeen(List<TodoEventInterTabletBean> todoEventBeen) {
        this.todoEventBeen = todoEventBeen;
    }
}
