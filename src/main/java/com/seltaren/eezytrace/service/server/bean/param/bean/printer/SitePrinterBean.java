/*
 * Has the same shape as the section printer bean but is bound to a site. fill flattens the site
 * id, serial number and type name. update looks the site up through SiteDAO and parses the type
 * with EnumPrinter.valueOf.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.printer;

import com.seltaren.eezyprinter.enumPrinter.EnumPrinter;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.SiteDAO;
import com.seltaren.eezytrace.models.printer.SitePrinter;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

public class SitePrinterBean extends AbstractAuditedBean<SitePrinter> {
	
	private Long site;
	private String printerSn;
	private String printerType;
	
	@Override
	public void fill(SitePrinter entity) throws PlatformException {
		super.fill(entity);
		// Site and printer type are required here; a null one fails with NullPointerException.
		site = entity.getSite().getId();
		printerSn = entity.getPrinterSn();
		printerType = entity.getPrinterType().name();
	}
	
	@Override
	public SitePrinter update(SitePrinter entity)throws PlatformException {
		SitePrinter result = super.update(entity);		
		result.setSite(SiteDAO.getInstance().findById(site));
		result.setPrinterSn(printerSn);
		// Throws rather than setting a type if printerType is null or not an exact constant name.
		result.setPrinterType(EnumPrinter.valueOf(printerType));
		return result;
	}
	
	@Override
	protected SitePrinter newInstance() throws PlatformException {
		return new SitePrinter();
	}

	public Long getSite() {
		return site;
	}

	public void setSite(Long site) {
		this.site = site;
	}

	public String getPrinterSn() {
		return printerSn;
	}

	public void setPrinterSn(String printerSn) {
		this.printerSn = printerSn;
	}
	
	public String getPrinterType() {
		return printerType;
	}

	public void setPrinterType(String ptinterType) {
		this.printerType = ptinterType;
	}
	
}
