/*
 * Base for beans that carry a persisted entity's server id and uuid. fill reads an entity in, and
 * update writes the bean onto one. create makes a fresh entity with newInstance, copies the uuid,
 * then calls update, which dispatches to the subclass override. Beans compare by concrete class
 * and uuid.
 */
package com.seltaren.eezytrace.service.server.bean.data;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.AbstractDataEntity;
import com.seltaren.eezytrace.service.server.bean.AbstractBean;

public abstract class AbstractDataBean<T extends AbstractDataEntity> extends AbstractBean<T>
{
    protected Long idOnServer;
    protected String uuid;

    protected AbstractDataBean()
    {
        super();
    }

    public AbstractDataBean(T entity) throws PlatformException
    {
        super(entity);
    }

    public Long getIdOnServer()
    {
        return idOnServer;
    }

    public String getUuid()
    {
        return uuid;
    }

    public void setIdOnServer(Long idOnServer)
    {
        this.idOnServer = idOnServer;
    }

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    @Override
    public void fill(T entity) throws PlatformException
    {
        // Only non-null values overwrite, so refilling a reused bean keeps an old id or uuid that
        // the new entity lacks.
        if (entity.getIdOnServer() != null) idOnServer = entity.getIdOnServer();
        if (entity.getUuid() != null) uuid = entity.getUuid();
    }

    @Override
    public T create() throws PlatformException
    {
        T entity = newInstance();
        if (uuid != null) entity.setUuid(uuid);
        return update(entity);
    }

    @Override
    public T update(T entity) throws PlatformException
    {
        // Copied even when null, which clears the entity's id.
        entity.setIdOnServer(idOnServer);
        return entity;
    }

    protected abstract T newInstance() throws PlatformException;


    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AbstractDataBean<?> that = (AbstractDataBean<?>)o;

        // Two beans of one class whose uuids are both null count as equal, and hashCode returns 0
        // for them to match.
        return uuid != null ? uuid.equals(that.uuid) : that.uuid == null;

    }

    @Override
    public int hashCode()
    {
        return uuid != null ? uuid.hashCode() : 0;
    }
}
