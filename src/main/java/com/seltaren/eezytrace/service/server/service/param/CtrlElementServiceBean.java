/*
 * Stores the control-element part of a parameter sync. Control element lists are upserted first by
 * local id. Control elements follow and are matched by server id; failing that, they are matched
 * to a local entry with the same list and label that has no server id. Lists go first so that the
 * list lookup made for each control element can see lists from the same payload.
 */
package com.seltaren.eezytrace.service.server.service.param;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.ctrlElement.ControlElementDAO;
import com.seltaren.eezytrace.database.dao.ctrlElement.ControlElementListDAO;
import com.seltaren.eezytrace.models.ctrlElement.ControlElement;
import com.seltaren.eezytrace.models.ctrlElement.ControlElementList;
import com.seltaren.eezytrace.service.server.bean.param.InitOrUpdateBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.ctrlElement.ControlElementBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.ctrlElement.ControlElementListBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.CtrlElementCompositeBean;
import com.seltaren.eezytrace.service.server.service.AbstractParamServiceBean;

import java.util.List;

public class CtrlElementServiceBean extends AbstractParamServiceBean<CtrlElementCompositeBean> {
	public CtrlElementServiceBean(CtrlElementCompositeBean bean, InitOrUpdateBean initOrUpdate) {
		super(bean, initOrUpdate);
	}

	@Override
	public void save() throws PlatformException {
		if (data != null) {
			if (data.getControlElementLists() != null && !data.getControlElementLists().isEmpty()) {
				// For each list: find it by local id, create it from the bean when missing or let
				// the bean update the stored one, then persist it.
				for (ControlElementListBean controlElementListServerBean : data.getControlElementLists()) {
					ControlElementList controlElementList = ControlElementListDAO.getInstance().findById(controlElementListServerBean.getId());
					
					if (controlElementList == null) {
						controlElementList = controlElementListServerBean.create();
					} else {
						controlElementList = controlElementListServerBean.update(controlElementList);
					}
					ControlElementListDAO.getInstance().createOrUpdate(controlElementList);
				}
			}
			if (data.getControlElements() != null && !data.getControlElements().isEmpty()) {
				for (ControlElementBean controlElementServerBean : data.getControlElements()) {
					// The primary match uses idOnServer, so a control element keeps its link even
					// if its local id differs.
					ControlElement controlElement = ControlElementDAO.getInstance().findByIdOnServer(controlElementServerBean.getIdOnServer());

					if (controlElement == null) {
						// Reuse a local entry with the same list and label that has no server id yet
						ControlElementList controlElementList = ControlElementListDAO.getInstance().findById(controlElementServerBean.getControlElementList());
						List<ControlElement> controlElements = ControlElementDAO.getInstance().findBy(controlElementList, controlElementServerBean.getLabel());

						if (controlElements == null || controlElements.isEmpty()) {
							controlElement = controlElementServerBean.create();
						} else {
							ControlElement unlinkedControlElement = null;
							// Example: a bean has idOnServer 42, list 7 and label L, and no row
							// has idOnServer 42. findBy returns two rows, with idOnServer 10 and
							// null, in that order. The loop stops at the second row, and the bean
							// updates it. If every match already has a server id, a new control
							// element is created.
							for (ControlElement candidate : controlElements) {
								if (candidate.getIdOnServer() == null) {
									unlinkedControlElement = candidate;
									break;
								}
							}
							if (unlinkedControlElement == null) {
								controlElement = controlElementServerBean.create();
							} else {
								controlElement = controlElementServerBean.update(unlinkedControlElement);
							}
						}
					} else {
						controlElement = controlElementServerBean.update(controlElement);
					}
					// Whichever branch produced the object, a single createOrUpdate call persists
					// it.
					ControlElementDAO.getInstance().createOrUpdate(controlElement);
				}
			}
		}
	}
}
