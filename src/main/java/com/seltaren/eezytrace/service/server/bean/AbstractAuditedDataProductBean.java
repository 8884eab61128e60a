/*
 * Extends the component bean with the numeric limits, dlcSecondaire and the three codes of a
 * product entity. fill and update call super first, so one call copies every field from the
 * audited level up to this one. Values are held in boxed types, so an unset value travels as null
 * in both directions.
 */
package com.seltaren.eezytrace.service.server.bean;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.AbstractAuditedDataProductEntity;

/**
 * Adds the limits, the secondary DLC and the codes of an AbstractAuditedDataProductEntity.
 */
public abstract class AbstractAuditedDataProductBean<T extends AbstractAuditedDataProductEntity> extends AbstractAuditedDataComponentBean<T>
{
    /**
     * Boxed Double rather than double, so a missing limit stays null instead of turning into 0.0.
     */
    protected Double minValue;
    protected Double maxValue;
    protected Double minTolerance;
    protected Double maxTolerance;
    /**
     * Boxed for the same reason as the limits: null means no value, not 0.
     */
    protected Integer dlcSecondaire;
    protected String codeClient;
    protected String tag;
    protected String barcode;

    @Override
    public void fill(T entity) throws PlatformException
    {
        // The component and audited fields are filled before the product fields.
        super.fill(entity);
        minValue = entity.getMinValue();
        maxValue = entity.getMaxValue();
        minTolerance = entity.getMinTolerance();
        maxTolerance = entity.getMaxTolerance();
        dlcSecondaire = entity.getDlcSecondaire();
        codeClient = entity.getCodeClient();
        tag = entity.getTag();
        barcode = entity.getBarcode();
    }

    @Override
    public T update(T entity) throws PlatformException
    {
        // The chain runs audited, then component, then this level, all on the same entity object.
        T entity1 = super.update(entity);
        // Every product field is written unconditionally, so null in the bean clears the entity's
        // value. Example: a bean filled with maxTolerance 2.0, then given setMaxTolerance(null),
        // leaves the entity's maxTolerance null after update.
        entity1.setMinValue(minValue);
        entity1.setMaxValue(maxValue);
        entity1.setMinTolerance(minTolerance);
        entity1.setMaxTolerance(maxTolerance);
        entity1.setDlcSecondaire(dlcSecondaire);
        entity1.setCodeClient(codeClient);
        entity1.setTag(tag);
        entity1.setBarcode(barcode);
        return entity1;
    }

    public Double getMinValue()
    {
        return minValue;
    }

    public void setMinValue(Double minValue)
    {
        this.minValue = minValue;
    }

    public Double getMaxValue()
    {
        return maxValue;
    }

    public void setMaxValue(Double maxValue)
    {
        this.maxValue = maxValue;
    }

    public Double getMinTolerance()
    {
        return minTolerance;
    }

    public void setMinTolerance(Double minTolerance)
    {
        this.minTolerance = minTolerance;
    }

    public Double getMaxTolerance()
    {
        return maxTolerance;
    }

    public void setMaxTolerance(Double maxTolerance)
    {
        this.maxTolerance = maxTolerance;
    }

    public Integer getDlcSecondaire()
    {
        return dlcSecondaire;
    }

    public void setDlcSecondaire(Integer dlcSecondaire)
    {
        this.dlcSecondaire = dlcSecondaire;
    }

    public String getCodeClient()
    {
        return codeClient;
    }

    public void setCodeClient(String codeClient)
    {
        this.codeClient = codeClient;
    }

    public String getTag()
    {
        return tag;
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }

    public String getBarcode()
    {
        return barcode;
    }

    public void setBarcode(String barcode)
    {
        this.barcode = barcode;
    }
}
