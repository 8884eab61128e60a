package com.seltaren.eezytrace.database.dao.todo;

import android.util.Pair;

import com.seltaren.eezytrace.beans.todo.TodoEventJoined;
import com.seltaren.eezytrace.common.enums.todo.EnumCodeTypeTodo;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.QueryCondition;
import com.seltaren.eezytrace.database.dao.BaseDataDao;
import com.seltaren.eezytrace.database.dao.common.FrequenceDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.database.dao.zone.SurfaceDAO;
import com.seltaren.eezytrace.database.dao.zone.ZoneDAO;
import com.seltaren.eezytrace.models.common.Frequence;
import com.seltaren.eezytrace.models.common.Processus;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.models.meals.Meals;
import com.seltaren.eezytrace.models.todo.Todo;
import com.seltaren.eezytrace.models.todo.TodoEvent;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.models.zone.Surface;
import com.seltaren.eezytrace.models.zone.Zone;
import com.google.common.collect.Lists;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class TodoEventDAO extends BaseDataDao<TodoEvent> {

    /**
     * Single shared instance, created lazily by getInstance and never replaced afterwards.
     */
    private static TodoEventDAO sDao = null;

    /**
     * Private so that callers go through getInstance and share the one instance.
     */
    private TodoEventDAO() {}

    /**
     * Returns the shared DAO, creating it on the first call.
     */
    public static TodoEventDAO getInstance() {
        if (sDao == null) {
            sDao = new TodoEventDAO();
        }
        return sDao;
    }

    @Override
    protected UpdateBuilder<TodoEvent, Object> addUpdateColumns(UpdateBuilder<TodoEvent, Object> uBuilder, TodoEvent bean) throws SQLException {
        uBuilder.updateColumnValue("updated", false);
        uBuilder.updateColumnValue("todo_done", bean.getTodoDone());
        return uBuilder;
    }


    /** Counts how many todoEvent there is on device and that has not been synchronized yet. */
    public long countToSynchronize(Tablet tablet) throws DatabaseException {
        // The selection must stay identical to findToSynchronize so that the count matches what a
        // run without a limit would return.
        try {
            QueryBuilder<TodoEvent, Object> qBuilder = getDao().queryBuilder();
            // Three clauses are pushed onto the stack and then merged by or() into one: a row
            // counts if it was never given a server id (null or 0) or if it carries the updated
            // flag.
            Where<TodoEvent, Object> where = qBuilder.where();
            // idOnServer == null or 0.
            Where<TodoEvent, Object> whereIdServerNull = where.isNull("idOnServer");
            Where<TodoEvent, Object> whereIdServerZero = where.eq("idOnServer", 0);
            // Updated flag set.
            Where<TodoEvent, Object> whereUpdated = where.eq("updated", true);
            where.or(whereIdServerNull, whereIdServerZero, whereUpdated);
            qBuilder.leftJoin(TodoEventRecordDAO.getInstance().getTodoEventRecordToSynchronizeQueryBuilder(tablet));

            // Return count of todoEvents to synchronize.
            long toSynchronize = qBuilder.countOf();
            // countOf runs a COUNT over the joined selection instead of loading the rows.
            return toSynchronize;

        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search todoEvent", sqle);
        }
    }

    /** Searches localy todoEvents not synchronized (Idserver is 0 or null, or updated). */
    public List<TodoEvent> findToSynchronize(long max, Tablet tablet) throws DatabaseException {
        // Same selection as countToSynchronize, but the rows are loaded and capped at max per
        // call, so a caller can page through the backlog in batches.
        List<TodoEvent> objs;

        try {
            QueryBuilder<TodoEvent, Object> qBuilder = getDao().queryBuilder();
            Where<TodoEvent, Object> where = qBuilder.where();
            // idOnServer == null or 0.
            Where<TodoEvent, Object> whereIdServerNull = where.isNull("idOnServer");
            Where<TodoEvent, Object> whereIdServerZero = where.eq("idOnServer", 0);
            // Updated flag set.
            Where<TodoEvent, Object> whereUpdated = where.eq("updated", true);
            where.or(whereIdServerNull, whereIdServerZero, whereUpdated);
            // The join keeps the result consistent with the count produced by countToSynchronize.
            qBuilder.leftJoin(TodoEventRecordDAO.getInstance().getTodoEventRecordToSynchronizeQueryBuilder(tablet));

            // Set query.
            qBuilder.limit(Long.valueOf(max));
            // The query returns at most max rows. For example, with 250 pending rows and max 100,
            // one call returns 100 of them.
            objs = qBuilder.query();

        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search TodoEvent", sqle);
        }
        return objs;
    }
    
    /**
     * Opposite of the sync selection: idOnServer must be non-null and strictly positive. The
     * builder is returned without being run, so other DAOs can join it or query it.
     */
    public QueryBuilder<TodoEvent, Object> getAlreadySynchronizedQueryBuilder() throws DatabaseException {
        QueryBuilder<TodoEvent, Object> qBuilder;
        try {
            qBuilder = getDao().queryBuilder();
            // The two clauses are pushed separately and and(2) folds them into one.
            Where<TodoEvent, Object> where = qBuilder.where();
            where.isNotNull("idOnServer");
            where.gt("idOnServer", 0);
            where.and(2);
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search TodoEvent", sqle);
        }
        return qBuilder;
    }

    public List<TodoEvent> findBeforeEndDateAndActive(Todo todo, Date endDate) throws DatabaseException {

        try {
            QueryBuilder<TodoEvent, Object> builder = getQueryBuilder();
            Where<TodoEvent, Object> where = builder.where();

            // Active is true
            where.eq("active", true);

            // The active clause is already on the stack, so the count starts at 1.
            int nbAnd = 1;

            // Filter on given parameters.
            if(todo != null) {
                where.eq("todo_id", todo.getId());
                nbAnd++;
            }

            // "le" = "less or equal" end_date <= endDate
            if(endDate != null) {
                where.le("end_date", endDate);
                nbAnd++;
            }

            if(nbAnd > 1) {
                where.and(nbAnd);
            }

            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search todoEvent before endDate and active", sqle);
        }
        
    }

    public List<TodoEvent> findByChildren(List<Pair<EnumCodeTypeTodo, TodoEventJoined>> todoEventChildren, Date currentDate,
                                          Section section) throws DatabaseException {

        // Marks whether at least one child clause has been pushed. It controls both the OR
        // chaining and the final AND.
        boolean atLeastOneChild = false;

        try {
            QueryBuilder<TodoEvent, Object> builder = getQueryBuilder();
            Where<TodoEvent, Object> where = builder.where();
            // Base clauses: 1 for active, or 3 when currentDate also adds the start and end
            // bounds.
            int nbAnd = addConditionsActiveAndNotExpired(where, true, currentDate);

            if(section != null) {
                where.eq("section_id", section.getId());
                nbAnd++;
            }

            if(todoEventChildren != null && todoEventChildren.isEmpty() == false) {
                // Filters found todoEvent to keep those linked to their filtered children.
                for(Pair<EnumCodeTypeTodo, TodoEventJoined> child : todoEventChildren) {
                    // Pairs with a null type or a null bean are skipped, and they push nothing
                    // onto the stack.
                    if(child.first != null && child.second != null) {
                        // Search todoEvent with selected child (same type record and same element, same zone...)
                        EnumCodeTypeTodo enumCodeTypeTodo = child.first;

                        where.eq("todo_type", enumCodeTypeTodo);

                        switch(enumCodeTypeTodo) {
                            case TODO_TYPE_RECORD:
                                where.eq("type_record_id", child.second.getTypeRecordId());
                                where.and(2);
                                break;
                            // Element, zone, surface and meals children also match the joined id
                            // in their own column, using getJoinedId for that id.
                            case TODO_ELEMENT:
                                where.eq("type_record_id", child.second.getTypeRecordId());
                                where.eq("element_id", child.second.getJoinedId());
                                where.and(3);
                                break;
                            case TODO_ZONE:
                                where.eq("type_record_id", child.second.getTypeRecordId());
                                where.eq("zone_id", child.second.getJoinedId());
                                where.and(3);
                                break;
                            case TODO_SURFACE:
                                where.eq("type_record_id", child.second.getTypeRecordId());
                                where.eq("surface_id", child.second.getJoinedId());
                                where.and(3);
                                break;
                            case TODO_MEALS:
                                where.eq("type_record_id", child.second.getTypeRecordId());
                                where.eq("meals_id", child.second.getJoinedId());
                                where.and(3);
                                break;
                            default:
                                throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during TodoEvent find by children : code type is unmanaged.");
                        }

                        // Children conditions are combined with OR.
                        if(atLeastOneChild) {
                            where.or(2);
                        }

                        // From the second child on, or(2) above merged this child's clause with
                        // the OR built so far, so the children always occupy a single clause.
                        atLeastOneChild = true;
                    }
                }
            }

            // The base clauses plus the single OR of children are ANDed. Example: currentDate and
            // section given gives nbAnd = 4. Two children leave 4 + 1 clauses after the or(2), so
            // and(5) is applied.
            if(atLeastOneChild) {
                where.and(nbAnd + 1);
            }

            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search todoEvent active and by their children.", sqle);
        }

    }

    /* --- Find TodoEvent by CodeTypeTodo and date */
    public List<TodoEvent> findBy(EnumCodeTypeTodo enumCodeTypeTodo, Date currentDate) throws DatabaseException {
        List<TodoEvent> objs;
        try {
            QueryBuilder<TodoEvent, Object> qBuilder = getQueryBuilder();
            Where<TodoEvent, Object> where = qBuilder.where();
            int nbAnd = addConditionsActiveAndNotExpired(where, true, currentDate);
            where.eq("todo_type", enumCodeTypeTodo);
            where.and(nbAnd + 1);
            objs = qBuilder.query();

        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search TodoEvent", sqle);
        }
        return objs;
    }

    /* --- Find TodoEvent by Meals. */
    public List<TodoEvent> findBy(Meals meals) throws DatabaseException {
        // No active or date filter is applied here: every event linked to the meals id is
        // returned. meals is dereferenced, so it must not be null.
        List<TodoEvent> objs;
        try {
            QueryBuilder<TodoEvent, Object> qBuilder = getQueryBuilder();
            Where<TodoEvent, Object> where = qBuilder.where();
            where.eq("meals_id", meals.getId());
            objs = qBuilder.query();

        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search TodoEvent", sqle);
        }
        return objs;
    }

    /* --- Find TodoEvent by Element. */
    public List<TodoEvent> findBy(Element element) throws DatabaseException {
        // Like the meals lookup, this returns every event for the element, whether active or not.
        // element must not be null.
        List<TodoEvent> objs;
        try {
            QueryBuilder<TodoEvent, Object> qBuilder = getQueryBuilder();
            Where<TodoEvent, Object> where = qBuilder.where();
            where.eq("element_id", element.getId());
            objs = qBuilder.query();

        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search TodoEvent", sqle);
        }
        return objs;
    }

    /* --- Find TodoEvent by Zone and date. */
    public List<TodoEvent> findByAllStandardZone(Date currentDate, TypeRecord typeRecord, Zone zone, Section section, List<Profile> profiles, List<Filter> filters) throws DatabaseException {
        // The three public zone finders differ only in the ZoneDAO builder they hand to
        // findByAllZone: standard, mobile or stockage zones, narrowed by section and filters.
        return findByAllZone(currentDate, typeRecord, zone, profiles, ZoneDAO.getInstance().getAllStandardQueryBuilder(zone, section, filters));
    }

    public List<TodoEvent> findByAllMobileZone(Date currentDate, TypeRecord typeRecord, Zone zone, Section section, List<Profile> profiles, List<Filter> filters) throws DatabaseException {
        return findByAllZone(currentDate, typeRecord, zone, profiles, ZoneDAO.getInstance().getAllMobileQueryBuilder(zone, section, filters));
    }

    public List<TodoEvent> findByAllStockageZone(Date currentDate, TypeRecord typeRecord, Zone zone, Section section, List<Profile> profiles, List<Filter> filters) throws DatabaseException {
        return findByAllZone(currentDate, typeRecord, zone, profiles, ZoneDAO.getInstance().getAllStockageQueryBuilder(zone, section, filters));
    }

    /**
     * Runs the builder assembled by getQueryBuilderByAllZone and wraps any SQLException raised
     * during execution.
     */
    private List<TodoEvent> findByAllZone(Date currentDate, TypeRecord typeRecord, Zone zone, List<Profile> profiles, QueryBuilder<Zone, Object> queryBuilder) throws DatabaseException {
        List<TodoEvent> objs;
        try {
            QueryBuilder<TodoEvent, Object> builder = getQueryBuilderByAllZone(currentDate, typeRecord, zone, profiles, queryBuilder);
            objs = builder.query();

        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search TodoEvent by zone", sqle);
        }
        return objs;
    }

    /**
     * Builds the zone-type event query. It starts from the active and date clauses and adds
     * optional type record and zone ids, then the zone and profile joins.
     */
    private QueryBuilder<TodoEvent, Object> getQueryBuilderByAllZone(Date currentDate, TypeRecord typeRecord, Zone zone, List<Profile> profiles, QueryBuilder<Zone, Object> queryBuilder) throws DatabaseException {

        try {
            // Uses getDao().queryBuilder() directly, unlike the other finders, which call
            // getQueryBuilder().
            QueryBuilder<TodoEvent, Object> builder = getDao().queryBuilder();
            Where<TodoEvent, Object> where = builder.where();
            int nbAnd = addConditionsActiveAndNotExpired(where, true, currentDate);
            where.eq("todo_type", EnumCodeTypeTodo.TODO_ZONE);
            nbAnd++;

            if (typeRecord != null) {
                where.eq("type_record_id", typeRecord.getId());
                nbAnd++;
            }

            if (zone != null) {
                where.eq("zone_id", zone.getId());
                nbAnd++;
            }

            if (queryBuilder != null) {
                // Join with the given zone builder so that only events whose zone satisfies that
                // builder's conditions remain.
                builder.join(queryBuilder);
            }

            // Filter todo event list according to given input profiles.
            if (profiles != null && profiles.isEmpty() == false) {
                // The profile join is skipped for a null or empty list, so in that case events are
                // not restricted by profile.
                builder.join(TodoEventProfileDAO.getInstance().getQueryBuilderByProfiles(profiles));
            }

            if (nbAnd > 1) {
                where.and(nbAnd);
            }

            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Todo Zone.", sqle);
        }
    }

    /**
     * Surface-type events for a required typeRecord, which is dereferenced. Section and frequence
     * are optional equality filters, and the filters, when non-null, are applied through a join on
     * the surface.
     */
    public List<TodoEvent> findByTypeSurfaceZoneByFilters(Date currentDate, TypeRecord typeRecord, Section section, List<Profile> profiles, Frequence frequence, List<Filter> filters) throws DatabaseException {
        try {
            QueryBuilder<TodoEvent, Object> builder = getQueryBuilder();
            Where<TodoEvent, Object> where = builder.where();
            int nbAnd = addConditionsActiveAndNotExpired(where, true, currentDate);

            where.eq("todo_type", EnumCodeTypeTodo.TODO_SURFACE);
            where.eq("type_record_id", typeRecord.getId());
            nbAnd += 2;
            if (section != null) {
                where.eq("section_id", section.getId());
                nbAnd++;
            }
            if (frequence != null) {
                where.eq("frequence_id", frequence.getId());
                nbAnd++;
            }
            where.and(nbAnd);

            // Filter todo event list according to given input profiles.
            if (profiles != null && profiles.isEmpty() == false) {
                builder.join(TodoEventProfileDAO.getInstance().getQueryBuilderByProfiles(profiles));
            }

            if (filters != null) {
                // Joins the event's surface_id to the surface id of SurfaceDAO's builder, which
                // applies section and filters on the surface side.
                builder.join("surface_id", "id", SurfaceDAO.getInstance().getQueryBuilderBySurfaceZone(section, filters));
            }

            return builder.query();

        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search TodoEvent by typeRecord, section and codeType : TODO_SURFACE with optional filter zone.", sqle);
        }
    }

    /**
     * Same selection as findByTypeSurfaceZoneByFilters, but the surface join is driven by a single
     * zone instead of a filter list.
     */
    public List<TodoEvent> findByTypeSurfaceZone(Date currentDate, TypeRecord typeRecord, Section section, List<Profile> profiles, Frequence frequence, Zone zone) throws DatabaseException {
        try {
            QueryBuilder<TodoEvent, Object> builder = getQueryBuilder();
            Where<TodoEvent, Object> where = builder.where();
            int nbAnd = addConditionsActiveAndNotExpired(where, true, currentDate);

            where.eq("todo_type", EnumCodeTypeTodo.TODO_SURFACE);
            where.eq("type_record_id", typeRecord.getId());
            nbAnd += 2;
            if (section != null) {
                where.eq("section_id", section.getId());
                nbAnd++;
            }
            if (frequence != null) {
                where.eq("frequence_id", frequence.getId());
                nbAnd++;
            }
            where.and(nbAnd);

            // Filter todo event list according to given input profiles.
            if (profiles != null && profiles.isEmpty() == false) {
                builder.join(TodoEventProfileDAO.getInstance().getQueryBuilderByProfiles(profiles));
            }

            if (zone != null) {
                // Only applied when a zone is given. Without a zone, surface-type events from
                // every zone remain.
                builder.join("surface_id", "id", SurfaceDAO.getInstance().getQueryBuilderBySurfaceZone(section, zone));
            }

            return builder.query();

        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search TodoEvent by typeRecord, section, codeType : TODO_SURFACE and zone.", sqle);
        }
    }

    /**
     * Same surface-type selection, but a non-null filter list narrows the rows through their
     * frequence instead of their surface.
     */
    public List<TodoEvent> findByTypeSurfaceFrequence(Date currentDate, TypeRecord typeRecord, Section section, List<Profile> profiles, Frequence frequence, List<Filter> filters) throws DatabaseException {
        try {
            QueryBuilder<TodoEvent, Object> builder = getQueryBuilder();
            Where<TodoEvent, Object> where = builder.where();
            int nbAnd = addConditionsActiveAndNotExpired(where, true, currentDate);

            where.eq("todo_type", EnumCodeTypeTodo.TODO_SURFACE);
            where.eq("type_record_id", typeRecord.getId());
            nbAnd += 2;
            if (section != null) {
                where.eq("section_id", section.getId());
                nbAnd++;
            }
            if (frequence != null) {
                where.eq("frequence_id", frequence.getId());
                nbAnd++;
            }
            where.and(nbAnd);

            // Filter todo event list according to given input profiles.
            if (profiles != null && profiles.isEmpty() == false) {
                builder.join(TodoEventProfileDAO.getInstance().getQueryBuilderByProfiles(profiles));
            }

            if (filters != null) {
                // The filters travel inside a QueryCondition, which is the input type
                // FrequenceDAO's builder accepts.
                QueryCondition conditions = new QueryCondition();
                conditions.setFilters(filters);
                // Joins frequence_id to the frequence id, keeping only events whose frequence
                // satisfies the active state and conditions set by FrequenceDAO.
                builder.join("frequence_id", "id", FrequenceDAO.getInstance().getQueryBuilderActiveAndWithConditions(conditions));
            }

            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search TodoEvent by typeRecord, section and codeType : TODO_SURFACE with optional filter frequence.", sqle);
        }
    }

    /* --- Find TodoEvent by CodeTypeTodo and element. */
    public List<TodoEvent> findByElement(Date currentDate, Element element, TypeRecord typeRecord, Section section, List<Profile> profiles) throws DatabaseException {
        // Element-type events for a required element. Type record and section are optional, and so
        // is the profile join.
        try {
            QueryBuilder<TodoEvent, Object> builder = getQueryBuilder();
            Where<TodoEvent, Object> where = builder.where();
            int nbAnd = addConditionsActiveAndNotExpired(where, true, currentDate);
            where.eq("todo_type", EnumCodeTypeTodo.TODO_ELEMENT);
            where.eq("element_id", element.getId());
            nbAnd += 2;
            if (typeRecord != null) {
                where.eq("type_record_id", typeRecord.getId());
                nbAnd++;
            }
            if (section != null) {
                where.eq("section_id", section.getId());
                nbAnd++;
            }
            where.and(nbAnd);

            // Filter todo event list according to given input profiles.
            if (profiles != null && profiles.isEmpty() == false) {
                builder.join(TodoEventProfileDAO.getInstance().getQueryBuilderByProfiles(profiles));
            }

            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search TodoEvent by Element.", sqle);
        }
    }

    /* --- Find TodoEvent by CodeTypeTodo and Surface. */
    public List<TodoEvent> findBySurface(Date currentDate, Surface surface, TypeRecord typeRecord, Section section,
                                         List<Profile> profiles) throws DatabaseException {
        // Surface-type events for a required surface, with optional type record, section and
        // profile filters, counted the same way as findByElement.
        List<TodoEvent> objs;
        try {
            QueryBuilder<TodoEvent, Object> builder = getQueryBuilder();
            Where<TodoEvent, Object> where = builder.where();
            int nbAnd = addConditionsActiveAndNotExpired(where, true, currentDate);
            where.eq("todo_type", EnumCodeTypeTodo.TODO_SURFACE);
            where.eq("surface_id", surface.getId());
            nbAnd += 2;
            if (typeRecord != null) {
                where.eq("type_record_id", typeRecord.getId());
                nbAnd++;
            }
            if (section != null) {
                where.eq("section_id", section.getId());
                nbAnd++;
            }
            where.and(nbAnd);

            // Filter todo event list according to given input profiles.
            if (profiles != null && profiles.isEmpty() == false) {
                builder.join(TodoEventProfileDAO.getInstance().getQueryBuilderByProfiles(profiles));
            }

            objs = builder.query();

        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search TodoEvent by Surface.", sqle);
        }
        return objs;
    }

    /* --- Find TodoEvent by CodeTypeTodo and Zone. */
    public List<TodoEvent> findByZone(Date currentDate, Zone zone, TypeRecord typeRecord, Section section,
                                      List<Profile> profiles) throws DatabaseException {
        // Zone-type events for a required zone, with optional type record, section and profile
        // filters, counted the same way as findByElement.
        List<TodoEvent> objs;
        try {
            QueryBuilder<TodoEvent, Object> builder = getQueryBuilder();
            Where<TodoEvent, Object> where = builder.where();
            int nbAnd = addConditionsActiveAndNotExpired(where, true, currentDate);
            where.eq("todo_type", EnumCodeTypeTodo.TODO_ZONE);
            where.eq("zone_id", zone.getId());
            nbAnd += 2;
            if (typeRecord != null) {
                where.eq("type_record_id", typeRecord.getId());
                nbAnd++;
            }
            if (section != null) {
                where.eq("section_id", section.getId());
                nbAnd++;
            }
            where.and(nbAnd);

            // Filter todo event list according to given input profiles.
            if (profiles != null && profiles.isEmpty() == false) {
                builder.join(TodoEventProfileDAO.getInstance().getQueryBuilderByProfiles(profiles));
            }

            objs = builder.query();

        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search TodoEvent by Zone.", sqle);
        }
        return objs;
    }

    /** Adds generic conditions to ensure todoEvent is active and, if currentDate is not null, not expired. Returns the number of conditions added. */
    private int addConditionsActiveAndNotExpired(Where<TodoEvent, Object> where, boolean active, Date currentDate) throws SQLException {
        // Every call in this class passes active = true. The returned count lets callers add their
        // own clauses and fold everything with one and().
        int nbAnd = 1;
        where.eq("active", active);
        // The window is half-open: an event is live when start_date <= currentDate and end_date >
        // currentDate. With currentDate null, no date clause is added and 1 is returned.
        if (currentDate != null) {
            where.le("start_date", currentDate);
            where.gt("end_date", currentDate);
            nbAnd += 2;
        }
        return nbAnd;
    }

    public List<TodoEvent> findByTodoAndTodoEventActive(Todo todo) throws DatabaseException {
        // Fixed count of the two clauses pushed below.
        final int and = 2;

        try {
            QueryBuilder<TodoEvent, Object> builder = getQueryBuilder();
            Where<TodoEvent, Object> where = builder.where();
            where.eq("active", true);
            where.eq("todo_id", todo.getId());
            where.and(and);

            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search TodoEvent active by Todo.", sqle);
        }
    }

    public List<TodoEvent> findByTodoAndTodoEventActiveAndTodoSectionInactive(Todo todo) throws DatabaseException {
        final int and = 2;

        try {
            QueryBuilder<TodoEvent, Object> builder = getQueryBuilder();
            Where<TodoEvent, Object> where = builder.where();
            where.eq("active", true);
            where.eq("todo_id", todo.getId());
            where.and(and);
            builder.join("section_id", "section_id", TodoSectionDAO.getInstance().getQueryBuilderByTodoAndSectionInactive(todo));
            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search TodoEvent active by Todo.", sqle);
        }
    }

    /**
     * Events that are active and inside the date window, optionally limited by frequence and
     * section. They are filtered by profile and by processus through the type record join.
     */
    public List<TodoEvent> findByProcessusAndFrequence(Processus processus, Frequence frequence, Profile profile, Section section,
                                                       Date currentDate) throws DatabaseException {

        try {
            QueryBuilder<TodoEvent, Object> builder = getQueryBuilder();

            Where<TodoEvent, Object> where = builder.where();
            // and(nbAnd) below runs even when only the active clause was pushed.
            int nbAnd = addConditionsActiveAndNotExpired(where, true, currentDate);
            if(frequence != null) {
                where.eq("frequence_id", frequence.getId());
                nbAnd++;
            }

            if(section != null) {
                where.eq("section_id", section.getId());
                nbAnd++;
            }

            where.and(nbAnd);

            // Filter todo event list according to the given profile.
            if(profile != null) {
                builder.join(TodoEventProfileDAO.getInstance().getQueryBuilderByProfiles(Lists.newArrayList(profile)));
            }

            // Null profile and processus are passed on as null ids. How TypeRecordDAO treats them
            // is decided inside its builder.
            Long profileId = null;
            if(profile != null) {
                profileId = profile.getId();
            }
            Long processusId = null;
            if(processus != null) {
                processusId = processus.getId();
            }
            // The type record join is always applied, unlike the optional profile join above, with
            // true as its final flag.
            builder.join(TypeRecordDAO.getInstance().getQueryBuilderByProfileAndProcessus(profileId, processusId, section, true));

            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search todoEvent (active, not expired) by TypeRecord, Frequence.", sqle);
        }
    }

    /**
     * Events that are active and inside the date window, narrowed by any non-null frequence,
     * section and type record, plus the profile join when profiles are given.
     */
    public List<TodoEvent> findByTypeRecordAndFrequence(TypeRecord typeRecord, Frequence frequence, List<Profile> profiles, Section section, Date currentDate) throws DatabaseException {

        try {
            QueryBuilder<TodoEvent, Object> builder = getQueryBuilder();

            Where<TodoEvent, Object> where = builder.where();
            int nbAnd = addConditionsActiveAndNotExpired(where, true, currentDate);
            if(frequence != null) {
                where.eq("frequence_id", frequence.getId());
                nbAnd++;
            }

            if(section != null) {
                where.eq("section_id", section.getId());
                nbAnd++;
            }
            // With all three filters and a date present, the stack holds 6 clauses, so and(6) is
            // applied.
            if(typeRecord != null) {
                where.eq("type_record_id", typeRecord.getId());
                nbAnd++;
            }

            where.and(nbAnd);

            // Filter todo event list according to given input profiles.
            if (profiles != null && profiles.isEmpty() == false) {
                builder.join(TodoEventProfileDAO.getInstance().getQueryBuilderByProfiles(profiles));
            }

            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search todoEvent (active, not expired) by TypeRecord, Frequence.", sqle);
        }
    }

}
