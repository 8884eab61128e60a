/*
 * Link row in type_record_actions_correctives that pairs a TypeRecord with an ActionCorrective and
 * records the conformity level attached to that pairing. ORMLite gathers these rows into
 * TypeRecord's typeRecordActionCorrectives collection by matching the typeRecord foreign field.
 */
package com.seltaren.eezytrace.models.typeRecord;

import com.seltaren.eezytrace.common.enums.EnumConformityLevel;
import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.seltaren.eezytrace.models.common.ActionCorrective;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "type_record_actions_correctives")
public class TypeRecordActionCorrectives extends AbstractAuditedEntity
{
    public static final String CONFORMITY_LEVEL_COLUMN = "conformity_level";
    public static final String TYPE_RECORD_ID_FIELD_NAME = "type_record_id";
    public static final String ACTION_CORRECTIVE_ID_FIELD_NAME = "action_corrective_id";
    /**
     * The value "type_record" matches neither the column name type_record_id nor the Java field
     * typeRecord, whereas ACTION_CORRECTIVE_FIELD_NAME does match its Java field name.
     */
    public static final String TYPE_RECORD_FIELD_NAME = "type_record";
    public static final String ACTION_CORRECTIVE_FIELD_NAME = "actionCorrective";

    /**
     * Stored as the enum constant's name in a string column, and required on every row.
     */
    @DatabaseField(canBeNull = false, columnName = CONFORMITY_LEVEL_COLUMN, dataType = DataType.ENUM_STRING)
    private EnumConformityLevel conformityLevel;
    /**
     * Neither foreign field auto-refreshes, so after a load only the referenced ids are set. The
     * other fields of those objects stay empty until they are refreshed through a DAO.
     */
    @DatabaseField(columnName = TYPE_RECORD_ID_FIELD_NAME, foreign = true, indexName = "type_record_actions_correctives_type_record_idx")
    private TypeRecord typeRecord;
    @DatabaseField(columnName = ACTION_CORRECTIVE_ID_FIELD_NAME, foreign = true, indexName = "type_record_actions_correctives_action_idx")
    private ActionCorrective actionCorrective;

    public TypeRecordActionCorrectives() { }


    public TypeRecord getTypeRecord()
    {
        return typeRecord;
    }

    public ActionCorrective getActionCorrective()
    {
        return actionCorrective;
    }


    public void setTypeRecord(TypeRecord typeRecordId)
    {
        this.typeRecord = typeRecordId;
    }

    public void setActionCorrective(ActionCorrective actionCorrective)
    {
        this.actionCorrective = actionCorrective;
    }


    public EnumConformityLevel getConformityLevel()
    {
        return conformityLevel;
    }

    public void setConformityLevel(EnumConformityLevel conformityLevel)
    {
        this.conformityLevel = conformityLevel;
    }
}
