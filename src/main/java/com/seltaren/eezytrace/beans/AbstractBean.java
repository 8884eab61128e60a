/*
 * Serializable base bean whose entity constructor hands the entity to the subclass's fill.
 */
package com.seltaren.eezytrace.beans;

import java.io.Serializable;

public abstract class AbstractBean<T> implements Serializable {

    public AbstractBean() {}

    public AbstractBean(T entity) {
        this();
        fill(entity);
    }

    public abstract void fill(T entity);
}
