/*
 * Holds the one list of supplier beans from an init or update answer; it starts empty, and the
 * getter returns the held list itself, not a copy.
 */
package com.seltaren.eezytrace.service.server.bean.param.composite.bean;

import com.seltaren.eezytrace.service.server.bean.param.bean.supplier.SupplierBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.AbstractCompositeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the supplier beans that the server sends at init or update.
 */
public class SupplierCompositeBean extends AbstractCompositeBean {

	private List<SupplierBean> suppliers = new ArrayList<>();

	public List<SupplierBean> getSuppliers() {
		return suppliers;
	}

	public void setSuppliers(List<SupplierBean> suppliers) {
		this.suppliers = suppliers;
	}
}
