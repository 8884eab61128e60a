package com.seltaren.eezytrace.database.dao.intern;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseDao;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.intern.TabletSynchroData;
import com.seltaren.eezytrace.models.intern.TabletSynchroDataTablet;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * TabletSynchroDataTabletDAO is for internal synchronization use.
 */
public class TabletSynchroDataTabletDAO extends BaseDao<TabletSynchroDataTablet> {

    private static TabletSynchroDataTabletDAO mDao = null;

    private TabletSynchroDataTabletDAO() {
    }

    /**
     * Created on the first call; later calls return the same object.
     */
    public static TabletSynchroDataTabletDAO getInstance() {

        if (mDao == null) {
            mDao = new TabletSynchroDataTabletDAO();
        }
        return mDao;
    }

    public List<TabletSynchroDataTablet> findAll(Long offset, Long limit) throws DatabaseException {

        try {
            QueryBuilder<TabletSynchroDataTablet, Object> builder = this.getDao().queryBuilder();
            // Paging applies only with a positive limit. Otherwise all rows are returned and the
            // offset is ignored.
            if (limit != null && limit > 0) {
                if (offset != null) {
                    builder.offset(offset);
                }
                builder.limit(limit);
            }
            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search bean : " + getEntityClass(), sqle);
        }
    }

    public long countAll() throws DatabaseException {

        try {
            return this.getQueryBuilder().countOf();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during count all bean : " + getEntityClass(), sqle);
        }
    }

    /**
     * Get query builder of TabletSynchroDataTablet by tablet id
     *
     * @param tablet Tablet
     * @return QueryBuilder of TabletSynchroDataTablet
     * @throws DatabaseException DatabaseException
     */
    public QueryBuilder<TabletSynchroDataTablet, Object> getQueryBuilderByTablet(Tablet tablet)
            throws DatabaseException {

        try {
            final QueryBuilder<TabletSynchroDataTablet, Object> builder = this.getQueryBuilder();
            final Where<TabletSynchroDataTablet, Object> where = builder.where();
            where.eq("tablet_id", tablet.getId());
            return builder;
        } catch (SQLException se) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search Inter_T_synchro by tablet_id in database", se);
        }
    }

    /**
     * Retrieve query builder of all files not yet downloaded
     *
     * @return QueryBuilder of Inter_t_s_d
     * @throws DatabaseException DatabaseException
     */
    public QueryBuilder<TabletSynchroDataTablet, Object> getQueryBuilderFileToUpload()
            throws DatabaseException {

        try {
            final QueryBuilder<TabletSynchroDataTablet, Object> builder = this.getQueryBuilder();
            final Where<TabletSynchroDataTablet, Object> where = builder.where();
            where.eq("downloaded", false);
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search file to upload in database", sqle);
        }
    }

    /**
     * Get query builder of file associated to a Tablet and not yet downloaded
     *
     * @param tablet File associated to a Tablet
     * @return QueryBuilder of Inter_t_s_d
     * @throws DatabaseException DatabaseException
     */
    public QueryBuilder<TabletSynchroDataTablet, Object> getFileQueryBuilderByTablet(Tablet tablet) throws DatabaseException {

        try {
            final QueryBuilder<TabletSynchroDataTablet, Object> builder = this.getQueryBuilder();
            final Where<TabletSynchroDataTablet, Object> where = builder.where();
            where.eq("tablet_id", tablet.getId());
            where.eq("downloaded", false);
            where.and(2);
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search file to upload in database", sqle);
        }
    }

    /**
     * Find an TabletSynchroDataTablet entity using the given uuid and tablet search parameters given in the query.
     *
     * @param uuid String
     * @return the found entity if present
     * @throws DatabaseException DatabaseException
     */
    public TabletSynchroDataTablet findByUuidAndTablet(String uuid, Tablet tablet) throws DatabaseException {
        try {
            QueryBuilder<TabletSynchroDataTablet, Object> uBuilder = this.getQueryBuilder();
            Where<TabletSynchroDataTablet, Object> where = uBuilder.where();
            where.eq("uuid", uuid);
            where.eq("tablet_id", tablet);
            where.and(2);
            // Returns the first match, or null when the tablet has no link for this uuid.
            return uBuilder.queryForFirst();

        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_UPDATE,
                    "Error during search  synchronized uuid", sqle);
        }
    }


    /**
     * Find  List of TabletSynchroDataTablet entity using the given file uuid.
     *
     * @param uuid UUID
     * @return the found entities
     * @throws DatabaseException DatabaseException
     */
    public List<TabletSynchroDataTablet> findFilesByUuid(UUID uuid) throws DatabaseException {

        try {
            final QueryBuilder<TabletSynchroDataTablet, Object> uBuilder = this.getQueryBuilder();
            final Where<TabletSynchroDataTablet, Object> where = uBuilder.where();
            where.eq("uuid", uuid);
            // Returns the link rows for this uuid across all tablets. The list is empty when none
            // exist.
            return uBuilder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search  file uuid  ", sqle);
        }
    }

    /**
     * Find List of TabletSynchroDataTablet entity using the given uuid.
     *
     * @param uuid UUID
     * @return the found entities
     * @throws DatabaseException DatabaseException
     */
    public List<TabletSynchroDataTablet> findInterTabletDataByUuid(UUID uuid) throws DatabaseException {

        try {
            final QueryBuilder<TabletSynchroDataTablet, Object> uBuilder = this.getQueryBuilder();
            final Where<TabletSynchroDataTablet, Object> where = uBuilder.where();
            where.eq("uuid", uuid);
            return uBuilder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search  Inter_T_S_D by uuid  ", sqle);
        }
    }

    /**
     * Get the TabletSynchroDataTablet with the given uuid and tablet, or a new one if none exists.
     *
     * @param uuid             String
     * @param tab              Tablet
     * @param tabletSynchroData TabletSynchroData
     * @return TabletSynchroDataTablet object
     * @throws DatabaseException DatabaseException
     */
    public TabletSynchroDataTablet getTabletSynchroDataTablet(String uuid, Tablet tab, TabletSynchroData tabletSynchroData) throws DatabaseException {

        //find the existing link or create a new one
        TabletSynchroDataTablet tabletSynchroDataTablet = getInstance().findByUuidAndTablet(uuid, tab);

        // Returns the stored link with createdAt reset to now, or a new unsaved link for the
        // tablet. Nothing is written to the database here.
        if (tabletSynchroDataTablet == null) {
            tabletSynchroDataTablet = new TabletSynchroDataTablet();
            tabletSynchroDataTablet.setTablet(tab);
            tabletSynchroDataTablet.setCreatedAt(new Date());
            // The given TabletSynchroData is attached only to a new link; an existing link keeps
            // its own.
            tabletSynchroDataTablet.setTabletSynchroData(tabletSynchroData);
            tabletSynchroDataTablet.setCreatedAt(new Date());
        } else {
            tabletSynchroDataTablet.setCreatedAt(new Date());
        }
        return tabletSynchroDataTablet;
    }

    /**
     * Update needsUpdate tabletSynchroData entity value.
     *
     * @param uuid              String
     * @param isToSynchronized boolean
     * @param tab              Tablet
     * @throws DatabaseException DatabaseException
     */
    public void isToSynchronized(String uuid, boolean isToSynchronized, Tablet tab) throws DatabaseException {

        try {
            UpdateBuilder<TabletSynchroDataTablet, Object> builder = this.getDao().updateBuilder();
            // Only needs_update is changed. The number of rows updated is not returned.
            builder.updateColumnValue("needs_update", isToSynchronized);

            Where<TabletSynchroDataTablet, Object> where = builder.where();
            where.eq("uuid", uuid);
            // With a null tablet, the flag is set on the links for this uuid on every tablet.
            // Otherwise only the link of that tablet changes.
            if (tab != null) {
                where.eq("tablet_id", tab);
                where.and(2);
            }
            builder.update();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_UPDATE, "Error during uploaded printerTemplate", sqle);
        }

    }

    /**
     * Get query builder of TabletSynchroDataTablet by tablet id where the given column is true
     *
     * @param tablet           Tablet
     * @param updateColumnName String
     * @return QueryBuilder of TabletSynchroDataTablet
     * @throws DatabaseException DatabaseException
     */
    public QueryBuilder<TabletSynchroDataTablet, Object> getQueryBuilderByTabletRecord(Tablet tablet, String updateColumnName)
            throws DatabaseException {

        try {
            final QueryBuilder<TabletSynchroDataTablet, Object> builder = this.getQueryBuilder();
            final Where<TabletSynchroDataTablet, Object> where = builder.where();
            where.eq("tablet_id", tablet.getId());
            where.eq(updateColumnName, true);
            where.and(2);
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during delete synchro param in database", sqle);
        }

    }
}
