/*
 * Reads, counts, updates and deletes Record rows through ORMLite query and update builders, from
 * one lazily created shared instance. The search methods push clauses onto a Where stack and fold
 * them with and(n) or or(n), where n must equal the number of clauses pushed since the last fold.
 * Each paired find and count method uses one private builder, so a page and its total apply the
 * same filter. The synchronisation queries select top-level records with no positive server id
 * whose state is one of EnumRecordState.getFinishedAndCanceledStates(). The purge path deletes old
 * records that have a server id, along with their anomaly sheet and controls, inside one
 * transaction.
 */
package com.seltaren.eezytrace.database.dao.record;

import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.common.enums.EnumTypeFilter;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseDataDao;
import com.seltaren.eezytrace.database.dao.intern.SynchroParamDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.feedstock.Feedstock;
import com.seltaren.eezytrace.models.meals.Meals;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.residual.Residual;
import com.seltaren.eezytrace.models.supplier.Supplier;
import com.seltaren.eezytrace.models.thing.Thing;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * DAO d'accès Record<br>
 *
 */
public class RecordDAO extends BaseDataDao<Record> {

    /**
     * Shared instance, created by getInstance on its first call.
     */
    private static RecordDAO mDao;

    private RecordDAO() {
    }


    /**
     * Returns the same instance on every call after the first, so all callers share it.
     */
    public static RecordDAO getInstance() {
        if (RecordDAO.mDao == null) {
            RecordDAO.mDao = new RecordDAO();
        }
        return RecordDAO.mDao;
    }

    /**
     * Returns one page of matching records, newest first. The filter comes from
     * makeRecordsByStatesQueryBuilder, and distinct drops duplicate rows.
     */
    public List<Record> findByStatesAndProcessusAndProfileOffsetLimit(Long processus, Long profile, final Section section, long offset, long limit, final EnumTypeFilter typeFilter, final Date startDate, final Date stopDate, final Long tablet, EnumRecordState... states) throws DatabaseException {
        try {
            QueryBuilder<Record, Object> builder = makeRecordsByStatesQueryBuilder(processus, profile, section, typeFilter, startDate, stopDate, tablet, states);
            // Paging applies only when offset is at least 0 and limit is positive. For example,
            // offset -1 or limit 0 returns every match.
            if (offset >= 0 && limit > 0) {
                builder.offset(offset);
                builder.limit(limit);
            }
            builder.distinct();
            builder.orderBy("creationDate", false);
            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Records", sqle);
        }
    }

    /**
     * Uses the section held by SessionApplication instead of taking one as a parameter, so this
     * total matches findByStatesAndProcessusAndProfileOffsetLimit only when that call is given the
     * same section.
     */
    public long countByStatesAndProcessusAndProfile(Long processus, Long profile, final EnumTypeFilter typeFilter, final Date startDate, final Date stopDate, final Long tablet, EnumRecordState... states) throws DatabaseException {
        try {
            QueryBuilder<Record, Object> builder = makeRecordsByStatesQueryBuilder(processus, profile, SessionApplication.getInstance().getSection(), typeFilter, startDate, stopDate, tablet, states);
            return builder.countOf();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Records", sqle);
        }
    }

    /**
     * Builds the shared filter: optional tablet, any of the given states, top-level records only,
     * a type record allowed for the profile and processus, an optional section and an optional
     * creation-date range, all joined by AND.
     */
    private QueryBuilder<Record, Object> makeRecordsByStatesQueryBuilder(Long processus, Long profile, final Section section, final EnumTypeFilter typeFilter, final Date startDate, final Date stopDate, final Long tablet, EnumRecordState... states) throws SQLException, DatabaseException {
        QueryBuilder<Record, Object> builder = getDao().queryBuilder();
        Where<Record, Object> where = builder.where();
        // Each increment of nbAnd stands for exactly one clause left on the Where stack, and the
        // final and(nbAnd) joins them all. A clause added without an increment, or an increment
        // without a clause, breaks the query. The tablet clause is counted like the others.
        int nbAnd = 0;
        if (tablet != null) {
            where.eq("tablet_id", tablet);
            ++nbAnd;
        }
        // Each state pushes one eq. With two or more states, or(states.length) folds them into a
        // single clause, so the whole state group counts once in nbAnd. With no states, nothing is
        // pushed or counted.
        for (EnumRecordState state : states) {
            where.eq("state_id", state.getId());
        }
        if (states.length > 1) {
            where.or(states.length);
        }
        if (states.length > 0) {
            ++nbAnd;
        }
        where.isNull("parent_record_id");
        // Restricts the result to top-level records. This clause and the type-record subquery are
        // always pushed, so nbAnd is at least 2 and the final and(nbAnd) always has operands.
        ++nbAnd;
        where.in("typeRecord_id", TypeRecordDAO.getInstance().getQueryBuilderByProfileAndProcessus(profile, processus, null, null).selectColumns("id"));
        ++nbAnd;

        if (section != null) {
            where.eq("section_id", section.getId());
            ++nbAnd;
        }
        // The date range applies only for a date filter type and only when both bounds are set, so
        // a single bound is ignored. Example: no tablet, two states, a section and a date filter
        // with both dates give 1 + 1 + 1 + 1 + 1 = 5 for the final and.
        if (typeFilter != null && EnumTypeFilter.isFilterByDate(typeFilter)) {
            if (startDate != null && stopDate != null) {
                where.between("creationDate", startDate, stopDate);
                ++nbAnd;
            }
        }
        where.and(nbAnd);
        // Returned without order or limit, so each caller adds its own paging, or counts the rows.
        return builder;
    }

    /**
     * Writes the state, end date, visa, updated flag and, when present, the validator onto the
     * stored rows. The record must carry a state and a visa, because both ids are read without a
     * check.
     */
    public void cancelOrUpdate(Record record) throws DatabaseException {
        try {
            UpdateBuilder<Record, Object> builder = getDao().updateBuilder();
            builder.updateColumnValue("state_id", record.getState().getId());
            builder.updateColumnValue("endDate", record.getEndDate());
            builder.updateColumnValue("visa", record.getVisa().getId());
            builder.updateColumnValue("updated", record.isUpdated());
            // With no validator, the validate_by column keeps its stored value instead of being
            // cleared.
            if (record.getValidateBy() != null) {
                builder.updateColumnValue("validate_by", record.getValidateBy().getId());
            }
            // Rows are matched on idOnTablet, not on the primary key, so every row sharing that
            // tablet id receives these values.
            builder.where().eq("idOnTablet", record.getIdOnTablet());
            builder.update();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_UPDATE, "Error during cancelOrUpdate record", sqle);
        }
    }

    /**
     * Returns at most maxRecords records that are due for sending, with the SynchroParam join
     * applied.
     */
    public List<Record> findToSynchronize(long maxRecords, Tablet tablet) throws DatabaseException {
        try {
            QueryBuilder<Record, Object> qBuilder = getToSynchronizeQueryBuilder(true, tablet);
            qBuilder.limit(maxRecords);
            return qBuilder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Records", sqle);
        }
    }

    /**
     * Counts with the same builder and join as findToSynchronize, so the count matches what
     * repeated finds would return.
     */
    public long countToSynchronize(Tablet tablet) throws DatabaseException {
        try {
            QueryBuilder<Record, Object> qBuilder = getToSynchronizeQueryBuilder(true, tablet);
            return qBuilder.countOf();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Records", sqle);
        }
    }

    /**
     * Counts the same filter without the SynchroParam join, so the result can differ from
     * countToSynchronize.
     */
    public long countNotSynchronized(Tablet tablet) throws DatabaseException {
        try {
            QueryBuilder<Record, Object> qBuilder = getToSynchronizeQueryBuilder(false, tablet);
            return qBuilder.countOf();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Records", sqle);
        }
    }

    /**
     * The resulting condition is ((idOnServer unset AND no parent AND state in the
     * finished/canceled set) OR updated = true) AND tablet_id = tablet. The tablet argument must
     * be non-null, because its id is read directly.
     */
    private QueryBuilder<Record, Object> getToSynchronizeQueryBuilder(boolean joinSynchroParam, Tablet tablet) throws DatabaseException {
        try {
            QueryBuilder<Record, Object> qBuilder = getDao().queryBuilder();

            Where<Record, Object> where = qBuilder.where();
            // A null idOnServer and a zero idOnServer both count as having no server id. The or
            // folds these two checks into one clause.
            Where<Record, Object> whereIdServerNull = where.isNull("idOnServer");
            Where<Record, Object> whereIdServerZero = where.eq("idOnServer", 0);
            where.or(whereIdServerNull, whereIdServerZero);
            where.isNull("parent_record_id");
            // The state checks must end up as one clause, because and(3) expects exactly the id
            // check, the parent check and the state group on the stack.
            EnumRecordState[] states = EnumRecordState.getFinishedAndCanceledStates();
            for (EnumRecordState state : states) {
                where.eq("state_id", state.getId());
            }
            if (states.length > 1) {
                where.or(states.length);
            }
            where.and(3);
            where.eq("updated", true);
            where.or(2);
            where.eq("tablet_id", tablet.getId());
            where.and(2);
            // The left join adds the builder from SynchroParamDAO.getNoRecordQueryBuilder. Only
            // the find and countToSynchronize paths request it.
            if (joinSynchroParam) {
                qBuilder.leftJoin(SynchroParamDAO.getInstance().getNoRecordQueryBuilder());
            }
            return qBuilder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Records to synchronize", sqle);
        }
    }

    /**
     * Hook used when BaseDataDao builds an update. Every such update resets updated to false, so
     * the updated = true branch of the synchronisation filter stops matching that record.
     */
    @Override
    protected UpdateBuilder<Record, Object> addUpdateColumns(UpdateBuilder<Record, Object> uBuilder, Record bean) throws SQLException {
        uBuilder.updateColumnValue("updated", false);

        return uBuilder;
    }

    /**
     * Matches records whose idOnServer is set and positive. Callers receive the builder and can
     * extend or join it.
     */
    public QueryBuilder<Record, Object> getSynchronizedRecordQueryBuilder() throws DatabaseException {
        try {
            QueryBuilder<Record, Object> builder = getDao().queryBuilder();
            Where<Record, Object> where = builder.where();
            where.isNotNull("idOnServer");
            where.gt("idOnServer", 0);
            where.and(2);
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Records", sqle);
        }
    }

    /**
     * Same as getSynchronizedRecordQueryBuilder, but or(2) also admits rows with a null
     * idOnTablet, whatever their server id.
     */
    public QueryBuilder<Record, Object> getSynchronizedTodoEventRecordJoinRecordQueryBuilder() throws DatabaseException {
        try {
            QueryBuilder<Record, Object> builder = getDao().queryBuilder();
            Where<Record, Object> where = builder.where();
            where.isNotNull("idOnServer");
            where.gt("idOnServer", 0);
            where.and(2);
            where.isNull("idOnTablet");
            where.or(2);
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Records", sqle);
        }
    }

    /**
     * Counts records with a positive idOnServer that are older than maxAge seconds.
     */
    public long countRecordsToPurge(int maxAge) throws DatabaseException {
        try {
            // maxAge is in seconds. For example, 86400 moves the cutoff one day back, so only
            // records created before that moment match.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.SECOND, -maxAge);
            QueryBuilder<Record, Object> builder = getDao().queryBuilder();
            // Any record with a positive idOnServer qualifies. Keep these criteria identical to
            // findRecordsToPurge so that the count matches what a purge removes.
            builder.where().gt("idOnServer", 0).and().lt("creationDate", cal.getTime());
            return builder.countOf();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Records", sqle);
        }
    }

    /**
     * Deletes the anomaly sheet first, then each control, then the record itself. The result is
     * only that of the final delete of the record row.
     */
    @Override
    public boolean delete(Record bean) throws DatabaseException {
        if (bean.getAnomalySheet() != null) {
            AnomalySheetDAO.getInstance().delete(bean.getAnomalySheet());
        }
        if (bean.getControls() != null) {
            ControlDAO controlDAO = ControlDAO.getInstance();
            for (Control control : bean.getControls()) {
                controlDAO.delete(control);
            }
        }
        return super.delete(bean);
    }

    /**
     * Runs the lookup and the deletes inside one transaction, so an exception thrown inside call
     * rolls back every delete in the batch.
     */
    public long purgeRecords(final long maxRecords, final int maxAge) throws DatabaseException {
        try {
            return TransactionManager.callInTransaction(getDao().getConnectionSource(), new Callable<Long>() {
                public Long call() throws Exception {
                    // At most maxRecords records are removed per call. Callers repeat the purge
                    // until the returned count reaches 0.
                    List<Record> recordsToPurge = findRecordsToPurge(maxRecords, maxAge);
                    long nbDeleted = 0;
                    // Only deletes that report success are counted. For example, 3 candidates
                    // where one delete returns false give 2.
                    for (Record record : recordsToPurge) {
                        if (delete(record)) {
                            ++nbDeleted;
                        }
                    }
                    return nbDeleted;
                }
            });
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_PURGE, "Error during purge Records", sqle);
        }
    }

    /**
     * Same criteria as countRecordsToPurge, with at most maxRecords rows returned. No order is
     * set, so which old records come first is up to the database.
     */
    public List<Record> findRecordsToPurge(long maxRecords, int maxAge) throws DatabaseException {
        try {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.SECOND, -maxAge);
            QueryBuilder<Record, Object> builder = getDao().queryBuilder();
            builder.where().gt("idOnServer", 0).and().lt("creationDate", cal.getTime());
            builder.limit(maxRecords);
            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Records", sqle);
        }
    }

    /**
     * Returns records with no visa whose state is one of the finished/canceled states. and(2)
     * relies on the state checks having been folded into one clause.
     */
    public List<Record> findWithoutVisa() throws DatabaseException {
        try {
            QueryBuilder<Record, Object> qBuilder = getDao().queryBuilder();
            Where<Record, Object> where = qBuilder.where();
            where.isNull("visa");
            EnumRecordState[] states = EnumRecordState.getFinishedAndCanceledStates();
            for (EnumRecordState state : states) {
                where.eq("state_id", state.getId());
            }
            if (states.length > 1) {
                where.or(states.length);
            }
            where.and(2);
            return qBuilder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Records", sqle);
        }
    }

    /**
     * Looks up the child record for one ingredient under a parent record. queryForFirst returns
     * null when no row matches, and returns only the first row when several match.
     */
    public Record findByIngredientAndParentRecordId(Integer ingredientId, Integer recordId) throws DatabaseException {
        try {
            QueryBuilder<Record, Object> builder = getDao().queryBuilder();
            Where<Record, Object> where = builder.where();
            where.eq("parent_record_id", recordId);
            where.eq("ingredient_id", ingredientId);
            where.and(2);
            return builder.queryForFirst();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Records", sqle);
        }
    }

    /**
     * Returns the direct children of the given record only, not the children of those children.
     */
    public List<Record> findChildRecordsWithParentRecordId(Integer mRecordId) throws DatabaseException {
        try {
            QueryBuilder<Record, Object> builder = getDao().queryBuilder();
            Where<Record, Object> where = builder.where();
            where.eq("parent_record_id", mRecordId);
            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Records", sqle);
        }
    }

    /**
     * Each findBy overload filters on a single foreign-key column. The argument must be non-null,
     * because its id is read directly.
     */
    public List<Record> findBy(Meals meals) throws DatabaseException {
        try {
            QueryBuilder<Record, Object> builder = getDao().queryBuilder();
            Where<Record, Object> where = builder.where();
            where.eq("meals_id", meals.getId());
            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Records", sqle);
        }
    }

    public List<Record> findBy(Thing thing) throws DatabaseException {
        try {
            QueryBuilder<Record, Object> builder = getDao().queryBuilder();
            Where<Record, Object> where = builder.where();
            where.eq("thing_id", thing.getId());
            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Records", sqle);
        }
    }

    public List<Record> findBy(Element element) throws DatabaseException {
        try {
            QueryBuilder<Record, Object> builder = getDao().queryBuilder();
            Where<Record, Object> where = builder.where();
            where.eq("element_id", element.getId());
            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Records", sqle);
        }
    }

    public List<Record> findBy(Residual residual) throws DatabaseException {
        try {
            QueryBuilder<Record, Object> builder = getDao().queryBuilder();
            Where<Record, Object> where = builder.where();
            where.eq("residual_id", residual.getId());
            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Records", sqle);
        }
    }

    public List<Record> findBy(Feedstock feedstock) throws DatabaseException {
        try {
            QueryBuilder<Record, Object> builder = getDao().queryBuilder();
            Where<Record, Object> where = builder.where();
            where.eq("feedstocks_id", feedstock.getId());
            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Records", sqle);
        }
    }

    public List<Record> findBy(Supplier supplier) throws DatabaseException {
        try {
            QueryBuilder<Record, Object> builder = getDao().queryBuilder();
            Where<Record, Object> where = builder.where();
            where.eq("supplier_id", supplier.getId());
            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Records", sqle);
        }
    }
}
