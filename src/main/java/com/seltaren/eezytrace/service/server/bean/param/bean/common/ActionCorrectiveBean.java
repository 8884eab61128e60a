/*
 * Moves a corrective action's label and owning client between the entity and this bean. fill
 * flattens the client to its id. update lets the parent prepare the entity first, then sets the
 * label and turns the stored id back into a client through the client DAO.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.common;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.ClientDAO;
import com.seltaren.eezytrace.models.common.ActionCorrective;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

public class ActionCorrectiveBean extends AbstractAuditedBean<ActionCorrective> {


	private String		label;
	private Long	client;


	@Override
	public void fill(final ActionCorrective paramEntity) throws PlatformException {
		super.fill(paramEntity);

		this.label = paramEntity.getLabel();
		// Requires the entity to have a client; a missing one throws a NullPointerException on
		// this dereference.
		this.client = paramEntity.getClient().getId();
	}

	@Override
	public ActionCorrective update(final ActionCorrective paramEntity) throws PlatformException {
		final ActionCorrective a = super.update(paramEntity);

		a.setLabel(this.label);
		a.setClient(ClientDAO.getInstance().findById(this.client));

		return a;
	}


	public String getLabel() {

		return this.label;
	}

	public void setLabel(final String paramLabel) {

		this.label = paramLabel;
	}

	public Long getClient() {

		return this.client;
	}

	public void setClient(final Long paramClient) {

		this.client = paramClient;
	}

	@Override
	protected ActionCorrective newInstance() throws PlatformException {

		return new ActionCorrective();
	}

}
