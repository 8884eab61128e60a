package com.seltaren.eezytrace.service.server.bean.param.bean.thing;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.thing.Thing;
import com.seltaren.eezytrace.service.server.bean.AbstractAuditedDataProductBean;

/**
 * Flat form of a Thing: the product fields only.
 */
public class ThingBean extends AbstractAuditedDataProductBean<Thing> {

	@Override
	protected Thing newInstance() throws PlatformException {
		return new Thing();
	}
}
