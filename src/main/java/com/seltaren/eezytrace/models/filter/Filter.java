/*
 * Maps a saved filter. It holds a required label, an optional description and client code, a
 * required link to its owning FilterList, and the conditions that make it up.
 */
package com.seltaren.eezytrace.models.filter;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;

@DatabaseTable(tableName = Filter.TABLE_NAME)
public class Filter extends AbstractAuditedEntity {

    public final static String TABLE_NAME = "filter";

    /**
     * These hold the Java field names, while the *_COLUMN constants hold column names; the two
     * differ for codeClient and filterList.
     */
    public final static String LABEL_FIELD_NAME = "label";
    public static final String DESCRIPTION_FIELD_NAME = "description";
    public static final String CODE_CLIENT_FIELD_NAME = "codeClient";
    public static final String FILTER_LIST_FIELD_NAME = "filterList";

    public final static String CODE_CLIENT_COLUMN = "code_client";
    public final static String FILTER_LIST_ID_COLUMN = "filter_list_id";

    /**
     * ORMLite loads these lazily when the collection is iterated. Starting as an empty list lets a
     * new filter be used before it is saved.
     */
    @ForeignCollectionField(eager = false,
            orderAscending = true,
            orderColumnName = "filter_id")
    private Collection<FilterCondition> filterConditions = new ArrayList<>();

    /**
     * The column rejects null, so the label must be set before the row is created.
     */
    @DatabaseField(columnName = "label", dataType = DataType.STRING,
            canBeNull = false)
    private String label;

    @DatabaseField(columnName = "description", dataType = DataType.LONG_STRING,
            canBeNull = true)
    private String description;

    /**
     * Optional, with its own named index for lookups by client code.
     */
    @DatabaseField(columnName = CODE_CLIENT_COLUMN, dataType = DataType.STRING,
            canBeNull = true, indexName = "filter_code_client_idx")
    private String codeClient;

    /**
     * Only the FilterList's id is stored in filter_list_id, and a queried Filter holds an object
     * with just that id until it is refreshed. The column is required, so every filter must be
     * given a list before it is saved.
     */
    @DatabaseField(columnName = FILTER_LIST_ID_COLUMN, indexName = "filter_filter_list_id_idx",
            canBeNull = false, foreign = true)
    private FilterList filterList;

    /**
     * No-argument constructor that ORMLite needs to create instances when reading rows.
     */
    public Filter() {
    }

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

    public String getCodeClient() {
        return codeClient;
    }

    public void setCodeClient(String codeClient) {
        this.codeClient = codeClient;
    }

    public FilterList getFilterList() {
        return filterList;
    }

    public void setFilterList(FilterList filterList) {
        this.filterList = filterList;
    }

    public Collection<FilterCondition> getFilterConditions() {
        return filterConditions;
    }

    public void setFilterConditions(Collection<FilterCondition> filterConditions) {
        this.filterConditions = filterConditions;
    }

}
