/*
 * Adds the meals' DLV to the product fields handled by the base class: fill reads it after the
 * base fill and update writes it after the base update.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.meals;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.meals.Meals;
import com.seltaren.eezytrace.service.server.bean.AbstractAuditedDataProductBean;

/**
 * Flat form of a Meals: the product fields and the DLV.
 */
public class MealsBean extends AbstractAuditedDataProductBean<Meals> {

	private Integer dlv;

	@Override
	public void fill(Meals entity) throws PlatformException {
		super.fill(entity);
		dlv = entity.getDlv();
	}

	@Override
	public Meals update(Meals entity) throws PlatformException {
		Meals result = super.update(entity);
		// Written even when null, so a bean without a DLV clears it.
		result.setDlv(dlv);
		return result;
	}

	@Override
	protected Meals newInstance() throws PlatformException {
		return new Meals();
	}

	public Integer getDlv() {
		return dlv;
	}

	public void setDlv(Integer dlv) {
		this.dlv = dlv;
	}
}
