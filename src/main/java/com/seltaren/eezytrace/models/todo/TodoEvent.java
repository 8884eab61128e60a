package com.seltaren.eezytrace.models.todo;

import com.seltaren.eezytrace.common.enums.todo.EnumCodeTypeTodo;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.helper.TimeHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.Frequence;
import com.seltaren.eezytrace.models.core.Client;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.meals.Meals;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.models.zone.Surface;
import com.seltaren.eezytrace.models.zone.Zone;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

// Model for TodoEvent element
@DatabaseTable(tableName = TodoEvent.TABLE_NAME)
public class TodoEvent extends AbstractDataSharedTodoEntity {

    /** Logger */
    private static final Logger mLogger = Logger.getLogger(TodoEvent.class);

    public static final String TABLE_NAME = "todo_event";

    /**
     * These column names are used by the field annotations below and can be reused in query
     * builders, so renaming one changes the database schema.
     */
    public static final String TODO_ID_COLUMN_NAME = "todo_id";
    public static final String FREQUENCE_ID_COLUMN_NAME = "frequence_id";
    public static final String SECTION_ID_COLUMN_NAME = "section_id";
    public static final String START_DATE_COLUMN_NAME = "start_date";
    public static final String END_DATE_COLUMN_NAME = "end_date";
    public static final String TODO_EXPECTED_COLUMN_NAME = "todo_expected";
    public static final String TODO_DONE_COLUMN_NAME= "todo_done";
    public static final String TODO_TYPE_COLUMN_NAME = "todo_type";
    public static final String TYPE_RECORD_ID_COLUMN_NAME = "type_record_id";
    public static final String ELEMENT_ID_COLUMN_NAME = "element_id";
    public static final String ZONE_ID_COLUMN_NAME = "zone_id";
    public static final String SURFACE_ID_COLUMN_NAME = "surface_id";
    public static final String MEALS_ID_COLUMN_NAME = "meals_id";
    public static final String SITE_ID_COLUMN_NAME = "site_id";
    public static final String CLIENT_ID_COLUMN_NAME = "client_id";
    public static final String UPDATED_COLUMN_NAME = "updated";
    public static final String ACTIVE_COLUMN_NAME = "active";
    public static final String IS_DELETED_COLUMN_NAME = "is_deleted";

    /**
     * Each child collection is supplied by ORMLite as a foreign collection ordered by the child's
     * idOnTablet column.
     */
    @ForeignCollectionField(orderColumnName = "idOnTablet")
    private Collection<TodoEventRecord> todoEventRecords;
    @ForeignCollectionField(orderColumnName = "idOnTablet")
    private Collection<TodoEventHistory> todoEventHistorys;
    @ForeignCollectionField(orderColumnName = "idOnTablet")
    private Collection<TodoEventProfile> todoEventProfiles;

    @DatabaseField(canBeNull = false, foreign = true, index = true, columnName = TODO_ID_COLUMN_NAME)
    private Todo todo;

    /**
     * frequence, type record, element, zone and meals are refreshed one level deep when the event
     * is read, so their own foreign fields stay id-only.
     */
    @DatabaseField(canBeNull = false, foreign = true, index = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1, columnName = FREQUENCE_ID_COLUMN_NAME)
    private Frequence frequence;

    /**
     * section is the only optional link the constructor takes as an argument; null means the event
     * is not tied to a section, and the uuid then omits that segment.
     */
    @DatabaseField(foreign = true, index = true, columnName = SECTION_ID_COLUMN_NAME)
    private Section section;

    @DatabaseField(canBeNull = false, dataType = DataType.DATE, columnName = START_DATE_COLUMN_NAME)
    private Date startDate;
    @DatabaseField(canBeNull = false, dataType = DataType.DATE, columnName = END_DATE_COLUMN_NAME)
    private Date endDate;

    @DatabaseField(canBeNull = false, dataType = DataType.INTEGER, columnName = TODO_EXPECTED_COLUMN_NAME)
    private int todoExpected;
    @DatabaseField(canBeNull = false, dataType = DataType.INTEGER, columnName = TODO_DONE_COLUMN_NAME)
    private int todoDone;

    /**
     * Stored as the enum constant's name, so renaming a constant in EnumCodeTypeTodo stops it
     * matching existing rows.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING, columnName = TODO_TYPE_COLUMN_NAME)
    private EnumCodeTypeTodo todoType;

    @DatabaseField(canBeNull = false, foreign = true, index = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1, columnName = TYPE_RECORD_ID_COLUMN_NAME)
    private TypeRecord typeRecord;
    @DatabaseField(foreign = true, index = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1, columnName = ELEMENT_ID_COLUMN_NAME)
    private Element element;
    @DatabaseField(foreign = true, index = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1, columnName = ZONE_ID_COLUMN_NAME)
    private Zone zone;
    @DatabaseField(foreign = true, index = true, foreignAutoRefresh = true, columnName = SURFACE_ID_COLUMN_NAME)
    private Surface surface;
    @DatabaseField(foreign = true, index = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1, columnName = MEALS_ID_COLUMN_NAME)
    private Meals meals;

    /**
     * site and client are stored as ids only, without auto-refresh.
     */
    @DatabaseField(canBeNull = false, foreign = true, columnName = SITE_ID_COLUMN_NAME)
    private Site site;
    @DatabaseField(canBeNull = false, foreign = true, columnName = CLIENT_ID_COLUMN_NAME)
    private Client client;

    /**
     * Indexed, as are active and isDeleted; isDeleted is a Boolean object, so it can be null, and
     * the constructor leaves it that way.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.BOOLEAN, index = true, columnName = UPDATED_COLUMN_NAME)
    protected boolean updated = false;

    // True if enabled, false otherwise
    @DatabaseField(dataType = DataType.BOOLEAN,index = true, columnName = ACTIVE_COLUMN_NAME)
    private boolean active;

    // True if deleted
    @DatabaseField(dataType = DataType.BOOLEAN_OBJ,index = true, columnName = IS_DELETED_COLUMN_NAME)
    private Boolean isDeleted;

    /**
     * ORMLite uses this no-arg constructor when loading rows; it only creates empty child lists
     * and sets no links, so active stays false.
     */
    public TodoEvent() {
        todoEventRecords = new ArrayList<TodoEventRecord>();
        todoEventHistorys = new ArrayList<TodoEventHistory>();
        todoEventProfiles = new ArrayList<TodoEventProfile>();
    }

    /**
     * Constructor
     *
     * @param section may be null
     * @param todoExpected number of todoRecords expected
     * @param siteTablet tablet whose site is used
     */
    public TodoEvent(Todo todo, TypeRecord typeRecord, Section section, Date startDate, Date endDate, int todoExpected, Tablet siteTablet) {
        super(todo, siteTablet.getSite(), typeRecord, section, startDate, endDate);
        this.todo = todo;
        this.frequence = todo.getFrequence();
        this.section = section;
        this.startDate = startDate;
        this.endDate = endDate;
        this.todoExpected = todoExpected;
        this.todoType = todo.getCodeType();
        this.typeRecord = typeRecord;
        this.element = todo.getElement();
        this.zone = todo.getZone();
        this.surface = todo.getSurface();
        this.meals = todo.getMeals();
        this.site = siteTablet.getSite();
        // The client is taken from the same site whose id opens the uuid.
        this.client = this.site.getClient();
        this.active = true;
    }

    @Override
    protected String createUUIDShared(Object... params) {
        Todo todo = (Todo) params[0];
        Site site = (Site) params[1];
        TypeRecord typeRecord = (TypeRecord) params[2];
        Section section = (Section) params[3];
        Date startDate = (Date) params[4];
        Date endDate = (Date) params[5];

        String UUID_SHARED = site.getId().toString();
        if (section != null) {
            UUID_SHARED += "-";
            UUID_SHARED += section.getId().toString();
        }
        UUID_SHARED += "-";
        UUID_SHARED += todo.getId().toString();
        UUID_SHARED += "-";
        UUID_SHARED += todo.getFrequence().getId().toString();
        UUID_SHARED += "-";
        UUID_SHARED += typeRecord.getId().toString();

        Element element = todo.getElement();
        if (element != null) {
            UUID_SHARED += "-";
            UUID_SHARED += element.getId().toString();
        }
        Zone zone = todo.getZone();
        if (zone != null) {
            UUID_SHARED += "-";
            UUID_SHARED += zone.getId().toString();
        }
        Surface surface = this.getSurface();
        if (surface != null) {
            UUID_SHARED += "-";
            UUID_SHARED += surface.getId().toString();
        }
        Meals meals = todo.getMeals();
        if (meals != null) {
            UUID_SHARED += "-";
            UUID_SHARED += meals.getId().toString();
        }

        String patternDateForUUID = "yyyyMMdd";
        try {
            String startDateForUUID = TimeHelper.getStringDateWithPattern(startDate, patternDateForUUID);
            String endDateForUUID = TimeHelper.getStringDateWithPattern(endDate, patternDateForUUID);
            UUID_SHARED += "-";
            UUID_SHARED += startDateForUUID;
            UUID_SHARED += "-";
            UUID_SHARED += endDateForUUID;
        } catch (ParseException e) {
            // If formatting fails, the error is logged and the uuid is returned without any date
            // segment rather than failing construction.
            mLogger.error("Error during getStringDateWithPattern " + patternDateForUUID + ".", new PlatformException(CodeException.STANDARD_EXCEPTION, "Error during getStringDateWithPattern " + patternDateForUUID + ".", e));
        }
        return UUID_SHARED;
    }

    public Collection<TodoEventRecord> getTodoEventRecords() {
        return todoEventRecords;
    }

    public void setTodoEventRecords(Collection<TodoEventRecord> todoEventRecords) {
        this.todoEventRecords = todoEventRecords;
    }

    public Collection<TodoEventHistory> getTodoEventHistorys() {
        return todoEventHistorys;
    }
    public void setTodoEventHistorys(Collection<TodoEventHistory> todoEventHistorys) {
        this.todoEventHistorys = todoEventHistorys;
    }

    public Collection<TodoEventProfile> getTodoEventProfiles() {
        return todoEventProfiles;
    }

    public void setTodoEventProfiles(Collection<TodoEventProfile> todoEventProfiles) {
        this.todoEventProfiles = todoEventProfiles;
    }

    public Todo getTodo() {
		return todo;
	}
	public void setTodo(Todo todo) {
		this.todo = todo;
	}
	public Frequence getFrequence() {
		return frequence;
	}
	public void setFrequence(Frequence frequence) {
		this.frequence = frequence;
	}
	public Section getSection() {
		return section;
	}
	public void setSection(Section section) {
		this.section = section;
	}
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public int getTodoExpected() {
		return todoExpected;
	}
	public void setTodoExpected(int todoExpected) {
		this.todoExpected = todoExpected;
	}
	public int getTodoDone() {
		return todoDone;
	}
	public void setTodoDone(int todoDone) {
		this.todoDone = todoDone;
	}
	public EnumCodeTypeTodo getTodoType() {
		return todoType;
	}
	public void setTodoType(EnumCodeTypeTodo todoType) {
		this.todoType = todoType;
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
	public Client getClient() {
		return client;
	}
	public void setClient(Client client) {
		this.client = client;
	}
	public Site getSite() {
		return site;
	}
	public void setSite(Site site) {
		this.site = site;
	}
    public boolean isUpdated() {
        return updated;
    }
    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
    public boolean isActive() {
        return active;
    }
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * @return the isDeleted
     */
    public Boolean getDeleted() {
        // Returns the raw object, so null (never set) must be handled apart from false.
        return isDeleted;
    }

    /**
     * @param isDeleted the isDeleted to set
     */
    public void setDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }
}
