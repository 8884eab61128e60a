/*
 * Carries residual beans and residual-section beans side by side in one exchange object. Both
 * lists begin as empty ArrayLists, so reading before any setter gives an empty list. The setters
 * store the list passed, including null, and the inherited fill, create and update do no
 * conversion.
 */
package com.seltaren.eezytrace.service.server.bean.param.composite.bean;

import com.seltaren.eezytrace.service.server.bean.param.bean.residual.ResidualBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.residual.ResidualSectionBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.AbstractCompositeBean;

import java.util.ArrayList;
import java.util.List;

public class ResidualCompositeBean extends AbstractCompositeBean {

	private List<ResidualBean> residuals = new ArrayList<>();
	private List<ResidualSectionBean> residualSections = new ArrayList<>();

	public List<ResidualBean> getResiduals() {
		return residuals;
	}

	public void setResiduals(List<ResidualBean> residuals) {
		this.residuals = residuals;
	}

	public List<ResidualSectionBean> getResidualSections() {
		return residualSections;
	}

	public void setResidualSections(List<ResidualSectionBean> residualSections) {
		this.residualSections = residualSections;
	}
}
