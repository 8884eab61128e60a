/*
 * Link row in type_record_sections that associates a TypeRecord with a Section. These rows make up
 * TypeRecord's typeRecordSections collection and are matched to it through the typeRecord foreign
 * field.
 */
package com.seltaren.eezytrace.models.typeRecord;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.seltaren.eezytrace.models.core.Section;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "type_record_sections")
public class TypeRecordSections extends AbstractAuditedEntity
{
    public static final String TYPE_RECORD_ID_FIELD_NAME = "type_record_id" ;
    public static final String SECTION_ID_FIELD_NAME = "section_id" ;

    /**
     * Unlike the other link classes, both sides are auto-refreshed, so reading a row also loads
     * its full TypeRecord and Section. The level limit of 1 stops those objects from
     * auto-refreshing their own foreign fields.
     */
    @DatabaseField(columnName = TYPE_RECORD_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1, indexName = "type_record_sections_type_record_idx")
    private TypeRecord typeRecord;
    @DatabaseField(columnName = SECTION_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1, indexName = "type_record_sections_section_idx")
    private Section section;

    public TypeRecordSections() { }

    public Section getSection()
    {
        return section;
    }

    public void setSection(Section section)
    {
        this.section = section;
    }

    public TypeRecord getTypeRecord()
    {
        return typeRecord;
    }

    public void setTypeRecord(TypeRecord typeRecordId)
    {
        this.typeRecord = typeRecordId;
    }
}
