/*
 * Describes a print template as an audited ORMLite entity. Name, paper format and printer type are
 * required. The template file itself is tracked by a local path, a server path, a hash, a MIME
 * type and an integer checksum, along with flags recording whether it has been downloaded and
 * whether it is marked deleted. TypeRecordPrinterTemplate rows that reference this template are
 * loaded into a foreign collection ordered by their id. Two sets of constants are kept: the
 * _COLUMN names are the database columns, and the _FIELD names are the matching Java field names,
 * which differ wherever the field is camelCase, such as printerType versus printer_type.
 */
package com.seltaren.eezytrace.models.printer;

import com.seltaren.eezyprinter.enumPrinter.EnumPrinter;
import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

@DatabaseTable(tableName = PrinterTemplate.TABLE_NAME)
public class PrinterTemplate extends AbstractAuditedEntity {

    public static final String TABLE_NAME = "printer_template";
    public static final String NAME_COLUMN = "name";
    public static final String PRINTER_TYPE_COLUMN = "printer_type";
    public static final String PAPER_COLUMN = "paper_format";
    public static final String DOWNLOADED_COLUMN = "downloaded";
    public static final String TEMPLATE_FILE_PATH_COLUMN = "template_file_path";
    public static final String HASH_COLUMN = "hash";
    public static final String MIME_TYPE_COLUMN = "mime_type";
    public static final String TEMPLATE_SERVER_FILE_PATH_COLUMN = "template_server_file_path";
    public static final String DELETE_COLUMN = "is_delete";
    public static final String CHECKSUM_COLUMN = "check_sum";

    public static final String NAME_FIELD = "name";
    public static final String PRINTER_TYPE_FIELD = "printerType";
    public static final String PAPER_FIELD = "paperFormat";
    public static final String TEMPLATE_FILE_PATH__FIELD = "templateFilePath"; 
    public static final String MIME_TYPE_FIELD = "mimeType";
    public static final String TEMPLATE_SERVER_FILE_PATH__FIELD = "templateServerFilePath";
    /**
     * This value matches the field name isDelete, not the accessor pair isDelete/setDelete.
     */
    public static final String DELETE__FIELD = "isDelete";
    public static final String CHECKSUM__FIELD = "checkSum";
    
    @DatabaseField(canBeNull = false, dataType = DataType.STRING, columnName = NAME_COLUMN)
    private String name;

    /**
     * A free string rather than an enum, so any text is accepted as long as it is not null.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING, columnName = PAPER_COLUMN)
    private String paperFormat;

    /**
     * The EnumPrinter value is stored by constant name, so renaming a printer constant breaks
     * reading existing rows.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING, columnName = PRINTER_TYPE_COLUMN)
    private EnumPrinter printerType;

    /**
     * Sorted by the id column of the TypeRecordPrinterTemplate rows.
     */
    @ForeignCollectionField(orderColumnName = "id")
    private Collection<TypeRecordPrinterTemplate> typeRecordPrinterTemplates;

    /**
     * Nullable, unlike name and paperFormat, so a template can be saved before any local path is
     * known.
     */
    @DatabaseField(columnName = TEMPLATE_FILE_PATH_COLUMN, dataType = DataType.STRING)
    private String templateFilePath;
    
    /**
     * The column is non-null and the field defaults to false, so new templates start as not
     * downloaded.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.BOOLEAN, columnName = DOWNLOADED_COLUMN)
    private boolean downloaded = false;

    /**
     * Kept separately from checkSum; nothing in this class derives one from the other or compares
     * them.
     */
    @DatabaseField(columnName = HASH_COLUMN, dataType = DataType.STRING)
    private String hash;
    
    @DatabaseField( columnName = MIME_TYPE_COLUMN, dataType = DataType.STRING )
    private String mimeType;

    @DatabaseField(columnName = TEMPLATE_SERVER_FILE_PATH_COLUMN, dataType = DataType.STRING)
    private String templateServerFilePath;

    /**
     * The column is non-null and defaults to false. The accessors are isDelete and setDelete, so
     * bean-style tools see a property named delete while the column stays is_delete.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.BOOLEAN, columnName = DELETE_COLUMN)
    protected boolean isDelete = false;

    /**
     * A primitive int, so an unset checksum reads as 0 and cannot be told apart from a checksum
     * whose value really is 0.
     */
    @DatabaseField(dataType = DataType.INTEGER, columnName = CHECKSUM_COLUMN)
    protected int checkSum = 0;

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

    public EnumPrinter getPrinterType() {
        return printerType;
    }

    public void setPrinterType(EnumPrinter printerType) {
        this.printerType = printerType;
    }

    public Collection<TypeRecordPrinterTemplate> getTypeRecordPrinterTemplates() {
        return typeRecordPrinterTemplates;
    }

    public void setTypeRecordPrinterTemplates(Collection<TypeRecordPrinterTemplate> typeRecordPrinterTemplates) {
        this.typeRecordPrinterTemplates = typeRecordPrinterTemplates;
    }

    public String getTemplateFilePath() {
        return templateFilePath;
    }

    public void setTemplateFilePath(String templateFilePath) {
        this.templateFilePath = templateFilePath;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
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

    public boolean isDelete() {
        return isDelete;
    }

    /**
     * The parameter is named delete and it writes the isDelete field.
     */
    public void setDelete(boolean delete) {
        isDelete = delete;
    }
    public int getCheckSum() {
        return checkSum;
    }

    /**
     * Replaces the stored checksum; nothing here recomputes it from the file.
     */
    public void setCheckSum(int checkSum) {
        this.checkSum = checkSum;
    }

}
