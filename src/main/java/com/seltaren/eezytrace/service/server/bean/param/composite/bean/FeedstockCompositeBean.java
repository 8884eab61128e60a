/*
 * Pairs a list of feedstock beans with a list of feedstock-section beans so both travel in one
 * object. The inherited fill and update leave it unchanged, and the inherited create returns null.
 * Both lists start empty, the getters hand out the stored list, and the setters keep the reference
 * they are given.
 */
package com.seltaren.eezytrace.service.server.bean.param.composite.bean;

import com.seltaren.eezytrace.service.server.bean.param.bean.feedstock.FeedstockBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.feedstock.FeedstockSectionBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.AbstractCompositeBean;

import java.util.ArrayList;
import java.util.List;

public class FeedstockCompositeBean extends AbstractCompositeBean {

	private List<FeedstockBean> feedstocks = new ArrayList<>();
	private List<FeedstockSectionBean> feedstockSections = new ArrayList<>();

	public List<FeedstockBean> getFeedstocks() {
		return feedstocks;
	}

	public void setFeedstocks(List<FeedstockBean> feedstocks) {
		this.feedstocks = feedstocks;
	}

	public List<FeedstockSectionBean> getFeedstockSections() {
		return feedstockSections;
	}

	public void setFeedstockSections(List<FeedstockSectionBean> feedstockSections) {
		this.feedstockSections = feedstockSections;
	}
}
