/*
 * Turns a ProductTracking into a form bean. The parent's fill copies the ids, then this class adds
 * the state as its enum name, the closing user as an id, the closing date, and the closing record
 * as a uuid. This class adds only fill and newInstance.
 */
package com.seltaren.eezytrace.service.server.bean.data.productTracking;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.productTracking.ProductTracking;
import com.seltaren.eezytrace.service.server.bean.data.AbstractDataBean;

import java.util.Date;

/**
 * Form view of a ProductTracking passed between tablets: its ids and how it was closed. The
 * closing record travels by uuid, the closing user by id.
 */
public class ProductTrackingBeanForm extends AbstractDataBean<ProductTracking> {

	private String state;
	private Long userClose;
	private Date dateClose;
	private String recordClose;

	@Override
	public void fill(ProductTracking entity) throws PlatformException {
		super.fill(entity);
		// fill expects a non-null state, since name() is called on it directly.
		state = entity.getState().name();
		// Both references are optional: when absent, userClose and recordClose stay null.
		if (entity.getUserClose() != null) userClose = entity.getUserClose().getId();
		dateClose = entity.getDateClose();
		// The record goes by uuid, which both tablets share, rather than by a local id.
		if (entity.getRecordClose() != null) recordClose = entity.getRecordClose().getUuid();
	}

	@Override
	protected ProductTracking newInstance() throws PlatformException {
		return new ProductTracking();
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Long getUserClose() {
		return userClose;
	}

	public void setUserClose(Long userClose) {
		this.userClose = userClose;
	}

	public Date getDateClose() {
		return dateClose;
	}

	public void setDateClose(Date dateClose) {
		this.dateClose = dateClose;
	}

	public String getRecordClose() {
		return recordClose;
	}

	public void setRecordClose(String recordClose) {
		this.recordClose = recordClose;
	}
}
