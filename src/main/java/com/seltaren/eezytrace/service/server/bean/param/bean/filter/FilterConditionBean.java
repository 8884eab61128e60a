/*
 * Moves one filter condition between a FilterCondition entity and plain strings. The target column
 * and comparison travel as enum constant names, the value as text, and the parent filter as its
 * id. fill and update both run the parent bean's version first, then handle the fields here.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.filter;

import com.seltaren.eezytrace.common.enums.EnumCompare;
import com.seltaren.eezytrace.common.enums.EnumTargetColumn;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.filter.FilterDAO;
import com.seltaren.eezytrace.models.filter.FilterCondition;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

/**
 * FilterCondition Bean.
 *
 */
public class FilterConditionBean extends AbstractAuditedBean<FilterCondition> {
    
    private Long filter;
    private String targetColumn;
    private String compare;
    private String filterValue;
    
    @Override
    public void fill(FilterCondition entity) throws PlatformException {
        super.fill(entity);
        this.filter = entity.getFilter().getId();
        // Optional fields are copied only when set. On a reused bean, a null entity value
        // therefore leaves the previous bean value in place.
        if (entity.getTargetColumn() != null) {
            this.targetColumn = entity.getTargetColumn().name();
        }
        if (entity.getCompare() != null) {
            this.compare = entity.getCompare().name();
        }
        if (entity.getFilterValue() != null) {
            this.filterValue = entity.getFilterValue();
        }
    }
    
    @Override
    public FilterCondition update(FilterCondition entity) throws PlatformException {
        FilterCondition entity2 = super.update(entity);
        // The parent filter is resolved from its id on every update, with no null check, unlike
        // the fields below.
        entity2.setFilter(FilterDAO.getInstance().findById(this.filter));
        // A null field means leave the entity as it is. For example, with compare null the entity
        // keeps whichever EnumCompare it already had. A non-null string must be an exact constant
        // name, or valueOf throws.
        if (this.targetColumn != null) {
            entity2.setTargetColumn(EnumTargetColumn.valueOf(this.targetColumn));
        }
        if (this.compare != null) {
            entity2.setCompare(EnumCompare.valueOf(this.compare));
        }
        if (this.filterValue != null) {
            entity2.setFilterValue(this.filterValue);
        }
        return entity2;
    }
    
    @Override
    protected FilterCondition newInstance() throws PlatformException {
        return new FilterCondition();
    }
    
    public Long getFilter() {
        return this.filter;
    }
    
    public void setFilter(Long filter) {
        this.filter = filter;
    }
    
    public String getTargetColumn() {
        return this.targetColumn;
    }
    
    public void setTargetColumn(String targetColumn) {
        this.targetColumn = targetColumn;
    }
    
    public String getCompare() {
        return this.compare;
    }
    
    public void setCompare(String compare) {
        this.compare = compare;
    }
    
    public String getFilterValue() {
        return this.filterValue;
    }
    
    public void setFilterValue(String filterValue) {
        this.filterValue = filterValue;
    }
    
}
