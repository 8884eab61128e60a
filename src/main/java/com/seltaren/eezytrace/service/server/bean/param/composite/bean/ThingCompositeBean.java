/*
 * Groups thing beans with thing-section beans in two lists for a single exchange. Content is set
 * and read only through the accessors: the inherited fill does nothing, create yields null and
 * update returns its input. Each getter returns the live list, which stays empty until filled.
 */
package com.seltaren.eezytrace.service.server.bean.param.composite.bean;

import com.seltaren.eezytrace.service.server.bean.param.bean.thing.ThingBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.thing.ThingSectionBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.AbstractCompositeBean;

import java.util.ArrayList;
import java.util.List;

public class ThingCompositeBean extends AbstractCompositeBean {

	private List<ThingBean> things = new ArrayList<>();
	private List<ThingSectionBean> thingSections = new ArrayList<>();

	public List<ThingBean> getThings() {
		return things;
	}

	public void setThings(List<ThingBean> things) {
		this.things = things;
	}

	public List<ThingSectionBean> getThingSections() {
		return thingSections;
	}

	public void setThingSections(List<ThingSectionBean> thingSections) {
		this.thingSections = thingSections;
	}
}
