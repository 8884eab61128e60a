/*
 * Writes filter lists, filters and filter conditions received from the server into the local
 * database, in that order. save reads the inherited data composite and looks up a stored record
 * for each bean by the bean's id, not by a server id. create builds a new model when no record is
 * found, and update is applied to the stored record when one is. The DAO's createOrUpdate then
 * persists the result.
 */
package com.seltaren.eezytrace.service.server.service.param;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.filter.FilterConditionDAO;
import com.seltaren.eezytrace.database.dao.filter.FilterDAO;
import com.seltaren.eezytrace.database.dao.filter.FilterListDAO;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.models.filter.FilterCondition;
import com.seltaren.eezytrace.models.filter.FilterList;
import com.seltaren.eezytrace.service.server.bean.param.InitOrUpdateBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.filter.FilterBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.filter.FilterConditionBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.filter.FilterListBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.FilterCompositeBean;
import com.seltaren.eezytrace.service.server.service.AbstractParamServiceBean;

public class FilterServiceBean extends AbstractParamServiceBean<FilterCompositeBean> {

    public FilterServiceBean(FilterCompositeBean bean, InitOrUpdateBean initOrUpdate) {
        super(bean, initOrUpdate);
    }

    @Override
    public void save() throws PlatformException {
        // A null composite makes save a no-op. Each of the three lists is guarded on its own, so a
        // null or empty list skips only its block.
        if (this.data != null) {
            if (this.data.getFilterLists() != null && !this.data.getFilterLists().isEmpty()) {
                for (FilterListBean filterListServerBean : this.data.getFilterLists()) {
                    // Matching uses getId, so a received filter list replaces the stored record
                    // with that same id. No label fallback is tried here, unlike the feedstock,
                    // meal and recipe lookups.
                    FilterList filterList = FilterListDAO.getInstance().findById(filterListServerBean.getId());
                    if (filterList == null) {
                        filterList = filterListServerBean.create();
                    } else {
                        filterList = filterListServerBean.update(filterList);
                    }
                    FilterListDAO.getInstance().createOrUpdate(filterList);
                }
            }
            if (this.data.getFilters() != null && !this.data.getFilters().isEmpty()) {
                for (FilterBean filterServerBean : this.data.getFilters()) {
                    // Filters are written after every filter list of this composite has been
                    // stored.
                    Filter filter = FilterDAO.getInstance().findById(filterServerBean.getId());
                    if (filter == null) {
                        filter = filterServerBean.create();
                    } else {
                        filter = filterServerBean.update(filter);
                    }
                    FilterDAO.getInstance().createOrUpdate(filter);
                }
            }
            if (this.data.getFilterConditions() != null && !this.data.getFilterConditions().isEmpty()) {
                for (FilterConditionBean filterConditionServerBean : this.data.getFilterConditions()) {
                    // Conditions come last, after the lists and filters from the same composite
                    // are stored.
                    FilterCondition filterCondition = FilterConditionDAO.getInstance().findById(filterConditionServerBean.getId());
                    if (filterCondition == null) {
                        filterCondition = filterConditionServerBean.create();
                    } else {
                        filterCondition = filterConditionServerBean.update(filterCondition);
                    }
                    FilterConditionDAO.getInstance().createOrUpdate(filterCondition);
                }
            }
        }
    }
}
