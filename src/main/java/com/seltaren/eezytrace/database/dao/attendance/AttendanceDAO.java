/*
 * Selects attendances that still have to be sent to the server, and supports plain lookups by
 * element and consumption date. The to-synchronize builder is the shared base: findToSynchronize
 * caps it to one batch and countToSynchronize counts the same set, each building a fresh builder
 * per call. An attendance qualifies only when every element it references is synchronized and its
 * record link is synchronized. The update hook clears the updated flag.
 */
package com.seltaren.eezytrace.database.dao.attendance;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseDataDao;
import com.seltaren.eezytrace.database.dao.element.ElementDAO;
import com.seltaren.eezytrace.models.attendance.Attendance;
import com.seltaren.eezytrace.models.element.Element;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class AttendanceDAO extends BaseDataDao<Attendance> {

    private static AttendanceDAO mDao;

    private AttendanceDAO() {
    }

    public static AttendanceDAO getInstance() {
        if (mDao == null) {
            mDao = new AttendanceDAO();
        }
        return mDao;
    }

    public List<Attendance> findToSynchronize(long maxAttendances) throws DatabaseException {
        try {

            QueryBuilder<Attendance, Object> qBuilder = getQueryBuilderToSynchronize();
            // The limit bounds one batch; rows beyond it still match the same filter and are
            // returned by a later call.
            qBuilder.limit(maxAttendances);

            return qBuilder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Attendances to synchronize.", sqle);
        }
    }

    public long countToSynchronize() throws DatabaseException {
        try {
            return getQueryBuilderToSynchronize().countOf();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Attendances to synchronize.", sqle);
        }
    }

    /**
     * return an attendances query builder which allow to get attendances to syncrhonize
     */
    public QueryBuilder<Attendance, Object> getQueryBuilderToSynchronize() throws DatabaseException {
        try {

            QueryBuilder<Attendance, Object> qBuilder = getQueryBuilder();
            Where<Attendance, Object> where = qBuilder.where();

            //where attendance IDOnServer is undefined or attendance was updated
            Where<Attendance, Object> whereIdServerNull = where.isNull("idOnServer");
            // The three tests are merged into one OR group: the row was never sent (null or 0
            // server id), or it has changed since.
            Where<Attendance, Object> whereIdServerZero = where.eq("idOnServer", 0);
            Where<Attendance, Object> whereUpdated = where.eq("updated", true);
            where.or(whereIdServerNull, whereIdServerZero, whereUpdated);


            where.in("institution_id", ElementDAO.getInstance()
                    .getSynchronizedElementQueryBuilder()
                    .selectColumns("id"));

            where.in("prestation_id", ElementDAO.getInstance()
                    .getSynchronizedElementQueryBuilder()
                    .selectColumns("id"));

            where.isNull("attendance_id");
            where.in("attendance_id", ElementDAO.getInstance()
                    .getSynchronizedElementQueryBuilder()
                    .selectColumns("id"));
            where.or(2);

            where.in("guest_id", ElementDAO.getInstance()
                    .getSynchronizedElementQueryBuilder()
                    .selectColumns("id"));

            where.isNull("variant_id");
            where.in("variant_id", ElementDAO.getInstance()
                    .getSynchronizedElementQueryBuilder()
                    .selectColumns("id"));
            where.or(2);

            where.isNull("reservation_id");
            where.in("reservation_id", ElementDAO.getInstance()
                    .getSynchronizedElementQueryBuilder()
                    .selectColumns("id"));
            where.or(2);

            where.and(7);

            // The and(7) above folds seven groups: the send-state OR; the institution, prestation
            // and guest checks; and the null-or-synchronized groups for attendance, variant and
            // reservation. Adding or removing a group means changing that count. The join then
            // keeps only attendances whose record link belongs to a synchronized record.
            qBuilder.join(AttendanceRecordDAO.getInstance().getQueryBuilderSynchronizedRecord());
            return qBuilder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Attendances to synchronize.", sqle);
        }

    }

    @Override
    protected UpdateBuilder<Attendance, Object> addUpdateColumns(UpdateBuilder<Attendance, Object> uBuilder, Attendance bean) throws SQLException {
        // Every update built through this hook resets updated to false. An attendance that already
        // has a server id therefore leaves the to-synchronize set once it is saved.
        uBuilder.updateColumnValue("updated", false);
        return uBuilder;
    }
    public List<Attendance> findBy(Element institution, Element prestation, Element attendance, Element convive, Date dateConsommation) throws DatabaseException {
        try {

            QueryBuilder<Attendance, Object> qBuilder = getQueryBuilder();
            Where<Attendance, Object> where = qBuilder.where();
            // nbAnd counts the filters pushed. Two or more are merged with and(nbAnd), and a
            // single filter needs no merge. With none, the empty where is cleared so that every
            // attendance is returned. Example: an institution and a date give and(2).
            int nbAnd = 0;
            if (institution != null) {
                where.eq("institution_id", institution);
                nbAnd++;
            }
            if (prestation != null) {
                where.eq("prestation_id", prestation);
                nbAnd++;
            }
            if (attendance != null) {
                where.eq("attendance_id", attendance);
                nbAnd++;
            }
            if (convive != null) {
                where.eq("guest_id", convive);
                nbAnd++;
            }
            if (dateConsommation != null) {
                where.eq("consommation_date", dateConsommation);
                nbAnd++;
            }


            if (nbAnd > 1) {
                where.and(nbAnd);
            } else if (nbAnd == 0) {
                qBuilder.setWhere(null);
            }


            return qBuilder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Attendances.", sqle);
        }
    }
}
