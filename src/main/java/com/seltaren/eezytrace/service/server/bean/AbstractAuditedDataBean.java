/*
 * Holds the three audited fields and copies them both ways between bean and entity. fill reads
 * them from an entity, and update writes idOnServer and active back onto a given entity and
 * returns that same object. create asks the subclass for a blank entity through newInstance, sets
 * the local id on it, then delegates to update, so the whole subclass chain of update runs for new
 * entities too. The subclasses shown extend fill and update by calling super first, so each level
 * adds its own fields on top.
 */
package com.seltaren.eezytrace.service.server.bean;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.AbstractAuditedDataEntity;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Base for beans that mirror an AbstractAuditedDataEntity: the local id, the id on the server and
 * the active flag.
 */
public abstract class AbstractAuditedDataBean<T extends AbstractAuditedDataEntity> extends AbstractBean<T>
{
    protected Integer id;
    protected Long idOnServer;
    /**
     * Primitive, so a bean never filled or set reports false.
     */
    protected boolean active;

    @Override
    public void fill(T entity) throws PlatformException
    {
        id = entity.getId();
        idOnServer = entity.getIdOnServer();
        active = entity.isActive();
    }

    @Override
    public T create() throws PlatformException
    {
        T entity = newInstance();
        // The local id is written only here. update leaves an existing entity's id as it is, so
        // updating never re-keys a stored row.
        entity.setId(id);
        return update(entity);
    }

    @Override
    public T update(T entity) throws PlatformException
    {
        // Both fields are written even when null or false, overwriting what the entity held.
        entity.setIdOnServer(idOnServer);
        entity.setActive(active);
        return entity;
    }

    @JsonIgnore
    protected abstract T newInstance() throws PlatformException;

    public Integer getId()
    {
        return id;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public Long getIdOnServer()
    {
        return idOnServer;
    }

    public void setIdOnServer(Long idOnServer)
    {
        this.idOnServer = idOnServer;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }
}
