/*
 * Serializable copy of an ElementList: label, code, client, dlcSecondaire, the addElement flag,
 * and minimum and maximum tolerance and value. fill lets the parent copy its audited fields, then
 * reads each value, keeping the client only as its id. update lets the parent update the entity
 * first, then writes every field onto the returned object, loading the client with
 * ClientDAO.loadById. Between the calls the bean is plain mutable state set through its setters.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.element;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.ClientDAO;
import com.seltaren.eezytrace.models.element.ElementList;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

@SuppressWarnings("serial")
public class ElementListBean extends AbstractAuditedBean< ElementList > {
	private String label;
	private String code;
	private Long  client;
	/**
	 * Boxed, so null is a valid value and is copied unchanged in both directions.
	 */
	private Integer dlcSecondaire;
	private boolean addElement;
	/**
	 * The four bounds are copied as is; this bean enforces no ordering between a minimum and its
	 * maximum.
	 */
	private Double minTolerance;
	private Double maxTolerance;
	private Double minValue;
	private Double maxValue;

	public ElementListBean() {
		super();
	}

	@Override
	public void fill( ElementList elementList ) throws PlatformException {
		super.fill( elementList );
		label = elementList.getLabel();
		code = elementList.getCode();
		// Throws NullPointerException for a list with no client.
		client = elementList.getClient().getId();
		dlcSecondaire = elementList.getDlcSecondaire();
		minTolerance = elementList.getMinTolerance();
		maxTolerance = elementList.getMaxTolerance();
		minValue = elementList.getMinValue();
		maxValue = elementList.getMaxValue();
		// isAddElement gives a primitive, so the bean never holds null for this flag.
		addElement = elementList.isAddElement();
	}

	@Override
	public ElementList update( ElementList elementList ) throws PlatformException {
		elementList = super.update( elementList );
		elementList.setLabel( label );
		elementList.setCode( code );
		// The client is fetched by id on each update, so an id with no matching client reaches the
		// entity as whatever loadById returns.
		elementList.setClient( ClientDAO.getInstance().loadById( client ) );
		elementList.setDlcSecondaire( dlcSecondaire );
		elementList.setMinTolerance( minTolerance );
		elementList.setMaxTolerance( maxTolerance );
		elementList.setMinValue( minValue );
		elementList.setMaxValue( maxValue );
		elementList.setAddElement( addElement );
		return elementList;
	}

	@Override
	protected ElementList newInstance() throws PlatformException {
		return new ElementList();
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

	public Integer getDlcSecondaire() {
		return dlcSecondaire;
	}

	public void setDlcSecondaire( Integer dlcSecondaire ) {
		this.dlcSecondaire = dlcSecondaire;
	}

	public Double getMinTolerance() {
		return minTolerance;
	}

	public void setMinTolerance( Double minTolerance ) {
		this.minTolerance = minTolerance;
	}

	public Double getMaxTolerance() {
		return maxTolerance;
	}

	public void setMaxTolerance( Double maxTolerance ) {
		this.maxTolerance = maxTolerance;
	}

	public Double getMinValue() {
		return minValue;
	}

	public void setMinValue( Double minValue ) {
		this.minValue = minValue;
	}

	public Double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue( Double maxValue ) {
		this.maxValue = maxValue;
	}

	public boolean isAddElement() {
		return addElement;
	}

	public void setAddElement( boolean addElement ) {
		this.addElement = addElement;
	}
}
