/*
 * Queries anomaly reasons in three ways: by type, with optional section and record-reason
 * widening; by anomaly sheet, through the sheet-reason link table; and as purge candidates.
 * Conditions are pushed onto an ORMLite Where and then folded with and(n) or or(n), which combine
 * the last n clauses pushed. The counters and the order of the pushes must therefore stay in step.
 * Section filtering comes from AnomalyReasonSectionDAO and sheet links from AnomalySheetReasonDAO.
 */
package com.seltaren.eezytrace.database.dao.anomalyReason;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.database.dao.record.AnomalySheetReasonDAO;
import com.seltaren.eezytrace.models.anomalyReason.AnomalyReason;
import com.seltaren.eezytrace.models.common.TypeAnomalyReason;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.record.AnomalySheet;
import com.seltaren.eezytrace.models.record.AnomalySheetReason;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class AnomalyReasonDAO extends BaseAuditedDao<AnomalyReason> {

    private static AnomalyReasonDAO mDao;

    /**
     * Prepared on the first getReasons call and reused afterwards; only its single argument
     * changes from sheet to sheet.
     */
    private PreparedQuery<AnomalyReason> reasonsOfAnomalySheetQuery = null;


    private AnomalyReasonDAO() {
    }

    public static AnomalyReasonDAO getInstance() {
        if (mDao == null) {
            mDao = new AnomalyReasonDAO();
        }
        return mDao;
    }


    public List<AnomalyReason> findByType(TypeAnomalyReason.EnumTypeAnomalyReason typeEnum, Section section, List<AnomalyReason> recordReasons) throws DatabaseException {
        try {
            QueryBuilder<AnomalyReason, Object> qBuilder = getDao().queryBuilder();
             // With a null type no condition is added, so every reason comes back in the default
             // order and both the section and the record reasons are ignored.
             if (typeEnum != null) {
                 Where<AnomalyReason, Object> where = qBuilder.where();
                 // nbAnd starts at the clause count that addActiveCondition reports, and the type
                 // group (matching type, or no type) adds one more. For example, one active clause
                 // plus the type group gives and(2).
                 int nbAnd = addActiveCondition(where, true);
                 where.or(where.eq("typeReason_id", typeEnum.getId()),
                                  where.isNull("typeReason_id"));
                 nbAnd++;
                 if (nbAnd > 1) {
                     where.and(nbAnd);
                 }

                 // Reasons already on the record are kept even when they are inactive or of
                 // another type. Each id test is pushed, or(size) merges them, and or(2) joins
                 // that group with the filter above. With three reasons this gives (active AND
                 // type) OR (id=a OR id=b OR id=c).
                 if(recordReasons != null && !recordReasons.isEmpty()) {
                     for (AnomalyReason reason : recordReasons) {
                         where.eq("id", reason.getId());
                     }
                     where.or(recordReasons.size());
                     where.or(2);
                 }

                 // The inner join keeps only reasons with an active link to this section, and it
                 // also restricts the reasons added through recordReasons.
                 if(section != null) {
                     qBuilder.join(AnomalyReasonSectionDAO.getInstance().getQueryBuilderBySection(section));
                 }
            }
            getOrderBy(qBuilder, null);
            return qBuilder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search anomaly reasonof type : " + (typeEnum != null ? typeEnum.getId() : null), sqle);
        }
    }

    public List<AnomalyReason> getReasons(AnomalySheet sheet) throws DatabaseException {
        try {
            if (reasonsOfAnomalySheetQuery == null) {
                reasonsOfAnomalySheetQuery = makeReasonsOfAnomalySheetQuery();
            }
            // Index 0 is the sheet SelectArg, the only argument in the prepared query, and it
            // takes the sheet's tablet id. The reasons found are also added to the sheet before
            // they are returned.
            reasonsOfAnomalySheetQuery.setArgumentHolderValue(0, sheet.getIdOnTablet());
            List<AnomalyReason> objs = getDao().query(reasonsOfAnomalySheetQuery);
            sheet.addAllReasons(objs);
            return objs;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search AnomalyReasons", sqle);
        }
    }

    /**
     * Builds: reasons WHERE id IN (SELECT anomaly_reason_id FROM sheet reasons WHERE
     * anomaly_sheet_id = ?), ordered like the other reason lists; the unset SelectArg is filled in
     * on each call.
     */
    private PreparedQuery<AnomalyReason> makeReasonsOfAnomalySheetQuery() throws SQLException, DatabaseException {
        QueryBuilder<AnomalySheetReason, Object> sheetReasonsQb = AnomalySheetReasonDAO.getInstance().getQueryBuilder();
        sheetReasonsQb.selectColumns("anomaly_reason_id");
        SelectArg sheetSelectArg = new SelectArg();
        sheetReasonsQb.where().eq("anomaly_sheet_id", sheetSelectArg);
        QueryBuilder<AnomalyReason, Object> toQb = getDao().queryBuilder();
        toQb.where().in("id", sheetReasonsQb);
        getOrderBy(toQb , null);
        return toQb.prepare();
    }

    @Override
    public List<AnomalyReason> findPurgeable() throws DatabaseException {
        try {

            //select * from AnomalyReason a where a.active=false
            //and a.id not in (Select anomaly_reason_id from AnomalySheetReason)
            QueryBuilder<AnomalySheetReason, Object> subQueryBuilder = AnomalySheetReasonDAO.getInstance().getQueryBuilder();
            // only select the anomaly reason column of the sheet reasons
            subQueryBuilder.selectColumns("anomaly_reason_id");

            QueryBuilder<AnomalyReason, Object> builder = getDao().queryBuilder();
            Where<AnomalyReason, Object> where = builder.where();
            // The false flag selects the inactive condition. Its clause count plus the not-in test
            // are folded by and(nbAnd), so a reason that any sheet still references is never
            // returned.
            int nbAnd = addActiveCondition(where, false);
            // add the select-in on the second parameter
            where.notIn("id", subQueryBuilder);
            nbAnd++;
            if(nbAnd > 1){
                where.and(nbAnd);
            }
            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search purgeable feedstocks", sqle);
        }
    }

    @Override
    protected Object getPurgeableId(AnomalyReason purgeable) {
        return purgeable.getId();
    }

    @Override
    protected String getOrberByFieldName() {
        return "label";
    }

    @Override
    protected String getLabelFieldName() {
        return "label";
    }
}
