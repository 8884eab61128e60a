/*
 * Builds ORMLite queries for surfaces, which each carry a zone_id. Most methods return an
 * unexecuted QueryBuilder that callers can extend, join or run; the others run a query here. Each
 * method pushes clauses onto one Where and then folds the most recent ones with and(n) or or(n),
 * so the order of the calls decides how conditions group. Zone-level rules are not repeated here:
 * they come from builders that ZoneDAO returns, which are joined on surface.zone_id = zone.id.
 */
package com.seltaren.eezytrace.database.dao.zone;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDataComponentDao;
import com.seltaren.eezytrace.database.dao.record.ControlResponseDAO;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Site;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.models.zone.Surface;
import com.seltaren.eezytrace.models.zone.Zone;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class SurfaceDAO extends BaseAuditedDataComponentDao<Surface> {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static SurfaceDAO mDao = null;

    private SurfaceDAO() {
    }

    /**
     * Lazily creates the DAO on the first call and returns that same object on every later call.
     */
    public static SurfaceDAO getInstance() {
        if (mDao == null) {
            mDao = new SurfaceDAO();
        }
        return mDao;
    }

    /**
     * Returns active surfaces, limited to one zone when zone is non-null. ZoneDAO.findAllZone
     * passes null here to get every active surface, either for a join or for a zone_id subquery.
     */
    public QueryBuilder<Surface, Object> getSurfaceActiveQueryBuilder(Zone zone) throws DatabaseException {
        try {
            QueryBuilder<Surface, Object> qb = getQueryBuilder();
            Where<Surface, Object> where = qb.where();
            addActiveCondition(where, true);
            // and(2) folds the zone clause with the clause pushed by addActiveCondition; with a
            // null zone, the active clause stands alone.
            if (zone != null) {
                where.eq("zone_id", zone.getId());
                where.and(2);
            }

            return qb;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search surface", sqle);
        }
    }

    /**
     * zone must be non-null because its id is read at once. A null withActive adds no state
     * filter, so surfaces of the zone in any state match.
     */
    public QueryBuilder<Surface, Object> getQueryBuilderByZone(Zone zone, List<Surface> recordSurfaces, Boolean withActive) throws DatabaseException {
        try {
            QueryBuilder<Surface, Object> qb = getQueryBuilder();
            Where<Surface, Object> where = qb.where();
            where.eq("zone_id", zone.getId());
            if (withActive != null) {
                addActiveCondition(where, withActive);
                where.and(2);
            }

            // surfaces already used by the record are kept whatever their state
            if (recordSurfaces != null && !recordSurfaces.isEmpty()) {
                // Each id pushes one eq clause, or(size) folds them into one clause, and or(2)
                // joins that with the zone clause. Example: zone 5, withActive true, surfaces 7
                // and 9 gives (zone_id = 5 AND active) OR (id = 7 OR id = 9).
                for (Surface recordSurface : recordSurfaces) {
                    where.eq("id", recordSurface.getId());
                }
                where.or(recordSurfaces.size());
                where.or(2);

            }

            getOrderBy(qb, null);
            return qb;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search surface", sqle);
        }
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
    public List<Surface> findPurgeable() throws DatabaseException {
        try {
            QueryBuilder<Surface, Object> qb = getQueryBuilder();
            Where<Surface, Object> where = qb.where();
            addActiveCondition(where, false);
            where.notIn("id", ControlResponseDAO.getInstance().getQueryBuilder().selectColumns("surface_id"));
            where.and(2);
            return qb.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search purgeable surfaces", sqle);
        }

    }

    @Override
    protected Object getPurgeableId(Surface bean) {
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

    public QueryBuilder<Surface, Object> getActiveQueryBuilder() throws DatabaseException {
        try {
            QueryBuilder<Surface, Object> qb = getQueryBuilder();
            Where<Surface, Object> where = qb.where();
            addActiveCondition(where, true);

            return qb;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during to search Surface active builder.", sqle);
        }
    }

    /**
     * Keeps active surfaces whose zone is an active standard zone that matches the section and
     * filters. The inner join drops surfaces whose zone fails the zone builder's conditions.
     */
    public QueryBuilder<Surface, Object> getQueryBuilderBySurfaceZone(Section section, List<Filter> filters) throws DatabaseException {
        try {
            QueryBuilder<Surface, Object> qb = getQueryBuilder();
            Where<Surface, Object> where = qb.where();
            addActiveCondition(where, true);


            qb.join("zone_id", "id", ZoneDAO.getInstance().getAllStandardQueryBuilder(null, section, filters));
            return qb;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during to search Surface active builder.", sqle);
        }
    }

    /**
     * Same as the section and filters overload, but for one zone. A null zone makes
     * findFromZoneStandard throw a DatabaseException, which passes through here because only
     * SQLException is caught.
     */
    public QueryBuilder<Surface, Object> getQueryBuilderBySurfaceZone(Section section, Zone zone) throws DatabaseException {
        try {
            QueryBuilder<Surface, Object> qb = getQueryBuilder();
            Where<Surface, Object> where = qb.where();
            addActiveCondition(where, true);

            qb.join("zone_id", "id", ZoneDAO.getInstance().getFromZoneStandardQueryBuilder(zone, section, null));
            return qb;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during to search Surface active builder.", sqle);
        }
    }

    /**
     * Checks that a surface is still active and sits in an active zone on the given site.
     * surface.getZone() must be set, since its id drives the zone side of the join. Returns null
     * when any check fails.
     */
    public Surface findBySurfaceActiveAndZoneActiveAndSite(Surface surface, Site site) throws DatabaseException {
        try {
            QueryBuilder<Surface, Object> qb = getQueryBuilder();
            Where<Surface, Object> where = qb.where();
            addActiveCondition(where, true);
            where.eq("id", surface.getId());
            where.and(2);

            qb.join("zone_id", "id", ZoneDAO.getInstance().getActiveAndBySiteQueryBuilder(surface.getZone(), site));
            return qb.queryForFirst();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during to search Surface active builder.", sqle);
        }
    }
}
