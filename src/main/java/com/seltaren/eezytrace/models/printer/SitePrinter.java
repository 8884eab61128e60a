/*
 * Maps a label printer configured for a Site, with the same serial number and model columns as
 * SectionPrinter, in the site_printer table.
 */
package com.seltaren.eezytrace.models.printer;

import com.seltaren.eezyprinter.enumPrinter.EnumPrinter;
import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.seltaren.eezytrace.models.core.Site;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Label printer (serial number and model) set up for a site.
 */
@DatabaseTable(tableName = SitePrinter.TABLE_NAME)
public class SitePrinter extends AbstractAuditedEntity {

    public static final String TABLE_NAME = "site_printer";
    public static final String PRINTER_SN_COLUMN = "printer_sn";
    public static final String PRINTER_TYPE_COLUMN = "printer_type";
    public static final String SITE_ID_COLUMN = "site_id";

    /**
     * Both printer columns are NOT NULL, so the database rejects an insert that has no serial
     * number or no model.
     */
    @DatabaseField(canBeNull = false, columnName = PRINTER_SN_COLUMN, dataType = DataType.STRING)
    private String printerSn;

    @DatabaseField(canBeNull = false, columnName = PRINTER_TYPE_COLUMN, dataType = DataType.ENUM_STRING)
    private EnumPrinter printerType;

    /**
     * Indexed for lookups by site. Without auto-refresh, a loaded row holds a Site with only its
     * id set, and the column may also be null.
     */
    @DatabaseField(columnName = SITE_ID_COLUMN, foreign = true, index = true)
    private Site site;

    public String getPrinterSn() {
        return printerSn;
    }

    public void setPrinterSn(String printerSn) {
        this.printerSn = printerSn;
    }

    public EnumPrinter getPrinterType() {
        return printerType;
    }

    public void setPrinterType(EnumPrinter printerType) {
        this.printerType = printerType;
    }

    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }
}
