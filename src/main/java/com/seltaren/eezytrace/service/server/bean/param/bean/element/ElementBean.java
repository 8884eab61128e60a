/*
 * Moves an Element's client and element list across as ids. fill stores both ids after the parent
 * copies its own data. update resolves them back to entities with loadById and sets them on the
 * object returned by the parent's update.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.element;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.ClientDAO;
import com.seltaren.eezytrace.database.dao.element.ElementListDAO;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.service.server.bean.AbstractAuditedDataProductBean;

@SuppressWarnings("serial")
public class ElementBean extends AbstractAuditedDataProductBean< Element > {
	/**
	 * Ids only; update loads the matching entities again.
	 */
	private Long client;
	private Long elementList;

	public ElementBean() {
		super();
	}

	@Override
	public void fill( Element element ) throws PlatformException {
		super.fill( element );
		// Both links must be non-null here, otherwise NullPointerException is thrown.
		client = element.getClient().getId();
		elementList = element.getElementList().getId();
	}

	@Override
	public Element update( Element element ) throws PlatformException {
		// The parent's result is the object that receives the two references.
		element = super.update( element );
		element.setClient( ClientDAO.getInstance().loadById( client ) );
		element.setElementList( ElementListDAO.getInstance().loadById( elementList ) );
		return element;
	}

	@Override
	protected Element newInstance() throws PlatformException {
		return new Element();
	}

	public Long getClient() {
		return client;
	}

	public void setClient( Long client ) {
		this.client = client;
	}

	public Long getElementList() {
		return elementList;
	}

	public void setElementList( Long elementList ) {
		this.elementList = elementList;
	}
}
