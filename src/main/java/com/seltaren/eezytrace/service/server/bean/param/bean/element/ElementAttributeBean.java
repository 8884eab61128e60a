/*
 * Turns an ElementAttribute into flat values and back. fill stores the element's server id, the
 * list attribute's id, the type as its enum name and every typed value. update looks the element
 * and attribute up again through their DAOs, parses the type and copies the values over the base
 * class result.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.element;

import com.seltaren.eezytrace.common.enums.EnumAttributeType;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.element.ElementDAO;
import com.seltaren.eezytrace.database.dao.element.ElementListAttributeDAO;
import com.seltaren.eezytrace.models.element.ElementAttribute;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

import java.util.Date;

/**
 * Flat form of an ElementAttribute. The element is held by its server id, like the ends of an
 * ElementRelationBean, and the list attribute by its id.
 */
public class ElementAttributeBean extends AbstractAuditedBean<ElementAttribute> {
	private Long element;
	private Long attribute;
	/**
	 * Name of an EnumAttributeType constant; update parses it with valueOf, which throws on an
	 * unknown or null name.
	 */
	private String type;
	/**
	 * There is one field per value kind. All of them travel whatever the type, and no check ties
	 * the filled one to type.
	 */
	private Boolean booleanValue;
	private String stringValue;
	private String textValue;
	private Date dateValue;
	private Date datetimeValue;
	private Long intValue;
	private Double floatValue;

	@Override
	public void fill(ElementAttribute entity) throws PlatformException {
		super.fill(entity);
		// Element, attribute and type are read with no null checks, so fill requires all three on
		// the entity; a missing one throws a NullPointerException.
		element = entity.getElement().getIdOnServer();
		attribute = entity.getAttribute().getId();
		type = entity.getType().name();
		booleanValue = entity.getBooleanValue();
		stringValue = entity.getStringValue();
		textValue = entity.getTextValue();
		dateValue = entity.getDateValue();
		datetimeValue = entity.getDatetimeValue();
		intValue = entity.getIntValue();
		floatValue = entity.getFloatValue();
	}

	@Override
	public ElementAttribute update(ElementAttribute entity) throws PlatformException {
		ElementAttribute result = super.update(entity);
		// The element is found by its server id, so it must already be stored here with that
		// server id.
		result.setElement(ElementDAO.getInstance().loadByIdOnServer(element));
		// Both lookups run on every update with no null guard, unlike the optional links of other
		// beans.
		result.setAttribute(ElementListAttributeDAO.getInstance().loadById(attribute));
		result.setType(EnumAttributeType.valueOf(type));
		// Every value is written, nulls included, so values absent from the bean are cleared on
		// the entity.
		result.setBooleanValue(booleanValue);
		result.setStringValue(stringValue);
		result.setTextValue(textValue);
		result.setDateValue(dateValue);
		result.setDatetimeValue(datetimeValue);
		result.setIntValue(intValue);
		result.setFloatValue(floatValue);
		return result;
	}

	@Override
	protected ElementAttribute newInstance() throws PlatformException {
		return new ElementAttribute();
	}

	public Long getElement() {
		return element;
	}

	public void setElement(Long element) {
		this.element = element;
	}

	public Long getAttribute() {
		return attribute;
	}

	public void setAttribute(Long attribute) {
		this.attribute = attribute;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Boolean getBooleanValue() {
		return booleanValue;
	}

	public void setBooleanValue(Boolean booleanValue) {
		this.booleanValue = booleanValue;
	}

	public String getStringValue() {
		return stringValue;
	}

	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}

	public String getTextValue() {
		return textValue;
	}

	public void setTextValue(String textValue) {
		this.textValue = textValue;
	}

	public Date getDateValue() {
		return dateValue;
	}

	public void setDateValue(Date dateValue) {
		this.dateValue = dateValue;
	}

	public Date getDatetimeValue() {
		return datetimeValue;
	}

	public void setDatetimeValue(Date datetimeValue) {
		this.datetimeValue = datetimeValue;
	}

	public Long getIntValue() {
		return intValue;
	}

	public void setIntValue(Long intValue) {
		this.intValue = intValue;
	}

	public Double getFloatValue() {
		return floatValue;
	}

	public void setFloatValue(Double floatValue) {
		this.floatValue = floatValue;
	}
}
