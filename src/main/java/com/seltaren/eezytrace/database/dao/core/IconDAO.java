/*
 * Manages icons in two ways. It finds icons that no type record, type control or processus refers
 * to, through the purge hooks of the audited base class. It also tracks which icons still need
 * downloading through a downloaded flag. countToDownloadIcon and findToDownloadIcon share the
 * downloaded false filter, and downloaded sets the flag once an icon has been fetched. The shared
 * instance gets an LRU object cache on first creation.
 */
package com.seltaren.eezytrace.database.dao.core;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.database.dao.common.ProcessusDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeControlDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.models.common.Processus;
import com.seltaren.eezytrace.models.core.Icon;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.j256.ormlite.dao.LruObjectCache;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class IconDAO extends BaseAuditedDao<Icon> {

    private static IconDAO mDao;

    private IconDAO() {
    }

    public static IconDAO getInstance() {
        if (mDao == null) {
            mDao = new IconDAO();
            try {
                // Keeps up to 100 Icon objects in an LRU cache on the ORMLite DAO. If setting the
                // cache throws, the trace is printed and the instance is still returned without a
                // cache.
                mDao.getDao().setObjectCache(new LruObjectCache(100));
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mDao;
    }

    @Override
    protected String getOrberByFieldName() {
        return null;
    }

    @Override
    protected String getLabelFieldName() {
        return null;
    }

    /**
     * Each leftJoin adds a join from Icon to one referencing table, together with that table's
     * icon_id IS NULL condition. An icon is therefore kept only where the left join found no
     * referencing row. For example, an icon used by one processus is excluded even if no type
     * record or type control uses it.
     */
    @Override
    public List<Icon> findPurgeable() throws DatabaseException {
        try {
            QueryBuilder<Icon, Object> builder = getQueryBuilder();

            // Icons not used by any type record
            QueryBuilder<TypeRecord, Object> trBuilder = TypeRecordDAO.getInstance().getQueryBuilder();
            Where<TypeRecord, Object> whereTR = trBuilder.where();
            whereTR.isNull("icon_id");
            builder.leftJoin(trBuilder);

            // Icons not used by any type control
            QueryBuilder<TypeControl, Object> tcBuilder = TypeControlDAO.getInstance().getQueryBuilder();
            Where<TypeControl, Object> whereTC = tcBuilder.where();
            whereTC.isNull("icon_id");
            builder.leftJoin(tcBuilder);

            // Icons not used by any processus
            QueryBuilder<Processus, Object> pBuilder = ProcessusDAO.getInstance().getQueryBuilder();
            Where<Processus, Object> whereP = pBuilder.where();
            whereP.isNull("icon_id");
            builder.leftJoin(pBuilder);


            List<Icon> result = builder.query();

            return result;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search purgeable type records", sqle);
        }
    }

    /**
     * Gives the icon's primary key as the identifier of each purgeable row.
     */
    @Override
    protected Object getPurgeableId(Icon purgeable) {
        return purgeable.getId();
    }

    public long countToDownloadIcon() throws DatabaseException {
        try {
            QueryBuilder<Icon, Object> builder = getDao().queryBuilder();
            Where<Icon, Object> where = builder.where();
            where.eq("downloaded", false);
            return builder.countOf();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search type with icon to download", sqle);
        }
    }

    /**
     * Returns at most limit icons still flagged downloaded false, the same set countToDownloadIcon
     * counts.
     */
    public List<Icon> findToDownloadIcon(long limit) throws DatabaseException {
        try {
            QueryBuilder<Icon, Object> builder = getDao().queryBuilder();
            Where<Icon, Object> where = builder.where();
            where.eq("downloaded", false);
            builder.limit(limit);
            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search type with icon to download", sqle);
        }
    }

    /**
     * Sets downloaded true on the row with the icon's id, which drops it from both to-download
     * queries; the passed object is returned as it was.
     */
    public Icon downloaded(Icon icon) throws DatabaseException {
        try {
            UpdateBuilder<Icon, Object> builder = getDao().updateBuilder();
            builder.updateColumnValue("downloaded", true);
            builder.where().eq("id", icon.getId());
            builder.update();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_UPDATE, "Error during uploaded icon", sqle);
        }
        return icon;
    }
}
