/*
 * Persists one parameter attached to a Record as an ORMLite row: an enum category saying what kind
 * of item the parameter refers to, and an integer identifier for that item. Every row must
 * reference a Record through the record_id foreign key. Type, identifier and record each have
 * their own index, so a lookup can filter efficiently on any one of them.
 */
package com.seltaren.eezytrace.models.intern;

import com.seltaren.eezytrace.models.IEezyEntity;
import com.seltaren.eezytrace.models.record.Record;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = SynchroParam.TABLE_NAME)
public class SynchroParam implements IEezyEntity {

    public static final String TABLE_NAME = "intern_synchro_param";

    public static final String PARAM_TYPE_COLUMN = "param_type";
    public static final String PARAM_ID_COLUMN = "param_id";
    public static final String RECORD_ID_COLUMN = "record_id";

    @DatabaseField(generatedId = true, dataType = DataType.LONG_OBJ, canBeNull = false )
    private Long id;

    /**
     * Index names are built from TABLE_NAME, so renaming the table also renames its indexes.
     */
    @DatabaseField(indexName = TABLE_NAME + "_param_type_idx", dataType = DataType.ENUM_STRING, columnName = PARAM_TYPE_COLUMN)
    private EnumSynchroParamType paramType;

    @DatabaseField(indexName = TABLE_NAME + "_param_id_idx", dataType = DataType.INTEGER_OBJ, columnName = PARAM_ID_COLUMN)
    private Integer paramId;

    /**
     * Only the Record's id is stored in record_id. No foreignAutoRefresh is set here, so a loaded
     * Record has just its id filled until it is refreshed.
     */
    @DatabaseField(indexName = TABLE_NAME + "_record_id_idx", foreign = true, columnName = RECORD_ID_COLUMN, canBeNull = false)
    private Record record;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public EnumSynchroParamType getParamType() {
        return paramType;
    }

    public void setParamType(EnumSynchroParamType paramType) {
        this.paramType = paramType;
    }

    public Integer getParamId() {
        return paramId;
    }

    public void setParamId(Integer paramId) {
        this.paramId = paramId;
    }

    public Record getRecord() {
        return record;
    }

    public void setRecord(Record record) {
        this.record = record;
    }
    
    /**
     * Stored by constant name (ENUM_STRING), so reordering constants is harmless, but renaming one
     * stops existing rows from being read back.
     */
    public enum EnumSynchroParamType {
         MEALS
        ,RESIDUAL
        ,THING
        ,ELEMENT
        ,CONTROL_ELEMENT
        ,SUPPLIER
        ,FEEDSTOCK
        ,ZONE
    }

}
