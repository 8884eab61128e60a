/*
 * Maps a row of the "processus" table with ORMLite. Each row has a required label, code, color,
 * position and icon reference. The icon is a foreign Icon row that ORMLite loads automatically
 * with each Processus. The accessors read and replace these values, and toString gives a one-line
 * summary.
 */
package com.seltaren.eezytrace.models.common;

import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.seltaren.eezytrace.models.core.Icon;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = Processus.TABLE_NAME)
public class Processus extends AbstractAuditedEntity {

    public static final String TABLE_NAME = "processus";
    public static final String LABEL_FIELD_NAME = "label";
    public static final String CODE_FIELD_NAME = "code";
    public static final String DESCRIPTION_FIELD_NAME = "description";
    public static final String POSITION_FIELD_NAME = "position";
    public static final String COLOR_FIELD_NAME = "color";
    public static final String ICON_FIELD_NAME = "icon";
    public static final String ICON_ID_COLUMN = "icon_id";

    @DatabaseField(columnName = Processus.LABEL_FIELD_NAME, dataType = DataType.STRING, canBeNull = false)
    private String label;

    @DatabaseField(columnName = Processus.CODE_FIELD_NAME, dataType = DataType.STRING, canBeNull = false)
    private String code;

    @DatabaseField(columnName = Processus.COLOR_FIELD_NAME, dataType = DataType.STRING, canBeNull = false)
    private String color;

    /**
     * foreignAutoRefresh makes ORMLite run an extra query for the full Icon each time a Processus
     * is read. index adds an index on "icon_id" for lookups by icon.
     */
    @DatabaseField(columnName = Processus.ICON_ID_COLUMN, canBeNull = false, foreign = true, foreignAutoRefresh = true, index = true)
    private Icon icon;

    @DatabaseField(columnName = Processus.POSITION_FIELD_NAME, dataType = DataType.INTEGER, canBeNull = false)
    private int position;

    public String getLabel() {
        return label;
    }

    public String getCode() {
        return code;
    }


    public String getColor() {
        return color;
    }


    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }


    public void setLabel(String label)
    { this.label = label;}

    public void setCode(String code)

    { this.code = code;}

    public void setColor(String color)

    { this.color = color;}


    public int getPosition() {
        return position;
    }


    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        // Prints only id, label and position. For example, id 3, label "Cleaning" and position 2
        // give "id : 3, label : Cleaning, position : 2".
        return "id : "+this.id + ", label : "+this.label+", position : "+position ;
    }
}
