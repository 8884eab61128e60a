/*
 * Writes printer settings received from the server into the local database in four steps: site
 * printers, then section printers, then printer templates, then the links between type records and
 * printer templates. save reads the inherited data composite and runs four identical blocks, one
 * per list. In each block a bean is matched to a stored record by its id. create builds a new
 * model when no record is found, update applies the bean to the stored record when one is, and the
 * DAO's createOrUpdate persists the result.
 */
package com.seltaren.eezytrace.service.server.service.param;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.printer.PrinterTemplateDAO;
import com.seltaren.eezytrace.database.dao.printer.SectionPrinterDAO;
import com.seltaren.eezytrace.database.dao.printer.SitePrinterDAO;
import com.seltaren.eezytrace.database.dao.printer.TypeRecordPrinterTemplateDAO;
import com.seltaren.eezytrace.models.printer.PrinterTemplate;
import com.seltaren.eezytrace.models.printer.SectionPrinter;
import com.seltaren.eezytrace.models.printer.SitePrinter;
import com.seltaren.eezytrace.models.printer.TypeRecordPrinterTemplate;
import com.seltaren.eezytrace.service.server.bean.param.InitOrUpdateBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.printer.PrinterTemplateBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.printer.SectionPrinterBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.printer.SitePrinterBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.printer.TypeRecordPrinterTemplateBean;
import com.seltaren.eezytrace.service.server.bean.param.composite.bean.PrinterCompositeBean;
import com.seltaren.eezytrace.service.server.service.AbstractParamServiceBean;

public class PrinterServiceBean extends AbstractParamServiceBean<PrinterCompositeBean> {

    public PrinterServiceBean(PrinterCompositeBean bean, InitOrUpdateBean initOrUpdate) {
        super(bean, initOrUpdate);
    }

    @Override
    public void save() throws PlatformException {
        // A null composite makes save a no-op. Each list is checked for null and empty on its own,
        // so a missing list skips only its block.
        if (this.data != null) {
            if (this.data.getSitePrinters() != null && !this.data.getSitePrinters().isEmpty()) {
                for (SitePrinterBean sitePrinterBean : this.data.getSitePrinters()) {
                    // Matching uses the local id, not a server id, and there is no label fallback.
                    SitePrinter sitePrinter = SitePrinterDAO.getInstance().findById(sitePrinterBean.getId());
                    if (sitePrinter == null) {
                        // When no record has this id, the bean builds a new one; otherwise the
                        // stored record is passed to update.
                        sitePrinter = sitePrinterBean.create();
                    } else {
                        sitePrinter = sitePrinterBean.update(sitePrinter);
                    }
                    SitePrinterDAO.getInstance().createOrUpdate(sitePrinter);
                }
            }
            // Section printers are stored only after every site printer of this composite.
            if (this.data.getSectionPrinters() != null && !this.data.getSectionPrinters().isEmpty()) {
                for (SectionPrinterBean sectionPrinterBean : this.data.getSectionPrinters()) {
                    SectionPrinter sectionPrinter = SectionPrinterDAO.getInstance().findById(sectionPrinterBean.getId());
                    if (sectionPrinter == null) {
                        sectionPrinter = sectionPrinterBean.create();
                    } else {
                        sectionPrinter = sectionPrinterBean.update(sectionPrinter);
                    }
                    SectionPrinterDAO.getInstance().createOrUpdate(sectionPrinter);
                }
            }
            // Templates are matched and saved the same way, after both printer lists.
            if (this.data.getPrinterTemplates() != null && !this.data.getPrinterTemplates().isEmpty()) {
                for (PrinterTemplateBean printerTemplateBean : this.data.getPrinterTemplates()) {
                    PrinterTemplate printerTemplate = PrinterTemplateDAO.getInstance().findById(printerTemplateBean.getId());
                    if (printerTemplate == null) {
                        printerTemplate = printerTemplateBean.create();
                    } else {
                        printerTemplate = printerTemplateBean.update(printerTemplate);
                    }
                    PrinterTemplateDAO.getInstance().createOrUpdate(printerTemplate);
                }
            }
            // The links between type records and printer templates are written last, after the
            // templates in this composite are stored.
            if (this.data.getTypeRecordPrinterTemplates() != null && !this.data.getTypeRecordPrinterTemplates().isEmpty()) {
                for (TypeRecordPrinterTemplateBean typeRecordPrinterTemplateBean : this.data.getTypeRecordPrinterTemplates()) {
                    TypeRecordPrinterTemplate typeRecordPrinterTemplate = TypeRecordPrinterTemplateDAO.getInstance().findById(typeRecordPrinterTemplateBean.getId());
                    if (typeRecordPrinterTemplate == null) {
                        typeRecordPrinterTemplate = typeRecordPrinterTemplateBean.create();
                    } else {
                        typeRecordPrinterTemplate = typeRecordPrinterTemplateBean.update(typeRecordPrinterTemplate);
                    }
                    // The object that create or update returns is the one persisted, so if update
                    // returns a different model, that model is what gets stored.
                    TypeRecordPrinterTemplateDAO.getInstance().createOrUpdate(typeRecordPrinterTemplate);
                }
            }
        }
    }
}
