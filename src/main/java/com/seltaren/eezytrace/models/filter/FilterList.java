/*
 * Maps a named list of filters, with a required label and an optional long description; its Filter
 * rows are reached through a lazy foreign collection.
 */
package com.seltaren.eezytrace.models.filter;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Named list of filters offered on a type record.
 */
@DatabaseTable(tableName = FilterList.TABLE_NAME)
public class FilterList extends AbstractAuditedEntity {

    public static final String TABLE_NAME = "filter_list";

    @DatabaseField(columnName = "label", dataType = DataType.STRING, canBeNull = false)
    private String label;

    /**
     * LONG_STRING maps to a text column, so the description is not held to a VARCHAR length.
     */
    @DatabaseField(columnName = "description", dataType = DataType.LONG_STRING)
    private String description;

    /**
     * Lazy: iterating it queries the Filter rows that point at this list, in ascending id order,
     * instead of loading them together with the list.
     */
    @ForeignCollectionField(eager = false, orderAscending = true, orderColumnName = "id")
    private Collection<Filter> filters = new ArrayList<>();

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Collection<Filter> getFilters() {
        return filters;
    }
}
