package com.seltaren.eezytrace.database.dao.intern;

import android.support.annotation.NonNull;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseDao;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.intern.TabletSynchroData;
import com.seltaren.eezytrace.models.intern.TabletSynchroDataTablet;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * DAO for TabletSynchroData. Most queries pair it with the per-tablet TabletSynchroDataTablet link
 * rows. A single instance is shared through getInstance.
 */
public class TabletSynchroDataDAO extends BaseDao<TabletSynchroData> {

    private static TabletSynchroDataDAO mDao = null;

    private TabletSynchroDataDAO() {

    }

    /**
     * Created on the first call; later calls return the same object.
     */
    public static TabletSynchroDataDAO getInstance() {

        if (mDao == null) {
            mDao = new TabletSynchroDataDAO();
        }
        return mDao;
    }

    /**
     * Find an entity using the synshronized uuid search parameter given in the query.
     *
     * @param uuid
     * @return the found entity
     * @throws DatabaseException
     * @throws SQLException
     */
    public TabletSynchroData findByUuid(String uuid) throws DatabaseException, SQLException {

        QueryBuilder<TabletSynchroData, Object> uBuilder = this.getDao().queryBuilder();
        uBuilder.where().eq("uuid", uuid);
        // Returns the first matching row, or null when there is none. An SQLException is passed on
        // unwrapped.
        return uBuilder.queryForFirst();
    }

    /**
     * Get the tabletSynchroData with the given uuid, or a new one of the given type if none exists.
     *
     * @return
     * @throws DatabaseException
     */
    public TabletSynchroData getTabletSynchroData(String uuid, TabletSynchroData.EnumTabletSynchroType type) throws DatabaseException {

        // Returns the stored row with createdAt reset to now, or a new unsaved row of the given
        // type. Nothing is written to the database here.
        TabletSynchroData tabletSynchroData = null;
        try {
            tabletSynchroData = getInstance().findByUuid(uuid);
            if (tabletSynchroData == null) {
                tabletSynchroData = new TabletSynchroData();
                tabletSynchroData.setObjectType(type);
                // String.valueOf turns a null uuid into the text "null".
                tabletSynchroData.setUuid(String.valueOf(uuid));
                tabletSynchroData.setCreatedAt(new Date());
            } else {
                tabletSynchroData.setCreatedAt(new Date());
            }
        } catch (SQLException e) {
            // The SQLException is only logged, so the method returns null instead of throwing.
            // Callers must handle a null result.
            mLogger.error("Error during search TabletSynchroData.", new PlatformException(CodeException.DATABASE_SEARCH, "Error during search TabletSynchroData", e));
        }

        return tabletSynchroData;
    }

    /**
     * Count file waiting in local library to be uploaded
     *
     * @param tablet Tablet
     * @return Number of TabletSynchroData
     * @throws DatabaseException DatabaseException
     * @throws SQLException      SQLException
     */
    public long countFileToUpload(Tablet tablet) throws DatabaseException, SQLException {

        QueryBuilder<TabletSynchroData, Object> builder = this.fileToUploadQueryBuilderServerFromClient(tablet);
        return builder.countOf();
    }

    /**
     * Retrieve a list of file waiting in local library to be uploaded
     *
     * @param tablet Tablet
     * @return List of TabletSynchroData
     * @throws DatabaseException DatabaseException
     * @throws SQLException      SQLException
     */
    public List<TabletSynchroData> getFileToUpload(Tablet tablet) throws DatabaseException, SQLException {

        QueryBuilder<TabletSynchroData, Object> builder = this.fileToUploadQueryBuilderServerFromClient(tablet);
        return builder.query();
    }

    /**
     * Count nb files on server that needs to be uploaded
     *
     * @return Number of TabletSynchroData
     * @throws SQLException      SQLException
     * @throws DatabaseException DatabaseException
     */
    public long countFileToUploadFromServer() throws SQLException, DatabaseException {

        QueryBuilder<TabletSynchroData, Object> builder = this.fileToUploadQueryBuilderClientFromServer();
        return builder.countOf();
    }

    /**
     * Retrieve a list of files on server that needs to be uploaded
     *
     * @return List of TabletSynchroData
     * @throws DatabaseException DatabaseException
     * @throws SQLException      SQLException
     */
    public List<TabletSynchroData> getFileToUploadFromServer() throws DatabaseException, SQLException {

        QueryBuilder<TabletSynchroData, Object> builder = this.fileToUploadQueryBuilderClientFromServer();
        return builder.query();
    }

    @NonNull
    private QueryBuilder<TabletSynchroData, Object> fileToUploadQueryBuilderServerFromClient(Tablet tablet) throws SQLException, DatabaseException {
        QueryBuilder<TabletSynchroData, Object> builder = this.getDao().queryBuilder();
        Where<TabletSynchroData, Object> where = builder.where();
        where.eq("type_object", TabletSynchroData.EnumTabletSynchroType.FILE);
        // The join keeps only FILE rows that have a link to this tablet still marked as not
        // downloaded. It relies on the foreign field between the two entities.
        builder.join(TabletSynchroDataTabletDAO.getInstance().getFileQueryBuilderByTablet(tablet));
        return builder;
    }

    @NonNull
    private QueryBuilder<TabletSynchroData, Object> fileToUploadQueryBuilderClientFromServer() throws SQLException, DatabaseException {
        QueryBuilder<TabletSynchroData, Object> builder = this.getDao().queryBuilder();
        QueryBuilder<TabletSynchroDataTablet, Object> query = TabletSynchroDataTabletDAO.getInstance().getQueryBuilderFileToUpload();
        // This is an inner join against the not-downloaded link rows of every tablet. No distinct
        // is applied, so a data row with several such links comes back once per link.
        builder.join(query);
        Where<TabletSynchroData, Object> where = builder.where();
        where.eq("type_object", TabletSynchroData.EnumTabletSynchroType.FILE);
        return builder;
    }


    /**
     * Count data  to synchronized from server
     *
     * @param tablet                    Tablet
     * @param enumTabletSynchroType EnumTabletSynchroType
     * @return Number of data
     * @throws SQLException      SQLException
     * @throws DatabaseException DatabaseException
     */
    public long countToSynchronizedByDataType(Tablet tablet, TabletSynchroData.EnumTabletSynchroType enumTabletSynchroType) throws SQLException, DatabaseException {

        final QueryBuilder<TabletSynchroData, Object> builder = queryProductTracking(tablet, enumTabletSynchroType);
        return builder.countOf();
    }

    /**
     * Retrieve data  to synchronized for server
     *
     * @param tablet             Tablet
     * @param enumTabletSynchroType Type server element to synchronize
     * @return List of TabletSynchroData
     * @throws DatabaseException DatabaseException
     * @throws SQLException      SQLException
     */
    public List<TabletSynchroData> getDataToSynchronized(Tablet tablet, TabletSynchroData.EnumTabletSynchroType enumTabletSynchroType) throws DatabaseException, SQLException {

        final QueryBuilder<TabletSynchroData, Object> builder = queryProductTracking(tablet, enumTabletSynchroType);
        // distinct is applied only to this list query, not to the matching count.
        return builder.distinct().query();
    }

    /**
     * Builds the query shared by the count and list methods: data of the given type that is not
     * yet linked to the tablet.
     */
    private QueryBuilder<TabletSynchroData, Object> queryProductTracking(Tablet tablet, TabletSynchroData.EnumTabletSynchroType enumTabletSynchroType) throws DatabaseException, SQLException {

        final QueryBuilder<TabletSynchroData, Object> builder = this.getDao().queryBuilder();
        final QueryBuilder<TabletSynchroDataTablet, Object> query = TabletSynchroDataTabletDAO.getInstance().getQueryBuilderByTablet(tablet);
        final Where<TabletSynchroData, Object> where = builder.where();
        where.eq("type_object", enumTabletSynchroType);
        where.notIn("uuid", query.selectColumns("uuid"));
        where.and(2);
        return builder;
    }

    /**
     * Build the query of data to synchronized for server
     *
     * @param tablet             Tablet
     * @param enumTabletSynchroType Type server element to synchronize
     * @return QueryBuilder of TabletSynchroData
     * @throws DatabaseException DatabaseException
     * @throws SQLException      SQLException
     */
    public QueryBuilder<TabletSynchroData, Object> queryRecordWithIdOnserverToSynchronized(Tablet tablet,
                                                                                           TabletSynchroData.EnumTabletSynchroType enumTabletSynchroType,
                                                                                           String updateColumnName) throws DatabaseException, SQLException {
        final QueryBuilder<TabletSynchroData, Object> builder = this.getDao().queryBuilder();

        final QueryBuilder<TabletSynchroDataTablet, Object> query = TabletSynchroDataTabletDAO.getInstance().getQueryBuilderByTabletRecord(tablet, updateColumnName);
        // updateColumnName is used as a column of the link table. Only rows linked to this tablet
        // with that column set to true are kept.
        builder.join(query);
        final Where<TabletSynchroData, Object> where = builder.where();
        where.eq("type_object", enumTabletSynchroType);
        return builder;

    }

    /**
     * Count data  to synchronized from server
     *
     * @param tablet                Tablet
     * @param enumTabletSynchroType EnumTabletSynchroType
     * @return Number of data
     * @throws SQLException      SQLException
     * @throws DatabaseException DatabaseException
     */
    public long countDataToupdatedByDataType(Tablet tablet, TabletSynchroData.EnumTabletSynchroType enumTabletSynchroType, String updateColumnName) throws DatabaseException, SQLException {

        final QueryBuilder<TabletSynchroData, Object> builder = queryRecordWithIdOnserverToSynchronized(tablet, enumTabletSynchroType, updateColumnName);
        return builder.countOf();
    }

    /**
     * Retrieve object  to be updated from server
     *
     * @param tablet             Tablet
     * @param enumTabletSynchroType Type server element to synchronize
     * @return List of TabletSynchroData
     * @throws DatabaseException DatabaseException
     * @throws SQLException      SQLException
     */
    public List<TabletSynchroData> getDataNeedstoUpdateByDataType(Tablet tablet, TabletSynchroData.EnumTabletSynchroType enumTabletSynchroType, String updateColumnName) throws DatabaseException, SQLException {

        final QueryBuilder<TabletSynchroData, Object> builder = queryRecordWithIdOnserverToSynchronized(tablet, enumTabletSynchroType, updateColumnName);
        return builder.query();
    }

}
