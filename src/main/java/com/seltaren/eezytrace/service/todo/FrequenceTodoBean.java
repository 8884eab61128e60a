package com.seltaren.eezytrace.service.todo;

import com.seltaren.eezytrace.models.common.Frequence;

import java.util.ArrayList;
import java.util.List;

public class FrequenceTodoBean {

    private Frequence mFrequence;
    private List<TodoEventBean> mTodoEventBeans;

    public FrequenceTodoBean(final Frequence pFrequence) {
        mFrequence = pFrequence;
        mTodoEventBeans = new ArrayList<TodoEventBean>();
    }

    public Frequence getFrequence() {
        return mFrequence;
    }

    public void setFrequence(Frequence mFrequence) {
        this.mFrequence = mFrequence;
    }

    public List<TodoEventBean> getTodoEventBeans() {
        return mTodoEventBeans;
    }

    public void setTodoEventBeans(List<TodoEventBean> mTodoEventBeans) {
        this.mTodoEventBeans = mTodoEventBeans;
    }

    /**
     * Add a TodoEventBean
     * @param todoEventBean the bean to add
     */
    public void addTodoEventBean(final TodoEventBean todoEventBean){
        // Appends without any check, so duplicates and nulls are kept in insertion order.
        mTodoEventBeans.add(todoEventBean);
    }
}
