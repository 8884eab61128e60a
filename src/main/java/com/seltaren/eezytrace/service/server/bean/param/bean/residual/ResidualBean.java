/*
 * Adds no fields of its own: fill and update come from the product-bean base class, and only
 * newInstance is overridden to give a new Residual.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.residual;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.residual.Residual;
import com.seltaren.eezytrace.service.server.bean.AbstractAuditedDataProductBean;

/**
 * Flat form of a Residual: the product fields only.
 */
public class ResidualBean extends AbstractAuditedDataProductBean<Residual> {

	@Override
	protected Residual newInstance() throws PlatformException {
		return new Residual();
	}
}
