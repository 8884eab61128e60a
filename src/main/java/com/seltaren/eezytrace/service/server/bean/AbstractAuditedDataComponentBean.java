/*
 * Extends the audited bean with label, description and editedDate. fill and update each call super
 * first, then copy these three fields, so one call moves the audited fields and the component
 * fields together.
 */
package com.seltaren.eezytrace.service.server.bean;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;

import java.util.Date;

/**
 * Adds the label, the description and the last edition date of an AbstractAuditedDataComponentEntity.
 */
public abstract class AbstractAuditedDataComponentBean<T extends AbstractAuditedDataComponentEntity> extends AbstractAuditedDataBean<T>
{
    protected String label;
    protected String description;
    protected Date editedDate;

    @Override
    public void fill(T entity) throws PlatformException
    {
        // The parent fills id, idOnServer and active before the component fields are read.
        super.fill(entity);
        label = entity.getLabel();
        description = entity.getDescription();
        editedDate = entity.getEditedDate();
    }

    @Override
    public T update(T entity) throws PlatformException
    {
        // super.update returns the entity it was given, so entity1 is the same object. The
        // parent's fields are set first, then these three.
        T entity1 = super.update(entity);
        entity1.setLabel(label);
        entity1.setDescription(description);
        // Written unconditionally: a bean whose editedDate is null clears the entity's date.
        entity1.setEditedDate(editedDate);
        return entity1;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public Date getEditedDate()
    {
        return editedDate;
    }

    public void setEditedDate(Date editedDate)
    {
        this.editedDate = editedDate;
    }
}
