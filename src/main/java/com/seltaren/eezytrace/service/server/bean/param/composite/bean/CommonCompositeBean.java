/*
 * Groups eight lists of parameter beans into one object so they travel together between server and
 * client: frequencies, processes, control and record states, response types, anomaly reason types,
 * corrective actions and zone types. It extends the raw AbstractCompositeBean, whose fill does
 * nothing, whose create returns null and whose update hands back its argument, so all content
 * moves through the list getters and setters. Each list starts as an empty ArrayList, so a getter
 * returns an empty list rather than null until a setter replaces it.
 */
package com.seltaren.eezytrace.service.server.bean.param.composite.bean;

import com.seltaren.eezytrace.service.server.bean.param.bean.common.ActionCorrectiveBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.common.ControlStateBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.common.FrequenceBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.common.ProcessusBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.common.RecordStateBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.common.TypeAnomalyReasonBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.common.TypeResponseBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.common.TypeZoneBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.AbstractCompositeBean;

import java.util.ArrayList;
import java.util.List;

public class CommonCompositeBean extends AbstractCompositeBean {

	/**
	 * The lists are mutable and the getters return them directly, so callers may add to them in
	 * place instead of calling a setter.
	 */
	private List<FrequenceBean> frequences = new ArrayList<>();
	private List<ProcessusBean> processus = new ArrayList<>();
	private List<ControlStateBean> controlStates = new ArrayList<>();
	private List<RecordStateBean> recordStates = new ArrayList<>();
	private List<TypeResponseBean> typeResponses = new ArrayList<>();
	private List<TypeAnomalyReasonBean> typeAnomalyReasons = new ArrayList<>();
	private List<ActionCorrectiveBean> actionCorrectives = new ArrayList<>();
	private List<TypeZoneBean> typeZones = new ArrayList<>();


	public List<ActionCorrectiveBean> getActionCorrectives() {
		return actionCorrectives;
	}

	/**
	 * Setters keep the list passed in, not a copy, and store null when given null, which then
	 * replaces the empty default.
	 */
	public void setActionCorrectives(List<ActionCorrectiveBean> actionCorrectives) {
		this.actionCorrectives = actionCorrectives;
	}

	public List<ControlStateBean> getControlStates() {
		return controlStates;
	}

	public void setControlStates(List<ControlStateBean> controlStates) {
		this.controlStates = controlStates;
	}

	public List<FrequenceBean> getFrequences() {
		return frequences;
	}

	public void setFrequences(List<FrequenceBean> frequences) {
		this.frequences = frequences;
	}

	public List<ProcessusBean> getProcessus() {
		return processus;
	}

	public void setProcessus(List<ProcessusBean> processus) {
		this.processus = processus;
	}

	public List<RecordStateBean> getRecordStates() {
		return recordStates;
	}

	public void setRecordStates(List<RecordStateBean> recordStates) {
		this.recordStates = recordStates;
	}

	public List<TypeAnomalyReasonBean> getTypeAnomalyReasons() {
		return typeAnomalyReasons;
	}

	public void setTypeAnomalyReasons(List<TypeAnomalyReasonBean> typeAnomalyReasons) {
		this.typeAnomalyReasons = typeAnomalyReasons;
	}

	public List<TypeResponseBean> getTypeResponses() {
		return typeResponses;
	}

	public void setTypeResponses(List<TypeResponseBean> typeResponses) {
		this.typeResponses = typeResponses;
	}

	public List<TypeZoneBean> getTypeZones() {
		return typeZones;
	}

	public void setTypeZones(List<TypeZoneBean> typeZones) {
		this.typeZones = typeZones;
	}
}
