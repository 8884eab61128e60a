/*
 * Copies an ElementListAttribute's code, label, owning element list, type and cardinality into a
 * serializable bean and back. The list is carried as its id, and the two enums are carried as
 * their constant names. update reverses this: it loads the list through ElementListDAO and
 * rebuilds each enum with valueOf on the object returned by the parent's update.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.element;

import com.seltaren.eezytrace.common.enums.EnumAttributeType;
import com.seltaren.eezytrace.common.enums.EnumCardinality;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.element.ElementListDAO;
import com.seltaren.eezytrace.models.element.ElementListAttribute;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

@SuppressWarnings("serial")
public class ElementListAttributeBean extends AbstractAuditedBean< ElementListAttribute > {
	private String code;
	private String label;
	/**
	 * Id of the owning element list, reloaded with loadById in update.
	 */
	private Long elementList;
	/**
	 * Enum names as strings: a constant C is stored as "C" by fill and turned back into C by
	 * valueOf in update.
	 */
	private String type;
	private String cardinality;

	public ElementListAttributeBean() {
		super();
	}

	@Override
	public void fill( ElementListAttribute elementListAttributeFiliation ) throws PlatformException {
		super.fill( elementListAttributeFiliation );
		code = elementListAttributeFiliation.getCode();
		label = elementListAttributeFiliation.getLabel();
		elementList = elementListAttributeFiliation.getElementList().getId();
		// name() throws NullPointerException if the entity's type or cardinality is unset.
		type = elementListAttributeFiliation.getType().name();
		cardinality = elementListAttributeFiliation.getCardinality().name();
	}

	@Override
	public ElementListAttribute update( ElementListAttribute elementListAttributeFiliation ) throws PlatformException {
		elementListAttributeFiliation = super.update( elementListAttributeFiliation );
		elementListAttributeFiliation.setCode( code );
		elementListAttributeFiliation.setLabel( label );
		elementListAttributeFiliation.setElementList( ElementListDAO.getInstance().loadById( elementList ) );
		// valueOf throws IllegalArgumentException for any string that matches no constant exactly,
		// including one that differs only in case, and NullPointerException for null. When that
		// happens, code, label and element list are already written to the entity.
		elementListAttributeFiliation.setType( EnumAttributeType.valueOf( type ) );
		elementListAttributeFiliation.setCardinality( EnumCardinality.valueOf( cardinality ) );
		return elementListAttributeFiliation;
	}

	@Override
	protected ElementListAttribute newInstance() throws PlatformException {
		return new ElementListAttribute();
	}

	public String getCode() {
		return code;
	}

	public void setCode( String code ) {
		this.code = code;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel( String label ) {
		this.label = label;
	}

	public Long getElementList() {
		return elementList;
	}

	public void setElementList( Long elementList ) {
		this.elementList = elementList;
	}

	public String getType() {
		return type;
	}

	public void setType( String type ) {
		this.type = type;
	}

	public String getCardinality() {
		return cardinality;
	}

	public void setCardinality( String cardinality ) {
		this.cardinality = cardinality;
	}
}
