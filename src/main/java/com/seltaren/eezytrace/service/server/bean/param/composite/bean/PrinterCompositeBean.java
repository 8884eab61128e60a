/*
 * Holds the four printer bean lists of one init or update answer: printer templates, site
 * printers, section printers and type-record printer templates. Each starts as an empty ArrayList,
 * so a part the answer leaves out reads as empty rather than null. Getters hand back the held list
 * itself and setters store the given reference, with no copying either way.
 */
package com.seltaren.eezytrace.service.server.bean.param.composite.bean;

import com.seltaren.eezytrace.service.server.bean.param.bean.printer.PrinterTemplateBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.printer.SectionPrinterBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.printer.SitePrinterBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.printer.TypeRecordPrinterTemplateBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.AbstractCompositeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the printer beans that the server sends at init or update.
 */
public class PrinterCompositeBean extends AbstractCompositeBean {

	/**
	 * Empty by default; a setter given null replaces the default.
	 */
	private List<PrinterTemplateBean> printerTemplates = new ArrayList<>();
	private List<SitePrinterBean> sitePrinters = new ArrayList<>();
	private List<SectionPrinterBean> sectionPrinters = new ArrayList<>();
	private List<TypeRecordPrinterTemplateBean> typeRecordPrinterTemplates = new ArrayList<>();

	public List<PrinterTemplateBean> getPrinterTemplates() {
		return printerTemplates;
	}

	public void setPrinterTemplates(List<PrinterTemplateBean> printerTemplates) {
		this.printerTemplates = printerTemplates;
	}

	public List<SitePrinterBean> getSitePrinters() {
		return sitePrinters;
	}

	public void setSitePrinters(List<SitePrinterBean> sitePrinters) {
		this.sitePrinters = sitePrinters;
	}

	public List<SectionPrinterBean> getSectionPrinters() {
		return sectionPrinters;
	}

	public void setSectionPrinters(List<SectionPrinterBean> sectionPrinters) {
		this.sectionPrinters = sectionPrinters;
	}

	public List<TypeRecordPrinterTemplateBean> getTypeRecordPrinterTemplates() {
		return typeRecordPrinterTemplates;
	}

	/**
	 * Stores the caller's list itself, so later changes the caller makes to it are seen here.
	 */
	public void setTypeRecordPrinterTemplates(List<TypeRecordPrinterTemplateBean> typeRecordPrinterTemplates) {
		this.typeRecordPrinterTemplates = typeRecordPrinterTemplates;
	}
}
