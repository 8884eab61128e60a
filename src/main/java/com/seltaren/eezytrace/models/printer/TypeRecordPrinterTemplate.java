/*
 * Maps which PrinterTemplate prints the labels of a TypeRecord, scoped by a Site, a Section, or
 * both. All four foreign columns may be null, and only the template is loaded whole when a row is
 * read.
 */
package com.seltaren.eezytrace.models.printer;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Printer template used to print the labels of a type record, for a site or a section.
 */
@DatabaseTable(tableName = TypeRecordPrinterTemplate.TABLE_NAME)
public class TypeRecordPrinterTemplate extends AbstractAuditedEntity {

    public static final String TABLE_NAME = "type_record_printer_template";
    public static final String SITE_ID_COLUMN = "site_id";
    public static final String SECTION_ID_COLUMN = "section_id";
    public static final String TYPE_RECORD_ID_COLUMN = "type_record_id";
    public static final String PRINTER_TEMPLATE_ID_COLUMN = "printer_template_id";

    /**
     * No rule here requires exactly one of site or section, so any combination, including both
     * null, can be stored. Site, section and type record are indexed and loaded with their ids
     * only, so refresh them through their DAOs before reading their other fields.
     */
    @DatabaseField(columnName = SITE_ID_COLUMN, foreign = true, index = true)
    private Site site;

    @DatabaseField(columnName = SECTION_ID_COLUMN, foreign = true, index = true)
    private Section section;

    @DatabaseField(columnName = TYPE_RECORD_ID_COLUMN, foreign = true, index = true)
    private TypeRecord typeRecord;

    /**
     * Auto-refreshed one level deep, so the template's own fields are ready after a query. Unlike
     * the other three foreign columns, this one has no index.
     */
    @DatabaseField(columnName = PRINTER_TEMPLATE_ID_COLUMN, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
    private PrinterTemplate printerTemplate;

    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }

    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    public TypeRecord getTypeRecord() {
        return typeRecord;
    }

    public void setTypeRecord(TypeRecord typeRecord) {
        this.typeRecord = typeRecord;
    }

    public PrinterTemplate getPrinterTemplate() {
        return printerTemplate;
    }

    public void setPrinterTemplate(PrinterTemplate printerTemplate) {
        this.printerTemplate = printerTemplate;
    }
}
