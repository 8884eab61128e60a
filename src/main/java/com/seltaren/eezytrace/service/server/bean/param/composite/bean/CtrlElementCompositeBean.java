/*
 * Holds the control element lists and control elements of one init or update answer. Both start as
 * empty ArrayLists. Getters return the held list itself and setters store the given reference, so
 * the caller and the bean share one list.
 */
package com.seltaren.eezytrace.service.server.bean.param.composite.bean;

import com.seltaren.eezytrace.service.server.bean.param.bean.ctrlElement.ControlElementBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.ctrlElement.ControlElementListBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.AbstractCompositeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the control element beans that the server sends at init or update.
 */
public class CtrlElementCompositeBean extends AbstractCompositeBean {

	/**
	 * Empty by default; a setter given null replaces this default, and the getter then returns
	 * null.
	 */
	private List<ControlElementListBean> controlElementLists = new ArrayList<>();
	private List<ControlElementBean> controlElements = new ArrayList<>();

	public List<ControlElementListBean> getControlElementLists() {
		return controlElementLists;
	}

	public void setControlElementLists(List<ControlElementListBean> controlElementLists) {
		this.controlElementLists = controlElementLists;
	}

	public List<ControlElementBean> getControlElements() {
		return controlElements;
	}

	public void setControlElements(List<ControlElementBean> controlElements) {
		this.controlElements = controlElements;
	}
}
