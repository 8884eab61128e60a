/*
 * Maps a label printer configured for a Section to the section_printer table: its serial number
 * and its model, both required. Only the section's id is loaded with the row.
 */
package com.seltaren.eezytrace.models.printer;

import com.seltaren.eezyprinter.enumPrinter.EnumPrinter;
import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.seltaren.eezytrace.models.core.Section;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Label printer (serial number and model) set up for a section.
 */
@DatabaseTable(tableName = SectionPrinter.TABLE_NAME)
public class SectionPrinter extends AbstractAuditedEntity {

    public static final String TABLE_NAME = "section_printer";
    public static final String PRINTER_SN_COLUMN = "printer_sn";
    public static final String PRINTER_TYPE_COLUMN = "printer_type";
    public static final String SECTION_ID_COLUMN = "section_id";

    @DatabaseField(canBeNull = false, columnName = PRINTER_SN_COLUMN, dataType = DataType.STRING)
    private String printerSn;

    /**
     * ENUM_STRING stores the name of the EnumPrinter constant, so rows written before a constant
     * is renamed keep the old name and no longer match it.
     */
    @DatabaseField(canBeNull = false, columnName = PRINTER_TYPE_COLUMN, dataType = DataType.ENUM_STRING)
    private EnumPrinter printerType;

    /**
     * Nullable and not auto-refreshed: a read gives either a Section with only its id set or null,
     * so refresh the Section before using its other fields.
     */
    @DatabaseField(columnName = SECTION_ID_COLUMN, foreign = true, index = true)
    private Section section;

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

    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }
}
