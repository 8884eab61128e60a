/*
 * Links a type record to a printer template, optionally scoped to a site and a section. fill
 * copies the four related ids, skipping site and section when the entity has none. update resolves
 * each id through its DAO onto the base-class result. Site and section are the only optional
 * links; printer template and type record are read and looked up without null checks.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.printer;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.core.SiteDAO;
import com.seltaren.eezytrace.database.dao.printer.PrinterTemplateDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.models.printer.TypeRecordPrinterTemplate;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

public class TypeRecordPrinterTemplateBean extends AbstractAuditedBean<TypeRecordPrinterTemplate> {

	private Long site;
	private Long section;
	private Long printerTemplate;
	private Long typeRecord;
	
	/**{@inheritDoc}
	 */
	@Override
	public void fill(TypeRecordPrinterTemplate entity) throws PlatformException {
		super.fill(entity);
		// fill leaves site unassigned when the entity has none, so a fresh bean keeps null, which
		// update later reads as no site; section below works the same way.
		if (entity.getSite() != null) {
			site = entity.getSite().getId();
		}
		if (entity.getSection() != null) {
			section = entity.getSection().getId();
		}
		printerTemplate = entity.getPrinterTemplate().getId();
		typeRecord = entity.getTypeRecord().getId();
	}
	
	/** {@inheritDoc}
	 */
	@Override
	public TypeRecordPrinterTemplate update(TypeRecordPrinterTemplate entity) throws PlatformException {
		TypeRecordPrinterTemplate result = super.update(entity);
		
		if (site != null) {
			result.setSite(SiteDAO.getInstance().findById(site));
		} else {
			result.setSite(null);
		}
		if (section != null) {
			result.setSection(SectionDAO.getInstance().findById(section));
		} else {
			result.setSection(null);
		}
		// Unlike site and section, these ids have no null check and are always looked up.
		result.setPrinterTemplate(PrinterTemplateDAO.getInstance().findById(printerTemplate));
		result.setTypeRecord(TypeRecordDAO.getInstance().findById(typeRecord));
		return result;
	}

	/** {@inheritDoc}
	 */
	@Override
	protected TypeRecordPrinterTemplate newInstance() throws PlatformException {
		return new TypeRecordPrinterTemplate();
	}

	public Long getSite() {
		return site;
	}
	
	public void setSite(Long site) {
		this.site = site;
	}
	
	public Long getSection() {
		return section;
	}
	
	public void setSection(Long section) {
		this.section = section;
	}
	
	public Long getPrinterTemplate() {
		return printerTemplate;
	}
	
	public void setPrinterTemplate(Long printerTemplate) {
		this.printerTemplate = printerTemplate;
	}
	
	public Long getTypeRecord() {
		return typeRecord;
	}
	
	public void setTypeRecord(Long typeRecord) {
		this.typeRecord = typeRecord;
	}

}
