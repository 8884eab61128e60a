/*
 * Adds a supplier's client code, tag and barcode to the component fields handled by the base
 * class, reading them in fill and writing them in update after the base step.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.supplier;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.supplier.Supplier;
import com.seltaren.eezytrace.service.server.bean.AbstractAuditedDataComponentBean;

/**
 * Flat form of a Supplier: the component fields and its codes.
 */
public class SupplierBean extends AbstractAuditedDataComponentBean<Supplier> {

	/**
	 * Three plain strings with no lookup; each is copied as-is in both directions.
	 */
	private String codeClient;
	private String tag;
	private String barcode;

	@Override
	public void fill(Supplier entity) throws PlatformException {
		super.fill(entity);
		codeClient = entity.getCodeClient();
		tag = entity.getTag();
		barcode = entity.getBarcode();
	}

	@Override
	public Supplier update(Supplier entity) throws PlatformException {
		Supplier result = super.update(entity);
		// All three overwrite the entity, nulls included, so absent codes are cleared.
		result.setCodeClient(codeClient);
		result.setTag(tag);
		result.setBarcode(barcode);
		return result;
	}

	@Override
	protected Supplier newInstance() throws PlatformException {
		return new Supplier();
	}

	public String getCodeClient() {
		return codeClient;
	}

	public void setCodeClient(String codeClient) {
		this.codeClient = codeClient;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
}
