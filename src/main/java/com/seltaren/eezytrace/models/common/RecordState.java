/*
 * Reference table of record states: each row pairs a fixed integer key with a non-null label,
 * stored and read through ORMLite.
 */
package com.seltaren.eezytrace.models.common;

import com.seltaren.eezytrace.models.IEezyEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * State of a record; ids match EnumRecordState.
 */
@DatabaseTable(tableName = RecordState.TABLE_NAME)
public class RecordState implements IEezyEntity {
    public static final String TABLE_NAME = "record_state";

    /**
     * The caller supplies this primary key; nothing generates it. Creating two rows with the same
     * id fails on the key constraint, and a row left at the default gets id 0.
     */
    @DatabaseField(dataType = DataType.INTEGER, id = true, canBeNull = false)
    private int id;

    @DatabaseField(dataType = DataType.STRING, canBeNull = false)
    private String label;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
