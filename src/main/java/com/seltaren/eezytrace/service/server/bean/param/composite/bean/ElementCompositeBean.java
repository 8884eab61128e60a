/*
 * Bundles seven lists of element-related beans so they can be exchanged in one object: element
 * lists, elements, element sections, and the relations and attributes of both elements and element
 * lists. The inherited fill, create and update do no work: fill is empty, create returns null and
 * update returns the item unchanged, so only the lists carry data. Each list starts empty, and the
 * getters return the stored list itself, so additions made through a getter stay in this bean.
 */
package com.seltaren.eezytrace.service.server.bean.param.composite.bean;

import com.seltaren.eezytrace.service.server.bean.param.bean.element.ElementAttributeBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.element.ElementBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.element.ElementListAttributeBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.element.ElementListBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.element.ElementListRelationBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.element.ElementRelationBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.element.ElementSectionBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.AbstractCompositeBean;

import java.util.ArrayList;
import java.util.List;

public class ElementCompositeBean extends AbstractCompositeBean {

	private List<ElementListBean> elementLists = new ArrayList<>();
	private List<ElementBean> elements = new ArrayList<>();
	private List<ElementSectionBean> elementSections = new ArrayList<>();
	/**
	 * Relations and attributes are held in separate lists for elements and for element lists, so a
	 * caller adding one kind must pick the matching list.
	 */
	private List<ElementRelationBean> elementRelations = new ArrayList<>();
	private List<ElementListRelationBean> elementListRelations = new ArrayList<>();
	private List<ElementAttributeBean> elementAttributes = new ArrayList<>();
	private List<ElementListAttributeBean> elementListAttributes = new ArrayList<>();

	public List<ElementBean> getElements() {
		return elements;
	}

	/**
	 * A setter stores the given reference, so later changes the caller makes to that list show up
	 * here; passing null replaces the empty default with null.
	 */
	public void setElements(List<ElementBean> elements) {
		this.elements = elements;
	}

	public List<ElementListBean> getElementLists() {
		return elementLists;
	}

	public void setElementLists(List<ElementListBean> elementLists) {
		this.elementLists = elementLists;
	}

	public List<ElementSectionBean> getElementSections() {
		return elementSections;
	}

	public void setElementSections(List<ElementSectionBean> elementSections) {
		this.elementSections = elementSections;
	}

	public List<ElementRelationBean> getElementRelations() {
		return elementRelations;
	}

	public void setElementRelations(List<ElementRelationBean> elementRelations) {
		this.elementRelations = elementRelations;
	}

	public List<ElementListRelationBean> getElementListRelations() {
		return elementListRelations;
	}

	public void setElementListRelations(List<ElementListRelationBean> elementListRelations) {
		this.elementListRelations = elementListRelations;
	}

	public List<ElementAttributeBean> getElementAttributes() {
		return elementAttributes;
	}

	public void setElementAttributes(List<ElementAttributeBean> elementAttributes) {
		this.elementAttributes = elementAttributes;
	}

	public List<ElementListAttributeBean> getElementListAttributes() {
		return elementListAttributes;
	}

	public void setElementListAttributes(List<ElementListAttributeBean> elementListAttributes) {
		this.elementListAttributes = elementListAttributes;
	}
}
