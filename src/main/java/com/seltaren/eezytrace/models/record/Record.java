/*
 * Maps one record to the "record" table through ORMLite annotations and links it to its tablet,
 * site, type, state, optional subject entities, ordered controls and anomaly sheets. The
 * three-argument constructor copies the site from the tablet and copies the title, description and
 * format from the record type. It also stores the workflow version id. Control queries start from
 * getControlsByPhase, which filters the controls collection by phase and sorts the result by
 * position; the mandatory-unfinished and failure checks build on it. State checks compare the
 * state's id with the groups that EnumRecordState supplies, and getJoinedElement picks the
 * record's subject as the first non-null link in a fixed priority order.
 */
package com.seltaren.eezytrace.models.record;

import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.common.enums.EnumTypeRecordFormat;
import com.seltaren.eezytrace.common.enums.workflow.EnumWorkflowVersion;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.AbstractDataEntity;
import com.seltaren.eezytrace.models.common.Frequence;
import com.seltaren.eezytrace.models.common.RecordState;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.feedstock.Feedstock;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.models.meals.Meals;
import com.seltaren.eezytrace.models.recipe.Ingredient;
import com.seltaren.eezytrace.models.recipe.Recipe;
import com.seltaren.eezytrace.models.residual.Residual;
import com.seltaren.eezytrace.models.supplier.Supplier;
import com.seltaren.eezytrace.models.thing.Thing;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.models.zone.Zone;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Each annotated field becomes a column of this table; a foreign field stores only the referenced
 * row's id, and after a query the object behind it is fully loaded only where foreignAutoRefresh
 * is set, otherwise it holds just its id.
 */
@DatabaseTable(tableName = Record.TABLE_NAME)
public class Record extends AbstractDataEntity
{

    /****************
     * CONSTANTES ***
     ****************/
    /**
     * Constante représentant le nom de la table.
     */
    public static final String TABLE_NAME = "record";

    /**
     * Names the column of the section link, which is nullable and indexed.
     */
    public static final String SECTION_ID_FIELD_NAME = "section_id";

    /**
     * Names the column of the non-null type link, which is auto-refreshed up to two levels so its
     * name, description and format can be read right after a query.
     */
    public static final String TYPE_RECORD_ID_FIELD_NAME = "typeRecord_id";

    public static final String RECIPE_ID_COLUMN = "recipe_id";

    public static final String INGREDIENT_ID_COLUMN = "ingredient_id";

    /**
     * Names the column of the feedstocks link, the first subject that getJoinedElement checks.
     */
    public static final String FEEDSTOCKS_ID_FIELD_NAME = "feedstocks_id";

    public static final String MEALS_ID_FIELD_NAME = "meals_id";

    public static final String THING_ID_FIELD_NAME = "thing_id";

    /**
     * The value carries no _id suffix; the column holds the id of the User in the visa field.
     */
    public static final String VISA_ID_FIELD_NAME = "visa";

    public static final String RESIDUAL_ID_FIELD_NAME = "residual_id";

    public static final String ELEMENT_ID_FIELD_NAME = "element_id";

    /**
     * Holds the id of the User in validateBy; like VISA_ID_FIELD_NAME, its value has no _id
     * suffix.
     */
    public static final String VALIDATE_BY_ID_FIELD_NAME = "validate_by";

    public static final String FREQUENCE_ID_FIELD_NAME = "frequence_id";

    /**
     * Equals the Java field name filter rather than its column; that field is stored under
     * FILTER_ID_COLUMN.
     */
    public static final String FILTER_FIELD_NAME = "filter";

    public static final String STATE_ID_FIELD_NAME = "state_id";

    public static final String NC_INTERNE_ID_FIELD_NAME = "nc_interne_id";

    public static final String ANOMALƒY_SHEET_ID_FIELD_NAME = "anomaly_sheet_id";

    public static final String ZONE_ID_FIELD_NAME = "zone_id";

    public static final String SUPPLIER_ID_FIELD_NAME = "supplier_id";

    /**
     * Equals the Java field name filterSupplier; that field is stored under
     * FILTER_SUPPLIER_ID_COLUMN.
     */
    public static final String FILTER_SUPPLIER_FIELD_NAME = "filterSupplier";

    public static final String START_TEMPERATURE_COLUMN = "start_temperature";

    public static final String STOP_TEMPERATURE_COLUMN = "stop_temperature";

    /**
     * Names the nullable Long column behind controlTime.
     */
    public static final String CONTROL_TIME_COLUMN = "control_time";

    /**
     * Holds the same value as UPDATED_FIELD below, so either constant names the updated column.
     */
    public static final String UPDATED_COLUMN = "updated";

    public static final String SITE_ID_FIELD_NAME = "site_id";

    public static final String TABLET_ID_FIELD_NAME = "tablet_id";

    /**
     * Names the non-null creation date column, which a new object fills with its construction
     * time.
     */
    public static final String CREATION_DATE_COLUMN = "creationDate";

    public static final String END_DATE_COLUMN = "endDate";

    public static final String UPDATED_FIELD = "updated";

    /**
     * The format enum is stored by its constant name (ENUM_STRING), so renaming an
     * EnumTypeRecordFormat constant stops existing rows from being read.
     */
    public static final String FORMAT_COLUMN = "format";

    public static final String FILTER_ID_COLUMN = "filter_id";

    public static final String FILTER_SUPPLIER_ID_COLUMN = "filter_supplier_id";

    /**
     * Holds the integer id of the workflow version passed to the constructor; the column is
     * non-null and indexed.
     */
    public static final String RECORD_CREATION_VERSION_COLUMN = "record_creation_version";

    /**
     * The parent is stored both as this foreign id and as a uuid string under
     * RECORD_PARENT_UUID_COLUMN; setRecordParent and setRecordParentUuid each change only their
     * own column.
     */
    public static final String RECORD_PARENT_ID_COLUMN = "parent_record_id";

    public static final String RECORD_PARENT_UUID_COLUMN = "parent_record_uuid";

    /*********************
     * FIN CONSTANTES ****
     *********************/


    /**
     * Date de création de l'enregistrement. De type date.
     */
    @DatabaseField(canBeNull = false, columnName = CREATION_DATE_COLUMN, dataType = DataType.DATE)
    protected Date creationDate = new GregorianCalendar().getTime();

    /**
     * Date de Fin de l'enregistrement. De type date.
     */
    @DatabaseField(columnName = END_DATE_COLUMN, dataType = DataType.DATE)
    protected Date endDate;
    /**
     * Collection des contrôles porppre à l'enregistrement.
     */
    @ForeignCollectionField(eager = false, orderAscending = true, orderColumnName = "position")
    private Collection<Control> controls = new ArrayList<Control>();
    /**
     * Collection des fiches d'anomalie propres à l'enregistrement.
     */
    @ForeignCollectionField(eager = true, maxEagerLevel = 2, orderAscending = true, orderColumnName = "idOnTablet")
    private Collection<AnomalySheet> anomalySheets;

    /**
     * Tablette sur laquelle l'enregistrement à été fait. De type tablette.
     */
    @DatabaseField(canBeNull = false, columnName = TABLET_ID_FIELD_NAME, foreign = true)
    private Tablet tablet;

    /**
     * Site dans lequel l'enregistrement a été réalisé. De type site.
     */
    @DatabaseField(canBeNull = false, columnName = SITE_ID_FIELD_NAME, foreign = true)
    private Site site;

    /**
     * Le type de l'enregistrement. De type type d'enregistrement.
     */
    @DatabaseField(canBeNull = false, columnName = TYPE_RECORD_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 2, indexName = "record_type_record_idx")
    private TypeRecord typeRecord;

    /**
     * L'état de l'enregistrement. De type enregistrement.
     */
    @DatabaseField(canBeNull = false, columnName = STATE_ID_FIELD_NAME, foreign = true, indexName = "record_record_state_idx")
    private RecordState state;

    /**
     * Secteur auquel est rattaché l'enregistrement. De type secteur.
     */
    @DatabaseField(columnName = SECTION_ID_FIELD_NAME, foreign = true, indexName = "record_section_idx")
    private Section section;

    /**
     * Fréquence de l'enregistrement en cas d'enregistrement périodique. De type fréquence.
     */
    @DatabaseField(columnName = FREQUENCE_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 1)
    private Frequence frequence;

    /**
     * Catégorie principale sur laquelle porte l'enregistrement. De type catégorie.
     */
    @DatabaseField(columnName = ELEMENT_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 1, indexName = "record_element_idx")
    private Element element;

    /**
     * Produit pour lequel porte l'enregistrement. De type produit.
     */
    @DatabaseField(columnName = FEEDSTOCKS_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 1)
    private Feedstock feedstocks;

    /**
     * Repas pour lequel porte l'enregistrement. De type repas.
     */
    @DatabaseField(columnName = MEALS_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 1)
    private Meals meals;

    /**
     * The column name is a literal equal to THING_ID_FIELD_NAME, so a rename must touch both
     * places.
     */
    @DatabaseField(columnName = "thing_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
    private Thing thing;

    /**
     * The column name is a literal equal to RECIPE_ID_COLUMN; no maxForeignAutoRefreshLevel is
     * set, so the library's default refresh depth applies.
     */
    @DatabaseField(columnName = "recipe_id", foreign = true, foreignAutoRefresh = true, index = true)
    private Recipe recipe;

    /**
     * The column name is a literal equal to INGREDIENT_ID_COLUMN; the link is indexed and
     * auto-refreshed at the default depth, like recipe.
     */
    @DatabaseField(columnName = "ingredient_id", foreign = true, foreignAutoRefresh = true, index = true)
    private Ingredient ingredient;

    /**
     * Résidu pour lequel porte l'enregistrement s'il y'en a. De type résidu.
     */
    @DatabaseField(columnName = RESIDUAL_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 1)
    private Residual residual;

    /**
     * L'utilisateur qui réalise l'enregistrement. De type utilisateur.
     */
    @DatabaseField(columnName = VISA_ID_FIELD_NAME, foreign = true)
    private User visa;

    /**
     * L'utilisateur qui valide l'enregistrement.
     */
    @DatabaseField(columnName = VALIDATE_BY_ID_FIELD_NAME, foreign = true)
    private User validateBy;

    /**
     * fournisseur pour lequel porte l'enregistrement s'il y'en a. De Type fournisseur.
     */
    @DatabaseField(columnName = SUPPLIER_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 1)
    private Supplier supplier;

    /**
     * Alerte interne déclenchée si elle y'en a une. De type Alerte interne.
     */
    @DatabaseField(columnName = NC_INTERNE_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 1)
    private NCInterne ncInterne;

    /**
     * Zone pour laquelle porte l'enregistrement. De type zone.
     */
    @DatabaseField(columnName = ZONE_ID_FIELD_NAME, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 1, indexName = "record_zone_idx")
    private Zone zone;

    /**
     * Temps de contrôle de l'enregistrement.
     */
    @DatabaseField(columnName = CONTROL_TIME_COLUMN, dataType = DataType.LONG_OBJ)
    private Long controlTime;

    /**
     * Température de départ. De type double.
     */
    @DatabaseField(columnName = START_TEMPERATURE_COLUMN, dataType = DataType.DOUBLE_OBJ)
    private Double startTemperature;

    /**
     * Indique si l'enregistrement a été modifié. De type Booléen.
     */
    @DatabaseField(canBeNull = false, columnName = UPDATED_COLUMN, dataType = DataType.BOOLEAN,
            indexName = "record_updated_idx")
    protected boolean updated = false;

    /**
     * Température de fin. De type double.
     */
    @DatabaseField(columnName = STOP_TEMPERATURE_COLUMN, dataType = DataType.DOUBLE_OBJ)
    private Double stopTemperature;

    /**
     * Filtre associé au fournisseur. De type filtre.
     */
    @DatabaseField(columnName = FILTER_SUPPLIER_ID_COLUMN, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 1)
    private Filter filterSupplier;

    /**
     * Filtre de l'enregistrement. De type filtre.
     */
    @DatabaseField(columnName = FILTER_ID_COLUMN, foreign = true, foreignAutoRefresh = true,
            maxForeignAutoRefreshLevel = 1)
    private Filter filter;

    /**
     * Titre de l'enregistrement. Celui-ci porte le nom du type d'enregistrement. De type chaine de caractère.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String title;

    /**
     * La description. Elle porte la même que celle du type d'enregistrement. De type chaine de caractères.
     */
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String description;

    /**
     * Format de l'enregistrement. De type enum.
     */
    @DatabaseField(canBeNull = false, columnName = FORMAT_COLUMN, dataType = DataType.ENUM_STRING)
    private EnumTypeRecordFormat format;

    /**
     * The record parent.
     */
    @DatabaseField(columnName = RECORD_PARENT_ID_COLUMN, foreign = true, foreignAutoRefresh = true, index = true)
    private Record recordParent;

    /**
     * Record parent uuid.
     */
    @DatabaseField(columnName = RECORD_PARENT_UUID_COLUMN, dataType = DataType.STRING)
    private String recordParentUuid;

    /**
     * Record creation workflow version.
     */
    @DatabaseField(canBeNull = false, columnName = RECORD_CREATION_VERSION_COLUMN, dataType = DataType.INTEGER,
            index = true)
    private int recordCreationVersion;

    /**
     * Constructeur par défaut
     */
    public Record ()
    {
    }

    /**
     * Constructeur
     *
     * @param tablet   la tablette sur laquellel nous enregistrons l'enregistrement.
     * @param typeRec  le type d'enregistrement à crée.
     * @param workflow : workflow version
     */
    public Record (Tablet tablet, TypeRecord typeRec, EnumWorkflowVersion workflow)
    {
        // Field initializers run before this body, so creationDate holds the current time,
        // controls holds an empty list and updated is false; anomalySheets, state and every
        // subject link stay null.
        this();
        this.tablet = tablet;
        // tablet must be non-null; the site is read from it once here, so a later setTablet does
        // not change the site.
        site = tablet.getSite();
        this.typeRecord = typeRec;
        // These values are copied once from the type and are not kept in sync with it; title and
        // format go to non-null columns, so the type needs a name and a format before the record
        // is inserted.
        title = typeRec.getName();
        description = typeRec.getDescription();
        format = typeRec.getFormat();
        // Stores the workflow's id. state is not set here even though its column is non-null, so
        // setState is needed before insert and before any is... state check.
        recordCreationVersion = workflow.getId();
    }

    public EnumTypeRecordFormat getFormat ()
    {
        return format;
    }

    public void setFormat (EnumTypeRecordFormat format)
    {
        this.format = format;
    }

    /**
     * Returns the construction time unless setCreationDate or a database load has replaced it.
     */
    public Date getCreationDate ()
    {
        return creationDate;
    }

    public Date getEndDate ()
    {
        return endDate;
    }

    public void setEndDate (Date endDate)
    {
        this.endDate = endDate;
    }

    public void setCreationDate (Date creationDate)
    {
        this.creationDate = creationDate;
    }

    public Site getSite ()
    {
        return site;
    }

    /**
     * Changes the site without comparing it to the tablet's site.
     */
    public void setSite (Site site)
    {
        this.site = site;
    }

    public Tablet getTablet ()
    {
        return tablet;
    }

    public void setTablet (Tablet tablet)
    {
        this.tablet = tablet;
    }

    public TypeRecord getTypeRecord ()
    {
        return typeRecord;
    }

    public void setTypeRecord (TypeRecord typeRecord)
    {
        this.typeRecord = typeRecord;
    }

    public Meals getMeals ()
    {
        return meals;
    }

    public Residual getResidual ()
    {
        return residual;
    }

    public Feedstock getFeedstocks ()
    {
        return feedstocks;
    }

    public Element getElement ()
    {
        return element;
    }

    /**
     * Frequence is also one of getJoinedElement's candidates, checked after residual.
     */
    public Frequence getFrequence ()
    {
        return frequence;
    }

    /**
     * Null on a new record until setState is called; isOnGoing and the other state checks
     * dereference it.
     */
    public RecordState getState ()
    {
        return state;
    }

    public void setState (RecordState state)
    {
        this.state = state;
    }

    /**
     * The supplier is not among the links that getJoinedElement considers.
     */
    public Supplier getSupplier ()
    {
        return supplier;
    }

    public void setSupplier (Supplier supplier)
    {
        this.supplier = supplier;
    }

    public Section getSection ()
    {
        return section;
    }

    public void setSection (Section section)
    {
        this.section = section;
    }

    /**
     * Setting one subject link does not clear the others; getJoinedElement then picks among the
     * set links by priority.
     */
    public void setMeals (Meals meals)
    {
        this.meals = meals;
    }

    public void setThing (Thing thing)
    {
        this.thing = thing;
    }

    public void setResidual (Residual residual)
    {
        this.residual = residual;
    }

    public void setFeedstocks (Feedstock feedstocks)
    {
        this.feedstocks = feedstocks;
    }

    public void setElement (Element element)
    {
        this.element = element;
    }

    public void setFrequence (Frequence frequence)
    {
        this.frequence = frequence;
    }

    /**
     * Replaces the collection read by getControlsByPhase; a collection loaded by ORMLite is lazy
     * (eager = false), so each iteration over it queries the database.
     */
    public void setControls (Collection<Control> controls)
    {
        this.controls = controls;
    }

    /**
     * The field has no initializer, so on a new record it stays null until set or loaded; a loaded
     * collection is eager and ordered by idOnTablet.
     */
    public void setAnomalySheets (Collection<AnomalySheet> anomalySheets)
    {
        this.anomalySheets = anomalySheets;
    }

    public void setZone (Zone zone)
    {
        this.zone = zone;
    }

    public Collection<AnomalySheet> getAnomalySheets ()
    {
        return anomalySheets;
    }

    public AnomalySheet getAnomalySheet ()
    {
        // Returns the first sheet in the collection's iteration order, which for a loaded
        // collection is the one with the lowest idOnTablet; returns null when hasAnomalySheet is
        // false, including when the collection is null.
        return hasAnomalySheet() ? getAnomalySheets().iterator().next() : null;
    }

    public Zone getZone ()
    {
        return zone;
    }

    public Collection<Control> getControls ()
    {
        // Returns the field itself, so adding or removing through it changes this record's
        // controls.
        return controls;
    }

    public List<Control> getControlsByPhase (EnumPhaseTypeControl phaseTypeControl)
    {
        // Builds a new list and leaves the controls collection unchanged; if no control matches,
        // the list comes back empty.
        ArrayList<Control> controlsByPhase = new ArrayList<Control>();
        for (Control control : controls)
        {
            // Enum constants are compared by identity, so a control with a null phase never
            // matches a non-null argument.
            if (control.getPhase() == phaseTypeControl)
            {
                controlsByPhase.add(control);
            }
        }

        // Sorts even though a loaded collection is already ordered by position, because a
        // collection given to setControls may not be. Collections.sort is stable, so controls with
        // equal positions keep their collection order. Example: CONTROL controls at positions 3
        // and 2 plus one of another phase at 1 give [2, 3] for CONTROL.
        Collections.sort(controlsByPhase, new Comparator<Control>()
        {
            @Override
            public int compare (Control c1, Control c2)
            {
                return Integer.valueOf(c1.getPosition()).compareTo(Integer.valueOf(c2.getPosition()));
            }
        });

        return controlsByPhase;
    }

    public List<Control> getUnfinishedObligatoryControls ()
    {
        List<Control> results = new ArrayList<Control>();

        // Only controls of the CONTROL phase count, taken in position order, so the results are
        // ordered by position too.
        for (Control control : getControlsByPhase(EnumPhaseTypeControl.CONTROL))
        {
            // isFinished is tested first, so the type control is read only for unfinished controls
            // and must be non-null for them.
            if (!control.isFinished() && control.getTypeControl().isMandatory())
            {
                results.add(control);
            }
        }
        return results;
    }

    /**
     * Retourne le composant sur lequel porte l'enregistrement
     *
     * @return le composant
     */
    public AbstractAuditedDataComponentEntity getJoinedElement ()
    {
        // The local named element shadows the field of the same name, which is why the last branch
        // writes this.element.
        AbstractAuditedDataComponentEntity element;
        // The priority is feedstocks, meals, zone, residual, frequence, thing, recipe, ingredient,
        // then element. Example: with both zone and element set, zone is returned.
        if (feedstocks != null)
        {
            element = feedstocks;
        }
        else if (meals != null)
        {
            element = meals;
        }
        else if (zone != null)
        {
            element = zone;
        }
        else if (residual != null)
        {
            element = residual;
        }
        else if (frequence != null)
        {
            element = frequence;
        }
        else if (thing != null)
        {
            element = thing;
        }
        else if (recipe != null)
        {
            element = recipe;
        }
        else if (ingredient != null)
        {
            element = ingredient;
        }
        else
        {
            // Falls back to the element field, so the method returns null when no link at all is
            // set.
            element = this.element;
        }
        return element;
    }

    /**
     * Retourne vrai si l'enregistrement possède au moins un contrôle obligatoire de la phase contrôle qui n'est
     * pas encore terminé. Faux sinon.
     *
     * @return Vrai si existe et faux sinon
     * @throws PlatformException in case of error
     */
    public boolean hasUnfinishedObligatoryControls () throws PlatformException
    {
        // Builds the full list before testing it, so every CONTROL-phase control is read even when
        // the first one already qualifies.
        return !getUnfinishedObligatoryControls().isEmpty();
    }

    /**
     * Retourne vrai si l'enregistrement possède au moins une fiche d'anomalie. Faux sinon.
     *
     * @return Vrai si existe et faux sinon
     */
    public boolean hasAnomalySheet ()
    {
        // The null check comes first because anomalySheets has no initializer; with it, a new
        // record returns false instead of throwing.
        return getAnomalySheets() != null && !getAnomalySheets().isEmpty();
    }

    /**
     * Vérifie si l'enregistrement est en cours.
     *
     * @return true or false.
     */
    public boolean isOnGoing ()
    {
        boolean ongoing = false;

        // state must be non-null. The loop stops at the first EnumRecordState whose id equals the
        // state's id; for example, if the second listed state matches, ongoing is set on the
        // second pass and the loop ends.
        for (EnumRecordState rs : EnumRecordState.getOnGoingStates())
        {
            if (state.getId() == rs.getId())
            {
                ongoing = true;
                break;
            }
        }
        return ongoing;
    }

    public boolean isFinishedOnFailureMajor ()
    {
        boolean finished = false;

        // Uses the same id-matching loop as isOnGoing against the major-failure group; returns
        // false when no id in that group matches.
        for (EnumRecordState rs : EnumRecordState.getFinishedOnFailureMajorStates())
        {
            if (state.getId() == rs.getId())
            {
                finished = true;
                break;
            }
        }

        return finished;
    }

    public boolean isFinishedOnFailureMinor ()
    {
        boolean finished = false;

        // Tests the minor-failure group on its own; if EnumRecordState puts one state in several
        // groups, more than one of these checks can be true at once.
        for (EnumRecordState rs : EnumRecordState.getFinishedOnFailureMinorStates())
        {
            if (state.getId() == rs.getId())
            {
                finished = true;
                break;
            }
        }

        return finished;
    }

    public boolean isFinishedOnSuccess ()
    {
        boolean finished = false;

        // Tests the id against the success group only; a false result does not by itself mean the
        // record failed or is still on-going.
        for (EnumRecordState rs : EnumRecordState.getFinishedOnSuccessStates())
        {
            if (state.getId() == rs.getId())
            {
                finished = true;
                break;
            }
        }

        return finished;
    }

    /**
     * Vérifie si l'enregistrement est terminé.
     *
     * @return true or false.
     */
    public boolean isFinished ()
    {
        boolean finished = false;

        // Tests against the whole group from getFinishedStates, separately from the success and
        // failure checks above.
        for (EnumRecordState rs : EnumRecordState.getFinishedStates())
        {
            if (state.getId() == rs.getId())
            {
                finished = true;
                break;
            }
        }

        return finished;
    }

    public boolean isToValidate ()
    {
        boolean finished = false;

        // True when the state's id is in the group returned by getFailureToValidateStates.
        for (EnumRecordState rs : EnumRecordState.getFailureToValidateStates())
        {
            if (state.getId() == rs.getId())
            {
                finished = true;
                break;
            }
        }

        return finished;
    }

    public boolean isBeingFinalized ()
    {
        boolean finished = false;

        // Matches the being-finalized group; like the other checks, it throws if state is still
        // null.
        for (EnumRecordState rs : EnumRecordState.getBeingFinalizedStates())
        {
            if (state.getId() == rs.getId())
            {
                finished = true;
                break;
            }
        }

        return finished;
    }

    /**
     * Check if the record has a critical failure into its control list
     *
     * @return true for yes and false otherwise
     */
    public boolean hasFailureMajorControls () throws PlatformException
    {
        boolean hasFailure = false;
        // Looks only at CONTROL-phase controls, and each must have a non-null state; only FAILURE
        // counts here, not FAILURE_MINOR.
        for (Control control : getControlsByPhase(EnumPhaseTypeControl.CONTROL))
        {
            if (control.getState().getId() == EnumControlState.FAILURE.getId())
            {
                hasFailure = true;
                break;
            }
        }
        return hasFailure;
    }

    public boolean hasFailureMinorControls () throws PlatformException
    {
        boolean hasFailure = false;
        // Mirrors hasFailureMajorControls for FAILURE_MINOR; a control in FAILURE does not make
        // this true.
        for (Control control : getControlsByPhase(EnumPhaseTypeControl.CONTROL))
        {
            if (control.getState().getId() == EnumControlState.FAILURE_MINOR.getId())
            {
                hasFailure = true;
                break;
            }
        }
        return hasFailure;
    }

    public boolean isInPreRecordPhase ()
    {
        // idOnTablet comes from the parent class; the record counts as pre-record while that id
        // has not been assigned.
        return idOnTablet == null;
    }

    public User getVisa ()
    {
        return visa;
    }

    public void setVisa (User visa)
    {
        this.visa = visa;
    }

    public Thing getThing ()
    {
        return thing;
    }

    public NCInterne getNcInterne ()
    {
        return ncInterne;
    }

    public void setNcInterne (NCInterne ncInterne)
    {
        this.ncInterne = ncInterne;
    }

    public User getValidateBy ()
    {
        return validateBy;
    }

    public void setValidateBy (User validateBy)
    {
        this.validateBy = validateBy;
    }

    /**
     * The updated column is non-null and indexed, and it defaults to false on new records.
     */
    public boolean isUpdated ()
    {
        return updated;
    }

    public void setUpdated (boolean updated)
    {
        this.updated = updated;
    }

    public Long getControlTime ()
    {
        return controlTime;
    }

    public void setControlTime (Long controlTime)
    {
        this.controlTime = controlTime;
    }

    /**
     * Because the column is DOUBLE_OBJ, a null temperature survives a save and load instead of
     * becoming 0.
     */
    public Double getStartTemperature ()
    {
        return startTemperature;
    }

    public void setStartTemperature (Double startTemperature)
    {
        this.startTemperature = startTemperature;
    }

    public Double getStopTemperature ()
    {
        return stopTemperature;
    }

    public void setStopTemperature (Double stopTemperature)
    {
        this.stopTemperature = stopTemperature;
    }

    /**
     * filterSupplier and filter are two separate foreign links to Filter, each stored in its own
     * column.
     */
    public Filter getFilterSupplier ()
    {
        return filterSupplier;
    }

    public void setFilterSupplier (Filter filterSupplier)
    {
        this.filterSupplier = filterSupplier;
    }

    public Filter getFilter ()
    {
        return filter;
    }

    public void setFilter (Filter filter)
    {
        this.filter = filter;
    }

    /**
     * Starts as the type's name when the record is built with the three-argument constructor; the
     * column is non-null.
     */
    public String getTitle ()
    {
        return title;
    }

    public void setTitle (String title)
    {
        this.title = title;
    }

    /**
     * The LONG_STRING column is nullable, so the description copied from the type may be long or
     * null.
     */
    public String getDescription ()
    {
        return description;
    }

    public void setDescription (String description)
    {
        this.description = description;
    }

    public Recipe getRecipe ()
    {
        return recipe;
    }

    public void setRecipe (Recipe recipe)
    {
        this.recipe = recipe;
    }

    public Ingredient getIngredient ()
    {
        return ingredient;
    }

    public void setIngredient (Ingredient ingredient)
    {
        this.ingredient = ingredient;
    }

    public Record getRecordParent ()
    {
        return recordParent;
    }

    public void setRecordParent (Record recordParent)
    {
        this.recordParent = recordParent;
    }

    public String getRecordParentUuid ()
    {
        return recordParentUuid;
    }

    public void setRecordParentUuid (String recordParentUuid)
    {
        this.recordParentUuid = recordParentUuid;
    }

    /**
     * Zero for a record made with the no-argument constructor until it is set or loaded; otherwise
     * it holds the workflow id given to the constructor.
     */
    public int getRecordCreationVersion ()
    {
        return recordCreationVersion;
    }

    public void setRecordCreationVersion (int recordCreationVersion)
    {
        this.recordCreationVersion = recordCreationVersion;
    }
}
