/*
 * Selects and marks files waiting to be uploaded for one tablet. getToUploadQueryBuilder holds the
 * shared filter, and countToUpload and findToUpload run it as a count or as a bounded list.
 * uploaded flags a file as done directly in the database. addUpdateColumns returns a file to the
 * upload set when it is saved with its updated flag on.
 */
package com.seltaren.eezytrace.database.dao.core;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseDataDao;
import com.seltaren.eezytrace.models.core.File;
import com.seltaren.eezytrace.models.core.Tablet;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.GregorianCalendar;
import java.util.List;

public class FileDAO extends BaseDataDao<File> {

    private static FileDAO mDao;

    private FileDAO() {
    }

    public static FileDAO getInstance() {
        if (mDao == null) {
            mDao = new FileDAO();
        }
        return mDao;
    }

    public long countToUpload(Tablet tablet) throws DatabaseException {
        try {
            QueryBuilder<File,Object> builder = getToUploadQueryBuilder(tablet);
            long result = builder.countOf();

            return result;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search type  with file to uploadFile", sqle);
        }
    }

    public List<File> findToUpload(long limit, Tablet tablet) throws DatabaseException {
        try {
            QueryBuilder<File, Object> builder = getToUploadQueryBuilder(tablet);
            builder.limit(limit);
            List<File> result = builder.query();

            return result;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search type  with file to uploadFile", sqle);
        }
    }

    /**
     * Where clauses sit on a stack, and and(n) or or(n) fold the last n. Trace: push A=downloaded
     * false, B=idOnServer not null, C=idOnServer not null, D=updated true. Then and(2) gives C AND
     * D, or(2) gives B OR (C AND D), and and(2) gives A AND that. The tablet_id clause is pushed
     * last and closed by the final and(2). tablet must be non-null, since its id is read.
     */
    private QueryBuilder<File, Object> getToUploadQueryBuilder(Tablet tablet) throws DatabaseException {
        try {
            QueryBuilder<File, Object> builder = getDao().queryBuilder();

            // not downloaded AND (idOnServer set OR (idOnServer set AND updated)) AND of this tablet
            Where<File, Object> where = builder.where();
            where.eq("downloaded", false);
            where.isNotNull("idOnServer");
            where.isNotNull("idOnServer");
            where.eq("updated", true);
            where.and(2);
            where.or(2);
            where.and(2);
            where.eq("tablet_id", tablet.getId());
            where.and(2);
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search type  with file to uploadFile", sqle);
        }
    }

    /**
     * Updates every row with the file's idOnTablet, setting downloaded true, updated false and
     * endDate to now. The passed object is returned with those fields unchanged in memory.
     */
    public File uploaded(File file) throws DatabaseException {
        try {
            UpdateBuilder<File, Object> builder = getDao().updateBuilder();
            builder.updateColumnValue("downloaded", true);
            builder.updateColumnValue("updated", false);
            builder.updateColumnValue("endDate", new GregorianCalendar().getTime());
            builder.where().eq("idOnTablet", file.getIdOnTablet());
            builder.update();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_UPDATE, "Error during uploaded File", sqle);
        }
        return file;
    }

    @Override
    protected UpdateBuilder<File, Object> addUpdateColumns(UpdateBuilder<File, Object> uBuilder, File bean) throws SQLException {
        // Only a file saved with updated set has downloaded reset to false, which makes it match
        // the downloaded false clause of the upload query again.
        if (bean.isUpdated()) {
            uBuilder.updateColumnValue("downloaded", false);
        }
        return uBuilder;
    }
}
