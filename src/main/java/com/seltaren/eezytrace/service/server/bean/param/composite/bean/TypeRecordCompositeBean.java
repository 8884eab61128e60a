/*
 * Gathers six lists around record types so they can be exchanged as one object: the record types
 * themselves, their sections and profiles, control types, corrective actions linked to record
 * types, and action types. The inherited fill is empty, create returns null and update returns the
 * item as is, so callers fill and read the lists directly. Every list starts as an empty
 * ArrayList.
 */
package com.seltaren.eezytrace.service.server.bean.param.composite.bean;

import com.seltaren.eezytrace.service.server.bean.param.bean.typeRecord.TypeActionBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.typeRecord.TypeControlBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.typeRecord.TypeRecordActionCorrectiveBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.typeRecord.TypeRecordBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.typeRecord.TypeRecordProfileBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.typeRecord.TypeRecordSectionBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.AbstractCompositeBean;

import java.util.ArrayList;
import java.util.List;

public class TypeRecordCompositeBean extends AbstractCompositeBean {

	/**
	 * The getters return these lists themselves, so code may append to them without a setter; a
	 * setter swaps in the caller's own list, or null if given null.
	 */
	private List<TypeRecordBean> typeRecords = new ArrayList<>();
	private List<TypeRecordSectionBean> typeRecordSections = new ArrayList<>();
	private List<TypeRecordProfileBean> typeRecordProfiles = new ArrayList<>();
	private List<TypeControlBean> typeControls = new ArrayList<>();
	private List<TypeRecordActionCorrectiveBean> typeRecordActionCorrectives = new ArrayList<>();
	private List<TypeActionBean> typeActions = new ArrayList<>();


	public List<TypeRecordBean> getTypeRecords() {
		return typeRecords;
	}

	public void setTypeRecords(List<TypeRecordBean> typeRecords) {
		this.typeRecords = typeRecords;
	}

	public List<TypeRecordSectionBean> getTypeRecordSections() {
		return typeRecordSections;
	}

	public void setTypeRecordSections(List<TypeRecordSectionBean> typeRecordSections) {
		this.typeRecordSections = typeRecordSections;
	}

	public List<TypeRecordProfileBean> getTypeRecordProfiles() {
		return typeRecordProfiles;
	}

	public void setTypeRecordProfiles(List<TypeRecordProfileBean> typeRecordProfiles) {
		this.typeRecordProfiles = typeRecordProfiles;
	}

	public List<TypeControlBean> getTypeControls() {
		return typeControls;
	}

	public void setTypeControls(List<TypeControlBean> typeControls) {
		this.typeControls = typeControls;
	}

	public List<TypeRecordActionCorrectiveBean> getTypeRecordActionCorrectives() {
		return typeRecordActionCorrectives;
	}

	/**
	 * The corrective actions here are record-type links, a different bean type from the
	 * ActionCorrectiveBean list held by the common composite.
	 */
	public void setTypeRecordActionCorrectives(List<TypeRecordActionCorrectiveBean> typeRecordActionCorrectives) {
		this.typeRecordActionCorrectives = typeRecordActionCorrectives;
	}

	public List<TypeActionBean> getTypeActions() {
		return typeActions;
	}

	public void setTypeActions(List<TypeActionBean> typeActions) {
		this.typeActions = typeActions;
	}
}
