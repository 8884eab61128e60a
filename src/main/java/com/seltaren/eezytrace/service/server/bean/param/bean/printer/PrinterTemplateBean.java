/*
 * Moves a printer template's descriptive fields between the entity and a flat bean. The printer
 * type travels as its enum constant name, so it is held as a string. fill reads every field from
 * the entity; update writes them back onto the base-class result and also resets two flags.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.printer;

import com.seltaren.eezyprinter.enumPrinter.EnumPrinter;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.printer.PrinterTemplate;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

public class PrinterTemplateBean extends AbstractAuditedBean<PrinterTemplate> {

	private String name;
	private String paperFormat;
	private String printerType;
	private String hash;
	private String mimeType;
	private String templateServerFilePath;
	
	@Override
	public void fill(PrinterTemplate entity) throws PlatformException {
		super.fill(entity);
		name = entity.getName();
		paperFormat = entity.getPaperFormat();
		// name() stores the exact constant name that EnumPrinter.valueOf in update expects back; a
		// null printer type fails here.
		printerType = entity.getPrinterType().name();
		hash = entity.getHash();
		mimeType = entity.getMimeType();
		templateServerFilePath = entity.getTemplateServerFilePath();
	}
	
	@Override
	public PrinterTemplate update(PrinterTemplate entity) throws PlatformException {
		PrinterTemplate result = super.update(entity);
		result.setName(name);
		result.setPaperFormat(paperFormat);
		// valueOf matches case-sensitively, so the string must equal a constant name exactly; null
		// or any other text throws instead of setting a type.
		result.setPrinterType(EnumPrinter.valueOf(printerType));
		result.setHash(hash);
		result.setTemplateServerFilePath(templateServerFilePath);
		// These two flags are not carried by the bean: every update marks the template as not
		// downloaded and sets delete to true, whatever the entity held before.
		result.setDownloaded(false);
		result.setDelete(true);
		result.setMimeType(mimeType);
		return result;
	}

	@Override
	protected PrinterTemplate newInstance() throws PlatformException {
		return new PrinterTemplate();
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPaperFormat() {
		return paperFormat;
	}

	public void setPaperFormat(String paperFormat) {
		this.paperFormat = paperFormat;
	}

	public String getPrinterType() {
		return printerType;
	}

	public void setPrinterType(String printerType) {
		this.printerType = printerType;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getTemplateServerFilePath() {
		return templateServerFilePath;
	}

	public void setTemplateServerFilePath(String templateServerFilePath) {
		this.templateServerFilePath = templateServerFilePath;
	}
	
}
