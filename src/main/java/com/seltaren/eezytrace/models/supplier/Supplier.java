/*
 * Maps a supplier row that adds three optional lookup keys to the label and the other fields it
 * inherits: a client code, a tag and a barcode.
 */
package com.seltaren.eezytrace.models.supplier;

import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Supplier of the client; found by label, code client, tag or barcode.
 */
@DatabaseTable(tableName = Supplier.TABLE_NAME)
public class Supplier extends AbstractAuditedDataComponentEntity {

    public static final String TABLE_NAME = "supplier";
    public static final String CODE_CLIENT_COLUMN = "code_client";
    public static final String TAG_COLUMN = "tag";
    public static final String BARCODE_COLUMN = "barcode";

    /**
     * Each key is its own indexed column, so a lookup by any one key avoids a full scan. None is
     * unique, so several suppliers may share a value, and a lookup by one key can return more than
     * one row.
     */
    @DatabaseField(columnName = CODE_CLIENT_COLUMN, dataType = DataType.STRING, index = true)
    private String codeClient;

    @DatabaseField(columnName = TAG_COLUMN, dataType = DataType.STRING, index = true)
    private String tag;

    @DatabaseField(columnName = BARCODE_COLUMN, dataType = DataType.STRING, index = true)
    private String barcode;

    public String getCodeClient() {
        return codeClient;
    }

    public void setCodeClient(String codeClient) {
        this.codeClient = codeClient;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }
}
