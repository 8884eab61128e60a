/*
 * Holds the anomaly-reason types, the reasons and their section links as three lists with plain
 * accessors.
 */
package com.seltaren.eezytrace.service.server.bean.param.composite.bean;

import com.seltaren.eezytrace.service.server.bean.param.bean.anomalyReason.AnomalyReasonBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.anomalyReason.AnomalyReasonSectionBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.common.TypeAnomalyReasonBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.AbstractCompositeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the anomaly reasons beans that the server sends at init or update.
 */
public class AnomalyReasonCompositeBean extends AbstractCompositeBean {

	/**
	 * Each list starts empty, so an omitted list reads as empty rather than null.
	 */
	private List<TypeAnomalyReasonBean> typeAnomalyReasons = new ArrayList<>();
	/**
	 * AnomalyReasonBean resolves its type by id through TypeAnomalyReasonDAO in update, so the
	 * types in the first list need to be stored before the reasons are updated.
	 */
	private List<AnomalyReasonBean> anomalyReasons = new ArrayList<>();
	private List<AnomalyReasonSectionBean> anomalyReasonSections = new ArrayList<>();

	public List<TypeAnomalyReasonBean> getTypeAnomalyReasons() {
		return typeAnomalyReasons;
	}

	public void setTypeAnomalyReasons(List<TypeAnomalyReasonBean> typeAnomalyReasons) {
		// Setters swap in the given list as is, null included.
		this.typeAnomalyReasons = typeAnomalyReasons;
	}

	public List<AnomalyReasonBean> getAnomalyReasons() {
		return anomalyReasons;
	}

	public void setAnomalyReasons(List<AnomalyReasonBean> anomalyReasons) {
		this.anomalyReasons = anomalyReasons;
	}

	public List<AnomalyReasonSectionBean> getAnomalyReasonSections() {
		return anomalyReasonSections;
	}

	public void setAnomalyReasonSections(List<AnomalyReasonSectionBean> anomalyReasonSections) {
		this.anomalyReasonSections = anomalyReasonSections;
	}
}
