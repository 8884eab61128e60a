/*
 * Copies a ControlElementList's label, code, client and addElement flag into a serializable bean
 * and back. fill runs after the parent has copied its audited fields and keeps the client only as
 * its id. update first lets the parent update the entity, then writes the four values onto the
 * returned object and reloads the client through ClientDAO. Values changed through the setters
 * between the two calls are the ones update applies.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.ctrlElement;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.ClientDAO;
import com.seltaren.eezytrace.models.ctrlElement.ControlElementList;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

@SuppressWarnings("serial")
public class ControlElementListBean extends AbstractAuditedBean< ControlElementList > {
	private String label;
	private Long client;
	private String code;
	/**
	 * Primitive, so a new bean holds false until fill or setAddElement changes it, and update
	 * always writes a definite value.
	 */
	private boolean addElement;

	public ControlElementListBean() {
		super();
	}

	@Override
	public void fill( ControlElementList controlElementList ) throws PlatformException {
		super.fill( controlElementList );
		label = controlElementList.getLabel();
		code = controlElementList.getCode();
		// A list with no client makes this line throw NullPointerException.
		client = controlElementList.getClient().getId();
		addElement = controlElementList.isAddElement();
	}

	@Override
	public ControlElementList update( ControlElementList controlElementList ) throws PlatformException {
		controlElementList = super.update( controlElementList );
		controlElementList.setLabel( label );
		// The client is looked up by id on every update, even when the id has not changed since
		// fill.
		controlElementList.setClient( ClientDAO.getInstance().findById( client ) );
		controlElementList.setCode( code );
		controlElementList.setAddElement( addElement );
		return controlElementList;
	}

	@Override
	protected ControlElementList newInstance() throws PlatformException {
		return new ControlElementList();
	}

	public String getLabel() {
		return label;
	}

	public void setLabel( String label ) {
		this.label = label;
	}

	public String getCode() {
		return code;
	}

	public void setCode( String code ) {
		this.code = code;
	}

	public Long getClient() {
		return client;
	}

	public void setClient( Long client ) {
		this.client = client;
	}

	public boolean isAddElement() {
		return addElement;
	}

	public void setAddElement( boolean addElement ) {
		this.addElement = addElement;
	}
}
