package com.seltaren.eezytrace.service.server.bean;

import com.seltaren.eezytrace.common.exception.PlatformException;

/**
 * Base of the beans exchanged with the server: fill copies an entity into the bean, create builds a
 * new entity from it and update copies it onto an existing one.
 */
public abstract class AbstractBean<T>
{
    protected AbstractBean()
    {
    }

    public AbstractBean(T entity) throws PlatformException
    {
        this();
        fill(entity);
    }

    public abstract void fill(T entity) throws PlatformException;

    public abstract T create() throws PlatformException;

    public abstract T update(T entity) throws PlatformException;
}
