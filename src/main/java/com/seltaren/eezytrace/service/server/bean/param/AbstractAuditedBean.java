/*
 * Holds the id and active flag shared by audited beans and copies them to and from an
 * AbstractAuditedEntity. fill reads both values, and create builds an entity through the
 * subclass's newInstance, sets its id and hands it to update, which writes only active. Equality
 * and hashing depend on id and exact runtime class alone.
 */
package com.seltaren.eezytrace.service.server.bean.param;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.seltaren.eezytrace.service.server.bean.AbstractBean;
import com.fasterxml.jackson.annotation.JsonIgnore;

public abstract class AbstractAuditedBean<T extends AbstractAuditedEntity> extends AbstractBean<T> {

    protected boolean active;

    protected Long id;

    protected AbstractAuditedBean() {
    }

    public AbstractAuditedBean(T entity) throws PlatformException {
        super(entity);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void fill(T entity) throws PlatformException {
        this.id = entity.getId();
        this.active = entity.isActive();
    }

    /**
     * A subclass that overrides update and calls super first also gets its own fields written on
     * create, since create ends in update.
     */
    @Override
    public T create() throws PlatformException {
        T entity = newInstance();

        entity.setId(id);

        return update(entity);
    }

    @Override
    public T update(T entity) throws PlatformException {
        entity.setActive(active);

        return entity;
    }

    @JsonIgnore
    protected abstract T newInstance() throws PlatformException;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        AbstractAuditedBean<?> that = (AbstractAuditedBean<?>) o;

        // Two beans of one class that both have a null id compare equal, for example two freshly
        // built beans.
        return (id != null ? id.equals(that.id) : that.id == null);
    }

    @Override
    public int hashCode() {
        return (id != null ? id.hashCode() : 0);
    }

	/**
	 * True when the entity's flag differs from this bean's; compare before update, because update
	 * makes the two equal.
	 */
	public boolean isActiveUpdated(AbstractAuditedEntity entity) {
		return entity.isActive() != active;
	}
}
