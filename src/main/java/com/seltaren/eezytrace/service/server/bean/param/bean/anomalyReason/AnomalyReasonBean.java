/*
 * Copies an AnomalyReason's label and the ids of its type and client into this bean, and writes
 * them back onto an entity in update.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.anomalyReason;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.common.TypeAnomalyReasonDAO;
import com.seltaren.eezytrace.database.dao.core.ClientDAO;
import com.seltaren.eezytrace.models.anomalyReason.AnomalyReason;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

/**
 * Flat form of an AnomalyReason. Its type and client are held by id and looked up again in update.
 */
public class AnomalyReasonBean extends AbstractAuditedBean<AnomalyReason> {

	private String label;
	/**
	 * Integer, not Long like the client id, since it holds the value of the type's getId().
	 */
	private Integer typeReason;
	private Long client;

	@Override
	public void fill(AnomalyReason entity) throws PlatformException {
		super.fill(entity);
		label = entity.getLabel();
		// A missing type or client leaves its id null here.
		if (entity.getTypeReason() != null) typeReason = entity.getTypeReason().getId();
		if (entity.getClient() != null) client = entity.getClient().getId();
	}

	@Override
	public AnomalyReason update(AnomalyReason entity) throws PlatformException {
		AnomalyReason result = super.update(entity);
		// The label is always written, even as null. The type and client are only replaced when
		// their id is set, so a null id keeps the entity's current link.
		result.setLabel(label);
		if (typeReason != null) result.setTypeReason(TypeAnomalyReasonDAO.getInstance().findById(typeReason));
		if (client != null) result.setClient(ClientDAO.getInstance().findById(client));
		return result;
	}

	@Override
	protected AnomalyReason newInstance() throws PlatformException {
		return new AnomalyReason();
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Integer getTypeReason() {
		return typeReason;
	}

	public void setTypeReason(Integer typeReason) {
		this.typeReason = typeReason;
	}

	public Long getClient() {
		return client;
	}

	public void setClient(Long client) {
		this.client = client;
	}
}
