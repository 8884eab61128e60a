/*
 * Moves a filter's label, description, client code and owning filter list between a Filter entity
 * and flat fields. fill reads them after the parent's fill, and update writes them onto the entity
 * returned by the parent's update.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.filter;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.filter.FilterListDAO;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

/**
 * Filter bean.
 *
 */
public class FilterBean extends AbstractAuditedBean<Filter> {
    
    private String label;
    private String description;
    /**
     * Only the id of the owning filter list is kept; update resolves it again through
     * FilterListDAO.
     */
    private Long filterList;
    private String codeClient;
    
    @Override
    public void fill(Filter entity) throws PlatformException {
        super.fill(entity);
        this.label = entity.getLabel();
        this.description = entity.getDescription();
        this.codeClient = entity.getCodeClient();
        // The filter list is dereferenced without a check, so every filter passed in is expected
        // to belong to a list.
        this.filterList = entity.getFilterList().getId();
    }
    
    @Override
    public Filter update(Filter entity) throws PlatformException {
        Filter entity2 = super.update(entity);
        entity2.setLabel(this.label);
        entity2.setDescription(this.description);
        // Label, description and client code are written even when null, so a null on the bean
        // clears the entity's value.
        entity2.setCodeClient(this.codeClient);
        entity2.setFilterList(FilterListDAO.getInstance().findById(this.filterList));
        return entity2;
    }
    
    @Override
    protected Filter newInstance() throws PlatformException {
        return new Filter();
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
    
    public Long getFilterList() {
        return this.filterList;
    }
    
    public void setFilterList(Long filterList) {
        this.filterList = filterList;
    }
    
    public String getCodeClient() {
        return this.codeClient;
    }
    
    public void setCodeClient(String codeClient) {
        this.codeClient = codeClient;
    }
    
}
