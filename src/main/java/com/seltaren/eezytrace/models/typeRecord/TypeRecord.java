/*
 * Maps one row of the type_record table through ORMLite annotations, holding a record type's
 * settings, its optional Icon and Processus, and collections of child rows that point back to it.
 * Most members are plain getters and setters. The two query methods filter the loaded typeControls
 * or typeActions collection in memory and return new lists. Those collections are filled by
 * ORMLite from child tables on load, or by the setters. The companion link classes in this package
 * supply the child rows for the sections, profiles and corrective-action collections.
 */
package com.seltaren.eezytrace.models.typeRecord;

import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.enums.EnumTypeRecordFormat;
import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.seltaren.eezytrace.models.common.Processus;
import com.seltaren.eezytrace.models.core.Icon;
import com.seltaren.eezytrace.models.printer.TypeRecordPrinterTemplate;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = TypeRecord.TABLE_NAME)
public class TypeRecord extends AbstractAuditedEntity
{
    public static final String TABLE_NAME = "type_record";
    public static final String CATEGORY_ID_COLUMN =  "category_id";
    public static final String TO_VALIDATE_ON_NC_COLUMN = "to_validate_on_nc";
    public static final String NC_MESSAGE_COLUMN = "nc_message";
    public static final String FORMAT_COLUMN = "format";
    /**
     * The private column constant and the public CONTROLLABLE_FIELD hold the same text, so outside
     * code can name this column through the public one.
     */
    private static final String CONTROLLABLE_COLUMN = "controllable";
    public static final String POSITION_FIELD_NAME = "position";
    public static final String PROCESSUS_ID_FIELD_NAME = "processus_id";
    public static final String ICON_ID_COLUMN = "icon_id";
    /**
     * These two constants hold camelCase Java field names, while the matching *_COLUMN constants
     * above hold the snake_case column names actually used in the table.
     */
    public static final String TO_VALIDATE_ON_NC_FIELD_NAME = "toValidateOnNC";
    public static final String NC_MESSAGE_FIELD_NAME = "ncMessage";
    public static final String CONTROLLABLE_FIELD = "controllable";
    /**
     * Both constants are used as columnName below, so for these two fields the column name is the
     * same as the Java field name.
     */
    public static final String ANOMALY_SHEET_FIELD_NAME = "anomalySheet";
    public static final String SHOW_ACTION_CORRECTIVE_FIELD_NAME = "showActionCorrectiveInTab";

    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String name;
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String description;
    @DatabaseField(columnName = ANOMALY_SHEET_FIELD_NAME)
    private boolean anomalySheet;
    /**
     * The category is kept as a raw id, not a foreign object. LONG_OBJ lets the column hold null,
     * which a primitive long could not.
     */
    @DatabaseField(columnName = CATEGORY_ID_COLUMN, dataType = DataType.LONG_OBJ)
    private Long category;
    @DatabaseField(canBeNull = false, columnName = CONTROLLABLE_COLUMN, dataType = DataType.BOOLEAN)
    private boolean controllable;
    @DatabaseField(canBeNull = false, dataType = DataType.DATE)
    private Date creationDate;
    /**
     * foreignAutoRefresh makes ORMLite load the whole Icon row whenever a TypeRecord is read, not
     * just its id.
     */
    @DatabaseField(columnName = ICON_ID_COLUMN, foreign = true, foreignAutoRefresh = true, index = true)
    private Icon icon;
    @DatabaseField(columnName = NC_MESSAGE_COLUMN, dataType = DataType.LONG_STRING)
    private String ncMessage;
    /**
     * The Processus is loaded with its TypeRecord, but the limit of 1 stops ORMLite from
     * auto-refreshing that Processus's own foreign fields in turn.
     */
    @DatabaseField(columnName = PROCESSUS_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 1, indexName = "type_record_processus_idx")
    private Processus processus;
    @DatabaseField(canBeNull = false, dataType = DataType.BOOLEAN)
    private boolean showSummary;
    @DatabaseField(canBeNull = false, columnName = POSITION_FIELD_NAME, dataType = DataType.INTEGER, index = true)
    private int position;
    @DatabaseField(columnName = SHOW_ACTION_CORRECTIVE_FIELD_NAME, dataType = DataType.BOOLEAN)
    private boolean showActionCorrectiveInTab;
    /**
     * Each foreign collection is filled from child rows whose foreign field points at this record,
     * ordered by their id column.
     */
    @ForeignCollectionField(orderColumnName = "id")
    private Collection<TypeRecordActionCorrectives> typeRecordActionCorrectives;
    @DatabaseField(columnName = TO_VALIDATE_ON_NC_COLUMN, dataType = DataType.BOOLEAN)
    private boolean toValidateOnNC;
    @ForeignCollectionField(orderColumnName = "id")
    private Collection<TypeRecordSections> typeRecordSections;
    @ForeignCollectionField(orderColumnName = "id")
    private Collection<TypeRecordProfile> typeRecordProfiles;
    /**
     * foreignFieldName ties this collection to the field named typeRecord in TypeControl.
     */
    @ForeignCollectionField(foreignFieldName = "typeRecord", orderColumnName = "id")
    private Collection<TypeControl> typeControls;
    @DatabaseField(canBeNull = false, columnName = FORMAT_COLUMN, dataType = DataType.ENUM_STRING)
    private EnumTypeRecordFormat format;
    @DatabaseField(dataType = DataType.BOOLEAN, canBeNull = false)
    private boolean printable;
    /**
     * Ordered by position, so when loaded from the database this collection already iterates in
     * position order, and getTypeActionsByPhaseAndMoment keeps that order.
     */
    @ForeignCollectionField(foreignFieldName = "typeRecord", orderColumnName = "position")
    private Collection<TypeAction> typeActions;
    @ForeignCollectionField(orderColumnName = "id")
    private Collection<TypeRecordPrinterTemplate> typeRecordPrinterTemplates;

    /**
     * Five collections start empty, so the filter methods can iterate a new, unsaved instance
     * without null checks. typeRecordSections is not set here and stays null until ORMLite or its
     * setter fills it.
     */
    public TypeRecord()
    {
        this.typeControls = new ArrayList<>();
        this.typeRecordActionCorrectives = new ArrayList<>();
        this.typeRecordProfiles = new ArrayList<>();
        this.typeActions = new ArrayList<>();
        this.typeRecordPrinterTemplates =  new ArrayList<>();
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public Date getCreationDate()
    {
        return creationDate;
    }

    public Collection<TypeControl> getTypeControls()
    {
        return typeControls;
    }

    /**
     * Returns the active controls of one phase, sorted by ascending position, as a fresh list
     * built from the typeControls collection.
     */
    public List<TypeControl> getTypeControlsByPhaseAndSortByPosition(EnumPhaseTypeControl phaseTypeControl)
    {
        List<TypeControl> typeControlsByPhase =  new ArrayList<>();

        for(TypeControl typeControl: this.typeControls)
        {
            // Enum values are compared by identity. A null argument matches only controls whose
            // phase is null. Inactive controls are skipped even when their phase matches.
            if(typeControl.getPhase() == phaseTypeControl && typeControl.isActive())
                typeControlsByPhase.add(typeControl);
        }

        // Integer.compareTo avoids the overflow a subtraction of positions could hit.
        // Collections.sort is stable, so controls with equal positions keep their collection
        // order. For example, positions 3, 1, 2 come back as 1, 2, 3.
        Collections.sort(typeControlsByPhase, new Comparator<TypeControl>() {
            @Override
            public int compare(TypeControl c1, TypeControl c2) {
                return Integer.valueOf(c1.getPosition()).compareTo(c2.getPosition());
            }

        });

        // The caller gets a new list: adding to it or removing from it does not change
        // typeControls.
        return typeControlsByPhase;
    }

    public Processus getProcessus()
    {
        return processus;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * Two overloads take a Collection or a List. A List argument selects the List overload, and
     * both simply replace the field.
     */
    public void setTypeActions(Collection<TypeAction> typeActions)
    {
        this.typeActions = typeActions;
    }

    public Icon getIcon()
    {
        return icon;
    }

    public void setIcon(Icon icon)
    {
        this.icon = icon;
    }

    public void setCreationDate(Date creationDate)
    {
        this.creationDate = creationDate;
    }

    /**
     * Only a List is accepted here, though the field and its getter use Collection.
     */
    public void setTypeControls(List<TypeControl> typeControls)
    {
        this.typeControls = typeControls;
    }

    public void setProcessus(Processus processus)
    {
        this.processus = processus;
    }

    public boolean isShowSummary()
    {
        return showSummary;
    }

    public void setShowSummary(boolean showSummary)
    {
        this.showSummary = showSummary;
    }

    public boolean isAnomalySheet()
    {
        return anomalySheet;
    }

    public void setAnomalySheet(boolean anomalySheet)
    {
        this.anomalySheet = anomalySheet;
    }

    public boolean isPrintable()
    {
        return printable;
    }

    public void setPrintable(boolean printable)
    {
        this.printable = printable;
    }

    public String getNcMessage()
    {
        return ncMessage;
    }

    public void setNcMessage(String ncMessage)
    {
        this.ncMessage = ncMessage;
    }

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public boolean isShowActionCorrectiveInTab()
    {
        return showActionCorrectiveInTab;
    }

    public void setShowActionCorrectiveInTab(boolean showActionCorrectiveInTab)
    {
        this.showActionCorrectiveInTab = showActionCorrectiveInTab;
    }

    public Collection<TypeRecordActionCorrectives> getTypeRecordActionCorrectives()
    {
        return typeRecordActionCorrectives;
    }

    public void setTypeRecordActionCorrectives(Collection<TypeRecordActionCorrectives> typeRecordActionCorrectives)
    {
        this.typeRecordActionCorrectives = typeRecordActionCorrectives;
    }

    public boolean isToValidateOnNC()
    {
        return toValidateOnNC;
    }

    public void setToValidateOnNC(boolean toValidateOnNC)
    {
        this.toValidateOnNC = toValidateOnNC;
    }

    public Collection<TypeRecordSections> getTypeRecordSections()
    {
        return typeRecordSections;
    }

    public void setTypeRecordSections(Collection<TypeRecordSections> typeRecordSections)
    {
        this.typeRecordSections = typeRecordSections;
    }

    public Collection<TypeRecordProfile> getTypeRecordProfiles()
    {
        return typeRecordProfiles;
    }

    public void setTypeRecordProfiles(Collection<TypeRecordProfile> typeRecordProfiles)
    {
        this.typeRecordProfiles = typeRecordProfiles;
    }

    public EnumTypeRecordFormat getFormat()
    {
        return format;
    }

    public void setFormat(EnumTypeRecordFormat format)
    {
        this.format = format;
    }

    public Long getCategory()
    {
        return category;
    }

    public void setCategory(Long category)
    {
        this.category = category;
    }

    public Collection<TypeAction> getTypeActions()
    {
        return typeActions;
    }

    /**
     * Keeps the active actions that match both the phase and the moment, without sorting. The
     * result follows the iteration order of typeActions, which is position order when loaded from
     * the database.
     */
    public List<TypeAction> getTypeActionsByPhaseAndMoment(EnumPhaseTypeControl phaseTypeControl, EnumPhaseTypeControl.EnumMoment moment)
    {
        List<TypeAction> typeActionsByPhaseAndMoment =  new ArrayList<>();

        for(TypeAction typeAction: this.typeActions)
        {
            // All three conditions must hold. An action with the right phase but another moment,
            // or one that is inactive, is left out.
            if(typeAction.getPhase() == phaseTypeControl && typeAction.getMomentPhase() == moment && typeAction.isActive())
                typeActionsByPhaseAndMoment.add(typeAction);
        }
        return typeActionsByPhaseAndMoment;
    }

    public void setTypeActions(List<TypeAction> typeActions)
    {
        this.typeActions = typeActions;
    }

    public Collection<TypeRecordPrinterTemplate> getTypeRecordPrinterTemplates()
    {
        return typeRecordPrinterTemplates;
    }

    public void setTypeRecordPrinterTemplates(Collection<TypeRecordPrinterTemplate> typeRecordPrinterTemplates)
    {
        this.typeRecordPrinterTemplates = typeRecordPrinterTemplates;
    }

    public boolean isControllable()
    {
        return controllable;
    }

    public void setControllable(boolean controllable)
    {
        this.controllable = controllable;
    }
}
