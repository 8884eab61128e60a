/*
 * Maps one row of the type_action table through ORMLite. Each row is an action of an
 * EnumTypeAction kind, tied to a required TypeRecord and an optional redirect TypeRecord. The
 * action sits at an integer position within a phase and a moment of that phase, and can carry an
 * optional expression string. The class holds no logic, and its getters and setters only read and
 * write the persisted fields.
 */
package com.seltaren.eezytrace.models.typeRecord;

import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.enums.EnumTypeAction;
import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.seltaren.eezytrace.models.IEezyEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "type_action")
public class TypeAction extends AbstractAuditedEntity implements IEezyEntity {
    /**
     * Repeats the name given in the table annotation above, so the two must change together or
     * queries built from the constant will target a different table than the one ORMLite maps.
     */
    public static final String TABLE_NAME = "type_action";

    public static final String POSITION_FIELD_NAME = "position";
    public static final String PHASE_FIELD_NAME = "phase";
    public static final String ACTION_TYPE_COLUMN = "action_type";
    public static final String MOMENT_PHASE_COLUMN = "moment_phase";
    public static final String TYPE_RECORD_ID_COLUMN = "type_record_id";
    public static final String REDIRECT_TYPE_RECORD_ID_COLUMN = "redirect_type_record_id";
    public static final String EXPRESSION_COLUMN = "expression";


    /**
     * ENUM_STRING stores the constant's name, so renaming an EnumTypeAction constant leaves
     * existing rows holding a name that no longer matches it.
     */
    @DatabaseField(columnName = ACTION_TYPE_COLUMN, canBeNull = false, dataType = DataType.ENUM_STRING)
    private EnumTypeAction actionType;

    /**
     * No columnName is given, so ORMLite names the column after the field, which is the same text
     * as POSITION_FIELD_NAME.
     */
    @DatabaseField(dataType = DataType.INTEGER, canBeNull = false)
    private int position;

    @DatabaseField(columnName = PHASE_FIELD_NAME, canBeNull = false, dataType = DataType.ENUM_STRING)
    private EnumPhaseTypeControl phase;

    @DatabaseField(columnName = MOMENT_PHASE_COLUMN, canBeNull = false, dataType = DataType.ENUM_STRING)
    private EnumPhaseTypeControl.EnumMoment momentPhase;

    /**
     * Only the foreign id is stored, and foreignAutoRefresh is not set, so a queried TypeAction
     * carries a TypeRecord with just its id filled in. Unlike the redirect below, this link cannot
     * be null.
     */
    @DatabaseField(columnName = TYPE_RECORD_ID_COLUMN, index = true, foreign = true, canBeNull = false)
    private TypeRecord typeRecord;

    @DatabaseField(columnName = REDIRECT_TYPE_RECORD_ID_COLUMN, index = true, foreign = true)
    private TypeRecord redirectTypeRecord;

    @DatabaseField(columnName = EXPRESSION_COLUMN, dataType = DataType.STRING)
    private String expression;

    public EnumTypeAction getActionType() {
        return actionType;
    }

    public void setActionType(EnumTypeAction actionType) {
        this.actionType = actionType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public EnumPhaseTypeControl getPhase() {
        return phase;
    }

    public void setPhase(EnumPhaseTypeControl phase) {
        this.phase = phase;
    }

    public EnumPhaseTypeControl.EnumMoment getMomentPhase() {
        return momentPhase;
    }

    public void setMomentPhase(EnumPhaseTypeControl.EnumMoment momentPhase) {
        this.momentPhase = momentPhase;
    }

    public TypeRecord getTypeRecord() {
        return typeRecord;
    }

    public void setTypeRecord(TypeRecord typeRecord) {
        this.typeRecord = typeRecord;
    }

    public TypeRecord getRedirectTypeRecord() {
        return redirectTypeRecord;
    }

    public void setRedirectTypeRecord(TypeRecord redirectTypeRecord) {
        this.redirectTypeRecord = redirectTypeRecord;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}
