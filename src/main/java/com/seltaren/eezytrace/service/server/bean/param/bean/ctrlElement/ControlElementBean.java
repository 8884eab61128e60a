/*
 * Serializable flat copy of a ControlElement in which the client and the control element list are
 * held as ids rather than entities. fill copies the entity into the bean after the parent has
 * copied its shared fields. update works the other way: it looks each id up through its DAO
 * singleton and sets the result on the entity returned by the parent's update. The bean's fields
 * are the only state passed between the two calls, so update writes whatever fill or the setters
 * last left there.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.ctrlElement;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.ClientDAO;
import com.seltaren.eezytrace.database.dao.ctrlElement.ControlElementListDAO;
import com.seltaren.eezytrace.models.ctrlElement.ControlElement;
import com.seltaren.eezytrace.service.server.bean.AbstractAuditedDataComponentBean;

@SuppressWarnings("serial")
public class ControlElementBean extends AbstractAuditedDataComponentBean< ControlElement > {
	/**
	 * Only the id is kept; update fetches the client entity again by this id.
	 */
	private Long client;
	private Double value;
	private Long controlElementList;

	public ControlElementBean() {
		super();
	}

	@Override
	public void fill( ControlElement controlElement ) throws PlatformException {
		super.fill( controlElement );
		// Throws NullPointerException if the entity has no client or no control element list, so
		// both links must be set before fill.
		client = controlElement.getClient().getId();
		value = controlElement.getValue();
		controlElementList = controlElement.getControlElementList().getId();
	}

	@Override
	public ControlElement update( ControlElement controlElement ) throws PlatformException {
		// The fields below are written to the object the parent returns, not necessarily the
		// argument.
		controlElement = super.update( controlElement );
		controlElement.setClient( ClientDAO.getInstance().findById( client ) );
		controlElement.setValue( value );
		controlElement.setControlElementList( ControlElementListDAO.getInstance().findById( controlElementList )  );
		return controlElement;
	}

	@Override
	protected ControlElement newInstance() throws PlatformException {
		return new ControlElement();
	}

	public Long getClient() {
		return client;
	}

	public void setClient( Long client ) {
		this.client = client;
	}

	public Double getValue() {
		return value;
	}

	public void setValue( Double value ) {
		this.value = value;
	}

	public Long getControlElementList() {
		return controlElementList;
	}

	public void setControlElementList( Long controlElementList ) {
		this.controlElementList = controlElementList;
	}
}
