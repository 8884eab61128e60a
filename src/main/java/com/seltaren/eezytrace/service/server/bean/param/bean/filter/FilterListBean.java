/*
 * Copies a filter list's label and description between a FilterList entity and the bean, each step
 * running after the parent bean's fill or update.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.filter;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.filter.FilterList;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

/**
 * FilterList bean.
 *
 */
public class FilterListBean extends AbstractAuditedBean<FilterList> {
    
    private String label;
    private String description;
    
    @Override
    public void fill(FilterList entity) throws PlatformException {
        super.fill(entity);
        this.label = entity.getLabel();
        this.description = entity.getDescription();
    }
    
    @Override
    public FilterList update(FilterList entity) throws PlatformException {
        FilterList entity2 = super.update(entity);
        // Both values are written unconditionally, so nulls on the bean overwrite the entity's
        // label and description.
        entity2.setLabel(this.label);
        entity2.setDescription(this.description);
        return entity2;
    }
    
    @Override
    protected FilterList newInstance() throws PlatformException {
        return new FilterList();
    }
    
    public String getLabel() {
        return this.label;
    }
    
    public void setLabel(String label) {
        this.label = label;
    }
    
    public String getDescription() {
        return this.description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
}
