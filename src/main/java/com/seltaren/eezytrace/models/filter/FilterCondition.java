/*
 * Maps one condition of a filter: the column to test, the comparison to use, and the value to
 * compare with, kept as text. Many condition rows can point at one Filter through filter_id.
 */
package com.seltaren.eezytrace.models.filter;

import com.seltaren.eezytrace.common.enums.EnumCompare;
import com.seltaren.eezytrace.common.enums.EnumTargetColumn;
import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One condition of a filter: the target column compared with a value.
 */
@DatabaseTable(tableName = FilterCondition.TABLE_NAME)
public class FilterCondition extends AbstractAuditedEntity {

    public static final String TABLE_NAME = "filter_condition";
    public static final String FILTER_ID_COLUMN = "filter_id";
    public static final String TARGET_COLUMN_COLUMN = "target_column";
    public static final String COMPARE_COLUMN = "compare";
    public static final String FILTER_VALUE_COLUMN = "filter_value";

    /**
     * Only the Filter's id is loaded here, because there is no auto-refresh, so refresh the Filter
     * through its DAO before reading its other fields. This column may be null.
     */
    @DatabaseField(columnName = FILTER_ID_COLUMN, foreign = true, index = true)
    private Filter filter;

    /**
     * The enum is stored by constant name, so rows written under a renamed constant of
     * EnumTargetColumn or EnumCompare no longer match any constant.
     */
    @DatabaseField(columnName = TARGET_COLUMN_COLUMN, dataType = DataType.ENUM_STRING)
    private EnumTargetColumn targetColumn;

    @DatabaseField(columnName = COMPARE_COLUMN, dataType = DataType.ENUM_STRING)
    private EnumCompare compare;

    /**
     * The value is kept as plain text whatever the type of the target column, so any conversion to
     * a number or a date happens outside this class.
     */
    @DatabaseField(columnName = FILTER_VALUE_COLUMN, dataType = DataType.STRING)
    private String filterValue;

    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public EnumTargetColumn getTargetColumn() {
        return targetColumn;
    }

    public void setTargetColumn(EnumTargetColumn targetColumn) {
        this.targetColumn = targetColumn;
    }

    public EnumCompare getCompare() {
        return compare;
    }

    public void setCompare(EnumCompare compare) {
        this.compare = compare;
    }

    public String getFilterValue() {
        return filterValue;
    }

    public void setFilterValue(String filterValue) {
        this.filterValue = filterValue;
    }
}
