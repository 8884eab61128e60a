/*
 * Carries the assignment of a printer to a section: the section as its id, the printer serial
 * number, and the printer type as an enum constant name. fill flattens the entity. update resolves
 * the section id through SectionDAO and parses the type back with EnumPrinter.valueOf.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.printer;

import com.seltaren.eezyprinter.enumPrinter.EnumPrinter;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.models.printer.SectionPrinter;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

public class SectionPrinterBean extends AbstractAuditedBean<SectionPrinter> {
	
	private Long section;
	private String printerSn;
	private String printerType;
	
	@Override
	public void fill(SectionPrinter entity) throws PlatformException {
		super.fill(entity);
		// The entity must have a section and a printer type; either one null fails with
		// NullPointerException.
		section = entity.getSection().getId();
		printerSn = entity.getPrinterSn();
		printerType = entity.getPrinterType().name();
	}
	
	@Override
	public SectionPrinter update(SectionPrinter entity)throws PlatformException {
		SectionPrinter result = super.update(entity);		
		result.setSection(SectionDAO.getInstance().findById(section));
		result.setPrinterSn(printerSn);
		// On a round trip, fill stored name(), so a bean filled from an entity yields the same
		// constant here; a hand-set string must match a constant name exactly or valueOf throws.
		result.setPrinterType(EnumPrinter.valueOf(printerType));
		return result;
	}
	
	@Override
	protected SectionPrinter newInstance() throws PlatformException {
		return new SectionPrinter();
	}

	public Long getSection() {
		return section;
	}

	public void setSection(Long section) {
		this.section = section;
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
