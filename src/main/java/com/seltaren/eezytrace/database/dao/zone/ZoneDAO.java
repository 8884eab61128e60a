/*
 * Builds, runs and counts ORMLite queries for zones of the standard, mobile and storage types.
 * Paging follows the QueryCondition, and the results can be filtered by section, filters and
 * whether the zone has active surfaces. Most list and count methods go through findAllZone. It
 * adds up the number of clauses each step pushes onto the Where and folds them with a single
 * and(n). It also covers purge candidates, the updated synchronization flag and lookups by site or
 * label. The class works in both directions with SurfaceDAO: surface builders here take part in
 * zone presence checks, and SurfaceDAO joins against zone builders returned here. A change to
 * either side's builder therefore affects both.
 */
package com.seltaren.eezytrace.database.dao.zone;

import com.seltaren.eezytrace.common.enums.EnumZoneType;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.QueryCondition;
import com.seltaren.eezytrace.database.dao.BaseAuditedDataComponentDao;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.common.TypeZone;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.models.zone.Surface;
import com.seltaren.eezytrace.models.zone.Zone;
import com.google.common.collect.Lists;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class ZoneDAO extends BaseAuditedDataComponentDao<Zone> {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static ZoneDAO mDao = null;

    private ZoneDAO() {
        super();
    }


    public static ZoneDAO getInstance() {
        if (mDao == null) {
            mDao = new ZoneDAO();
        }
        return mDao;
    }

    /**
     * Returns active standard zones that match the section and filters, unsorted. A non-null zone
     * is passed on to addBeanToResult.
     */
    public QueryBuilder<Zone, Object> getAllStandardQueryBuilder(Zone zone, Section section, List<Filter> filters) throws DatabaseException {
        QueryCondition queryCondition = new QueryCondition();
        queryCondition.setSection(section);
        queryCondition.setFilters(filters);
        return findAllZone(zone, null, EnumZoneType.ZONE_STANDARD, queryCondition);
    }

    /**
     * Returns a builder that matches only the given zone, and only if it is an active standard
     * zone passing the section and filters. The zone must be non-null.
     */
    public QueryBuilder<Zone, Object> getFromZoneStandardQueryBuilder(Zone zone, Section section, List<Filter> filters) throws DatabaseException {
        QueryCondition queryCondition = new QueryCondition();
        queryCondition.setSection(section);
        queryCondition.setFilters(filters);
        return findFromZoneStandard(zone, queryCondition);
    }

    /**
     * Sorting is added here on top of the conditions, offset and limit that findAllZone takes from
     * queryCondition.
     */
    public List<Zone> findAllStandardOffsetLimit(Zone zone, QueryCondition queryCondition) throws DatabaseException {
        try {
            QueryBuilder<Zone, Object> qb = findAllZone(zone, null, EnumZoneType.ZONE_STANDARD, queryCondition);
            getOrderBy(qb, null);
            return qb.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search only zones with surface", sqle);
        }
    }

    public QueryBuilder<Zone, Object> getAllMobileQueryBuilder(Zone zone, Section section, List<Filter> filters) throws DatabaseException {
        QueryCondition queryCondition = new QueryCondition();
        queryCondition.setSection(section);
        queryCondition.setFilters(filters);
        return findAllZone(zone, null, EnumZoneType.ZONE_MOBILE, queryCondition);
    }

    /**
     * Mobile-type counterpart of findAllStandardOffsetLimit.
     */
    public List<Zone> findAllMobileOffsetLimit(Zone zone, QueryCondition queryCondition) throws DatabaseException {
        try {
            QueryBuilder<Zone, Object> qb = findAllZone(zone, null, EnumZoneType.ZONE_MOBILE, queryCondition);
            getOrderBy(qb, null);
            return qb.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search only zones with surface", sqle);
        }
    }

    public QueryBuilder<Zone, Object> getAllStockageQueryBuilder(Zone zone, Section section, List<Filter> filters) throws DatabaseException {
        QueryCondition queryCondition = new QueryCondition();
        queryCondition.setSection(section);
        queryCondition.setFilters(filters);
        return findAllZone(zone, null, EnumZoneType.ZONE_STOCKAGE, queryCondition);
    }

    /**
     * Storage-type counterpart of findAllStandardOffsetLimit.
     */
    public List<Zone> findAllStockageOffsetLimit(Zone zone, QueryCondition queryCondition) throws DatabaseException {
        try {
            QueryBuilder<Zone, Object> qb = findAllZone(zone, null, EnumZoneType.ZONE_STOCKAGE, queryCondition);
            getOrderBy(qb, null);
            return qb.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search only zones with surface", sqle);
        }
    }


    /**
     * withSurface has three cases: null ignores surfaces, true keeps zones with at least one
     * active surface, and false keeps zones with none. A null enumZoneType or qc skips that
     * condition.
     */
    private QueryBuilder<Zone, Object> findAllZone(Zone zone, Boolean withSurface, EnumZoneType enumZoneType, QueryCondition qc) throws DatabaseException {
        try {
            QueryBuilder<Zone, Object> qb = getQueryBuilder();
            Where<Zone, Object> where = qb.where();
            // addActiveCondition and addAndConditions return how many clauses they pushed. andList
            // tracks the total so that one and(andList) can fold them all.
            int andList = addActiveCondition(where, true);

            // search filters in queryCondition
            andList += addAndConditions(where, qc);

            if (enumZoneType != null) {
                where.eq("zone_type_id", enumZoneType.getId());
                andList++;
            }

            // The join adds no clause to this Where, so andList is left unchanged. The notIn
            // branch pushes one clause with a subquery over the zone_id values of active surfaces,
            // so it is counted.
            if (withSurface != null) {
                if (withSurface) {
                    qb.join(SurfaceDAO.getInstance().getSurfaceActiveQueryBuilder(null));
                } else {
                    where.notIn("id", SurfaceDAO.getInstance().getSurfaceActiveQueryBuilder(null).selectColumns("zone_id"));
                    andList++;
                }
            }

            // Folding needs at least two clauses. A single clause already stands alone. Example:
            // an active clause plus the type clause gives andList 2, so and(2) runs.
            if (andList > 1) {
                where.and(andList);
            }

            // Runs after the AND fold, so it works against the one combined clause rather than
            // being counted in andList.
            if (zone != null) {
                addBeanToResult(where, Lists.newArrayList(zone));
            }

            if (qc != null) {
                setOffsetLimit(qb, qc.getOffset(), qc.getLimit());
            }
            // The surface join returns one row per matching surface, so distinct keeps each zone
            // once.
            qb.distinct();
            return qb;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search only zones with surface", sqle);
        }

    }

    /**
     * A null zone raises a DatabaseException inside the try block. It is not a SQLException, so it
     * leaves the method unchanged rather than being wrapped.
     */
    private QueryBuilder<Zone, Object> findFromZoneStandard(Zone zone, QueryCondition qc) throws DatabaseException {
        try {
            QueryBuilder<Zone, Object> qb = getQueryBuilder();

            if (zone == null) {
                throw new DatabaseException(CodeException.DATABASE_SEARCH, "Zone cannot be null.");
            }

            Where<Zone, Object> where = qb.where();
            int andList = addActiveCondition(where, true);

            // search filters in queryCondition
            andList += addAndConditions(where, qc);

            where.eq("zone_type_id", EnumZoneType.ZONE_STANDARD.getId());
            andList++;

            // search with zone sent
            where.eq(getPrimaryKeyFieldName(), getPurgeableId(zone));
            // The type clause and the id clause add two, so andList is at least 2 and the fold
            // below always runs.
            andList++;

            if (andList > 1) {
                where.and(andList);
            }

            if (qc != null) {
                setOffsetLimit(qb, qc.getOffset(), qc.getLimit());
            }
            qb.distinct();
            return qb;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search findFromZoneStandard", sqle);
        }
    }

    /**
     * Returns active standard zones that have at least one active surface, sorted, with the offset
     * and limit from queryCondition.
     */
    public List<Zone> findAllZoneStandardWithSurfaceOffsetLimit(Zone zone, QueryCondition queryCondition) throws DatabaseException {

        try {
            QueryBuilder<Zone, Object> qb = findAllZone(zone, true, EnumZoneType.ZONE_STANDARD, queryCondition);
            getOrderBy(qb, null);
            return qb.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search only zones with surface", sqle);
        }

    }

    /**
     * Builds a condition with only a section, so no filters apply to the count.
     */
    public Long countAllZoneStandardWithSurface(Zone zone, Section section) throws DatabaseException {
        QueryCondition queryCondition = new QueryCondition();
        queryCondition.setSection(section);

        return countAllZoneStandardWithSurfaceOffsetLimit(zone, queryCondition);
    }

    public Long countAllZoneStandardWithSurfaceOffsetLimit(Zone zone, QueryCondition queryCondition) throws DatabaseException {
        try {
            QueryBuilder<Zone, Object> qb = findAllZone(zone, true, EnumZoneType.ZONE_STANDARD, queryCondition);
            // The surface join yields one row per surface, so count each zone id once.
            return qb.countOf("DISTINCT " + getDao().getTableName() + "." + getPrimaryKeyFieldName());
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search only zones with surface", sqle);
        }
    }

    /**
     * No surface join is involved, so a plain countOf counts each zone once.
     */
    public long countAllStandard(Zone zone, Section section, List<Filter> filters) throws DatabaseException {
        try {
            QueryCondition queryCondition = new QueryCondition();
            queryCondition.setSection(section);
            queryCondition.setFilters(filters);

            QueryBuilder<Zone, Object> qb = findAllZone(zone, null, EnumZoneType.ZONE_STANDARD, queryCondition);
            return qb.countOf();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search only zones with surface", sqle);
        }
    }

    /**
     * Mobile-type counterpart of countAllStandard.
     */
    public long countAllMobile(Zone zone, Section section, List<Filter> filters) throws DatabaseException {
        try {
            QueryCondition queryCondition = new QueryCondition();
            queryCondition.setSection(section);
            queryCondition.setFilters(filters);

            QueryBuilder<Zone, Object> qb = findAllZone(zone, null, EnumZoneType.ZONE_MOBILE, queryCondition);
            return qb.countOf();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search only zones with surface", sqle);
        }

    }

    /**
     * Storage-type counterpart of countAllStandard.
     */
    public long countAllStockage(Zone zone, Section section, List<Filter> filters) throws DatabaseException {
        try {
            QueryCondition queryCondition = new QueryCondition();
            queryCondition.setSection(section);
            queryCondition.setFilters(filters);

            QueryBuilder<Zone, Object> qb = findAllZone(zone, null, EnumZoneType.ZONE_STOCKAGE, queryCondition);
            return qb.countOf();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search only zones with surface", sqle);
        }
    }

    @Override
    public boolean delete(Zone bean) throws DatabaseException {
        SurfaceDAO surfaceDAO = SurfaceDAO.getInstance();
        for (Surface surface : bean.getSurfaces()) {
            surfaceDAO.delete(surface);
        }
        return super.delete(bean);
    }

    @Override
    public List<Zone> findPurgeable() throws DatabaseException {
        try {
            QueryBuilder<Zone, Object> qb = getQueryBuilder();
            Where<Zone, Object> where = qb.where();
            addActiveCondition(where, false);
            where.notIn("id", RecordDAO.getInstance().getQueryBuilder().selectColumns("zone_id"));
            where.and(2);
            return qb.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search purgeable zones", sqle);
        }
    }

    @Override
    protected Object getPurgeableId(Zone bean) {
        return bean.getId();
    }

    @Override
    protected String getOrberByFieldName() {
        return "label";
    }

    @Override
    protected String getLabelFieldName() {
        return "label";
    }

    @Override
    protected String getCodeClientFieldName() {
        return "code_client";
    }

    @Override
    protected String getBarcodeFieldName() {
        return "barcode";
    }

    @Override
    protected boolean isFilterable() {
        return true;
    }

    @Override
    protected String getEditedDateFieldName() {
        return "editedDate";
    }

    @Override
    protected boolean isLinkedSection() {
        return true;
    }

    @Override
    protected int addSectionCondition(Where<Zone, Object> where, Section section) throws SQLException, DatabaseException {
        // filter zones by their section
        where.eq("section_id", section.getId());
        return 1;
    }

    @Override
    public List<Zone> findToSynchronize(long limit) throws DatabaseException {
        try {
            QueryBuilder<Zone, Object> qBuilder = getDao().queryBuilder();
            Where<Zone, Object> where = qBuilder.where();
            where.eq("updated", true);
            qBuilder.limit(limit);
            return qBuilder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Zone", sqle);
        }
    }

    @Override
    public long countToSynchronize() throws DatabaseException {
        try {
            QueryBuilder<Zone, Object> qBuilder = getDao().queryBuilder();
            Where<Zone, Object> where = qBuilder.where();
            where.eq("updated", true);
            return qBuilder.countOf();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Zone", sqle);
        }
    }

    @Override
    public Zone saveSynchronized(Zone zone) throws DatabaseException {
        try {
            UpdateBuilder<Zone, Object> uBuilder = getDao().updateBuilder();
            uBuilder.where().eq("id", zone.getId());
            uBuilder.updateColumnValue("updated", false);
            uBuilder.update();
            return zone;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_UPDATE, "Error during synchronized zone", sqle);
        }
    }

    public QueryBuilder<Zone, Object> getActiveQueryBuilder() throws DatabaseException {
        try {
            QueryBuilder<Zone, Object> qb = getQueryBuilder();
            Where<Zone, Object> where = qb.where();
            addActiveCondition(where, true);

            return qb;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during to search Zone active builder.", sqle);
        }
    }

    /**
     * Returns null when there is no active zone with this id on the site.
     */
    public Zone findByZoneActiveAndSite(Zone zone, Site site) throws DatabaseException {
        try {
            QueryBuilder<Zone, Object> qb = getActiveAndBySiteQueryBuilder(zone, site);
            return qb.queryForFirst();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Zone active by Zone and Site.", sqle);
        }
    }

    /**
     * zone and site must be non-null. and(3) folds the active, id and site clauses into one.
     */
    public QueryBuilder<Zone, Object> getActiveAndBySiteQueryBuilder(Zone zone, Site site) throws DatabaseException {
        try {
            QueryBuilder<Zone, Object> qb = getQueryBuilder();
            Where<Zone, Object> where = qb.where();
            addActiveCondition(where, true);
            where.eq("id", zone.getId());
            where.eq("site_id", site.getId());
            where.and(3);
            return qb;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Zone active by Zone and Site return queryBuilder.", sqle);
        }
    }

    /**
     * Compares labels without regard to case by upper-casing both the column and the bound value.
     * The SelectArg keeps the label out of the SQL text. and(4) folds the label, not-null,
     * greater-than-zero and type clauses. A null label or type throws before the query runs, and
     * the method returns the first match or null.
     */
    public Zone findByLabelAndWithIdOnServer(String label, TypeZone type) throws DatabaseException {
        try {
            QueryBuilder<Zone, Object> qb = getQueryBuilder();
            Where<Zone, Object> where = qb.where();
            SelectArg selectArg = new SelectArg("label", label.toUpperCase());
            where.raw(" UPPER(label) = ?", selectArg);
            where.isNotNull("idOnServer");
            where.gt("idOnServer", 0);
            where.eq("zone_type_id", type.getId());
            where.and(4);


            return qb.queryForFirst();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search by label and with IdOnServer not null and gt 0.", sqle);
        }
    }
}
