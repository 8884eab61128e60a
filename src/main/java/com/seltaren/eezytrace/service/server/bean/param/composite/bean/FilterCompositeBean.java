/*
 * Holds the three filter bean lists of one init or update answer: filter lists, filters and filter
 * conditions. Each starts as an empty ArrayList. Getters return the held list itself, so changes a
 * caller makes show here, and setters replace the reference without copying.
 */
package com.seltaren.eezytrace.service.server.bean.param.composite.bean;

import com.seltaren.eezytrace.service.server.bean.param.bean.filter.FilterBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.filter.FilterConditionBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.filter.FilterListBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.AbstractCompositeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the filter beans that the server sends at init or update.
 */
public class FilterCompositeBean extends AbstractCompositeBean {

	private List<FilterListBean> filterLists = new ArrayList<>();
	private List<FilterBean> filters = new ArrayList<>();
	/**
	 * A setter given null replaces this empty default, and the matching getter then returns null.
	 */
	private List<FilterConditionBean> filterConditions = new ArrayList<>();

	public List<FilterListBean> getFilterLists() {
		return filterLists;
	}

	public void setFilterLists(List<FilterListBean> filterLists) {
		this.filterLists = filterLists;
	}

	public List<FilterBean> getFilters() {
		return filters;
	}

	public void setFilters(List<FilterBean> filters) {
		this.filters = filters;
	}

	public List<FilterConditionBean> getFilterConditions() {
		return filterConditions;
	}

	public void setFilterConditions(List<FilterConditionBean> filterConditions) {
		this.filterConditions = filterConditions;
	}
}
