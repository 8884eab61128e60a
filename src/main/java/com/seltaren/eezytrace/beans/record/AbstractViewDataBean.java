package com.seltaren.eezytrace.beans.record;

import com.seltaren.eezytrace.beans.AbstractBean;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.AbstractDataEntity;

import java.util.UUID;

/**
 * Classe globale de bean de vue de données
 */
public abstract class AbstractViewDataBean<T extends AbstractDataEntity> extends AbstractBean<T> {
    protected String uuid;
    protected Integer idOnTablet;

    /**
     * A bean built from scratch gets a random uuid, so it has an identity for equals, hashCode and
     * create() before any entity exists.
     */
    protected AbstractViewDataBean() {
        this.uuid = UUID.randomUUID().toString();
    }

    /**
     * Unlike the no-argument constructor, this one generates no uuid itself.
     */
    public AbstractViewDataBean(T entity) {
        super(entity);
    }

    // Accesseurs
    public String getUuid() {
        return uuid;
    }
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    public Integer getIdOnTablet() {
        return idOnTablet;
    }
    public void setIdOnTablet(Integer idOnTablet) {
        this.idOnTablet = idOnTablet;
    }

    // Remplit le bean depuis une entité abstraite
    @Override
    public void fill(T entity) {
        // Test null-safe
        if (entity.getIdOnTablet() != null) {
            // Null values on the entity keep the bean's current ones, so a generated uuid survives
            // filling from an entity that has none.
            this.idOnTablet = entity.getIdOnTablet();
        }
        if (entity.getUuid() != null) {
            this.uuid = entity.getUuid();
        }
    }

    /**
     * Méthode factory de création de l'entité à partir du bean
     */
    public T create() throws PlatformException {
        T entity = newInstance();

        // A null uuid leaves whatever newInstance put on the entity.
        if (this.uuid != null) {
            entity.setUuid(this.uuid);
        }

        return this.update(entity);
    }

    /**
     * Méthode de mise à jour de l'entité à partir du bean
     */
    public T update(T entity) throws PlatformException {
        // This is copied unconditionally, so a null idOnTablet clears the entity's value.
        entity.setIdOnTablet(this.idOnTablet);

        return entity;
    }

    // Méthode de factory de l'entité sous-jacente
    protected abstract T newInstance() throws PlatformException;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AbstractViewDataBean<?> that = (AbstractViewDataBean<?>) o;

        // Equality and hashCode use uuid only, and two beans whose uuid is null are equal.
        // Changing the uuid changes hashCode, so don't call setUuid on a bean held in a hash-based
        // collection.
        return this.uuid != null ? uuid.equals(that.uuid) : that.uuid == null;
    }

    @Override
    public int hashCode() {
        return uuid != null ? uuid.hashCode() : 0;
    }
}
