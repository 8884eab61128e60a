package com.seltaren.eezytrace.models.todo;

import com.seltaren.eezytrace.common.enums.todo.EnumCodeTypeTodo;
import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.seltaren.eezytrace.models.common.Frequence;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.meals.Meals;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.models.zone.Surface;
import com.seltaren.eezytrace.models.zone.Zone;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Task to do at a frequence: a type record to fill, possibly on one element, zone, surface or
 * meal, depending on its code type.
 */
@DatabaseTable(tableName = Todo.TABLE_NAME)
public class Todo extends AbstractAuditedEntity {

    public static final String TABLE_NAME = "todo";
    public static final String FREQUENCE_ID_COLUMN = "frequence_id";
    public static final String CODE_TYPE_COLUMN = "code_type";
    public static final String TYPE_RECORD_ID_COLUMN = "type_record_id";
    public static final String ELEMENT_ID_COLUMN = "element_id";
    public static final String ZONE_ID_COLUMN = "zone_id";
    public static final String SURFACE_ID_COLUMN = "surface_id";
    public static final String MEALS_ID_COLUMN = "meals_id";

    @DatabaseField(canBeNull = false, columnName = FREQUENCE_ID_COLUMN, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 1, index = true)
    private Frequence frequence;

    @DatabaseField(canBeNull = false, columnName = CODE_TYPE_COLUMN, dataType = DataType.ENUM_STRING)
    private EnumCodeTypeTodo codeType;

    @DatabaseField(columnName = TYPE_RECORD_ID_COLUMN, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 1, index = true)
    private TypeRecord typeRecord;

    @DatabaseField(columnName = ELEMENT_ID_COLUMN, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 1, index = true)
    private Element element;

    @DatabaseField(columnName = ZONE_ID_COLUMN, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 1, index = true)
    private Zone zone;

    /**
     * Surface's foreign collection finds its to-dos through foreignFieldName "surface", the Java
     * field name rather than SURFACE_ID_COLUMN, so renaming this field breaks that collection.
     */
    @DatabaseField(columnName = SURFACE_ID_COLUMN, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 1, index = true)
    private Surface surface;

    @DatabaseField(columnName = MEALS_ID_COLUMN, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 1, index = true)
    private Meals meals;

    public Frequence getFrequence() {
        return frequence;
    }

    public void setFrequence(Frequence frequence) {
        this.frequence = frequence;
    }

    public EnumCodeTypeTodo getCodeType() {
        return codeType;
    }

    public void setCodeType(EnumCodeTypeTodo codeType) {
        this.codeType = codeType;
    }

    public TypeRecord getTypeRecord() {
        return typeRecord;
    }

    public void setTypeRecord(TypeRecord typeRecord) {
        this.typeRecord = typeRecord;
    }

    public Element getElement() {
        return element;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    public Zone getZone() {
        return zone;
    }

    public void setZone(Zone zone) {
        this.zone = zone;
    }

    public Surface getSurface() {
        return surface;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public Meals getMeals() {
        return meals;
    }

    public void setMeals(Meals meals) {
        this.meals = meals;
    }
}
