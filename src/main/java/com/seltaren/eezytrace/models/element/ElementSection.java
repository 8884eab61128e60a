/*
 * Each row links one Element to one Section through required, indexed element_id and section_id
 * columns, and both ends are loaded with the row.
 */
package com.seltaren.eezytrace.models.element;

import com.seltaren.eezytrace.models.AbstractAuditedDataEntity;
import com.seltaren.eezytrace.models.core.Section;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Join row making a Element available in a Section.
 */
@DatabaseTable(tableName = ElementSection.TABLE_NAME)
public class ElementSection extends AbstractAuditedDataEntity {

    public static final String TABLE_NAME = "element_section";
    public static final String ELEMENT_ID_COLUMN = "element_id";
    public static final String SECTION_ID_COLUMN = "section_id";

    /**
     * maxForeignAutoRefreshLevel = 1 loads the Element but not the objects it refers to, which
     * then carry only their ids.
     */
    @DatabaseField(canBeNull = false, columnName = ELEMENT_ID_COLUMN, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 1, index = true)
    private Element element;

    /**
     * At level 1 the loaded Section's site and calendar hold only their ids, unlike a Section read
     * directly, which fills them.
     */
    @DatabaseField(canBeNull = false, columnName = SECTION_ID_COLUMN, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 1, index = true)
    private Section section;

    public Element getElement() {
        return element;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }
}
