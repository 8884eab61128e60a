/*
 * Mutable holder of optional search criteria (element list, section, filters, element attribute,
 * barcode, client code, label), paging bounds and an edited-date sort flag, filled through plain
 * setters and read through matching getters. No setter validates or copies its argument, and
 * nothing ties the fields together, so any mix of them may be set.
 */
package com.seltaren.eezytrace.database;

import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.element.ElementAttribute;
import com.seltaren.eezytrace.models.element.ElementList;
import com.seltaren.eezytrace.models.element.ElementListRelation;
import com.seltaren.eezytrace.models.filter.Filter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryCondition {
	private ElementList elementList;
	private Section section;
	private List<Filter> filters;
	private ElementAttribute elementAttribute;
	private String barcode;
	private String codeClient;
	private String label;

	/**
	 * Starts as an empty map rather than null, but setMapElementRelations can still replace it
	 * with any map or with null.
	 */
	private Map<Element, List<ElementListRelation>> mapElementRelations = new HashMap<Element, List<ElementListRelation>>();

	/**
	 * Boxed, unlike the primitive sort flag, so an offset or limit that was never set reads as
	 * null rather than 0.
	 */
	private Long offset;
	private Long limit;
	/**
	 * Stays false unless a caller sets it.
	 */
	private boolean sortByEditedDate = false;

	public ElementList getElementList() {
		return elementList;
	}

	public void setElementList(ElementList elementList) {
		this.elementList = elementList;
	}

	public boolean isSortByEditedDate() {
		return sortByEditedDate;
	}

	public void setSortByEditedDate(boolean sortByEditedDate) {
		this.sortByEditedDate = sortByEditedDate;
	}

	public List<Filter> getFilters() {
		return filters;
	}

	public void setFilters(List<Filter> filters) {
		this.filters = filters;
	}

	public String getCodeClient() {
		return codeClient;
	}

	public void setCodeClient(String codeClient) {
		this.codeClient = codeClient;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Long getOffset() {
		return offset;
	}

	public void setOffset(Long offset) {
		this.offset = offset;
	}

	public Long getLimit() {
		return limit;
	}

	public void setLimit(Long limit) {
		this.limit = limit;
	}

	public Section getSection() {
		return section;
	}

	public void setSection(Section section) {
		this.section = section;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public Map<Element, List<ElementListRelation>> getMapElementRelations() {
		// Returns the field itself, not a copy, so entries added through the result are seen by
		// this object.
		return mapElementRelations;
	}

	public void setMapElementRelations(Map<Element, List<ElementListRelation>> mapElementRelations) {
		this.mapElementRelations = mapElementRelations;
	}

	public ElementAttribute getElementAttribute() {
		return elementAttribute;
	}

	public void setElementAttribute(ElementAttribute elementAttribute) {
		this.elementAttribute = elementAttribute;
	}

}
