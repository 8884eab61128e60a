/*
 * Finds corrective actions through two link tables: those attached to a record type at a given
 * conformity level, and those attached to an internal non-conformity. Each lookup prepares its
 * query once, keeps it in a field and rebinds its argument values on every call, so the
 * singleton's fields hold state shared across calls. Purge candidates are inactive actions that
 * neither link table references.
 */
package com.seltaren.eezytrace.database.dao.common;

import com.seltaren.eezytrace.common.enums.EnumConformityLevel;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.database.dao.record.NCInterneActionCorrectiveDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordActionCorrectiveDAO;
import com.seltaren.eezytrace.models.common.ActionCorrective;
import com.seltaren.eezytrace.models.record.NCInterne;
import com.seltaren.eezytrace.models.record.NCInterneActionCorrectives;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.models.typeRecord.TypeRecordActionCorrectives;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class ActionCorrectiveDAO extends BaseAuditedDao<ActionCorrective> {

    private static ActionCorrectiveDAO mDao = null;

    /**
     * Placeholders embedded in the cached record-type query; setting their values changes what the
     * next run of that query matches.
     */
    private SelectArg mTypeRecordArg;
    private SelectArg mConformityLevelArg;


    /**
     * Both stay null until the matching getActions overload runs for the first time.
     */
    private PreparedQuery<ActionCorrective> actionsCorrectivesOfTypeRecordQuery = null;
    private PreparedQuery<ActionCorrective> actionsCorrectivesOfNCInterneQuery = null;

    private ActionCorrectiveDAO() {

    }

    public static ActionCorrectiveDAO getInstance() {
        if (mDao == null) {
            mDao = new ActionCorrectiveDAO();
        }
        return mDao;
    }


    public List<ActionCorrective> getActions(TypeRecord typeRecord, EnumConformityLevel enumConformityLevel) throws DatabaseException {
        try {
            // The two placeholders must exist before the query is built, because
            // makeActionsOfTypeRecordQuery places these exact objects into its where clause.
            if(actionsCorrectivesOfTypeRecordQuery == null) {
                mTypeRecordArg = new SelectArg();
                mConformityLevelArg = new SelectArg();
                actionsCorrectivesOfTypeRecordQuery = makeActionsOfTypeRecordQuery();
            }

            // The prepared query is not rebuilt; only the values of its placeholders change for
            // this call.
            mTypeRecordArg.setValue(typeRecord.getId());
            mConformityLevelArg.setValue(enumConformityLevel);

            // The result is sorted by label ascending, as set when the query was built.
            return getDao().query(actionsCorrectivesOfTypeRecordQuery);

        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search ActionCorrectives", sqle);
        }
    }

    public List<ActionCorrective> getActions(NCInterne ncInterne) throws DatabaseException {
        try {
            if(actionsCorrectivesOfNCInterneQuery == null) {
                actionsCorrectivesOfNCInterneQuery = makeActionsOfNCInterneQuery();
            }

            // The query contains a single placeholder, created as a local in
            // makeActionsOfNCInterneQuery, so it can be reached only by its position, index 0. It
            // is bound to the tablet-side id of the non-conformity, not to getId.
            actionsCorrectivesOfNCInterneQuery.setArgumentHolderValue(0, ncInterne.getIdOnTablet());

            return getDao().query(actionsCorrectivesOfNCInterneQuery);

        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search ActionCorrectives", sqle);
        }
    }


    @SuppressWarnings("unchecked")
    private PreparedQuery<ActionCorrective> makeActionsOfTypeRecordQuery() throws SQLException {
        // The subquery returns only the action_corrective_id of link rows that match the record
        // type, the conformity level and an active link.
        QueryBuilder<TypeRecordActionCorrectives, Object> typeRecordActionCorrectivesQb = TypeRecordActionCorrectiveDAO.getInstance().getQueryBuilder();
        typeRecordActionCorrectivesQb.selectColumns("action_corrective_id");
        Where<TypeRecordActionCorrectives, Object> whereTRAC = typeRecordActionCorrectivesQb.where();
        whereTRAC.eq("type_record_id", mTypeRecordArg).and().
                eq("conformity_level", mConformityLevelArg).and()
                .eq("active", true);

        QueryBuilder<ActionCorrective, Object> toQb = getDao().queryBuilder();
        // The outer filter keeps actions whose id appears in that subquery and which are
        // themselves active; and(2) joins those last two clauses.
        Where<ActionCorrective, Object> where = toQb.where();
        where.in("id", typeRecordActionCorrectivesQb);
        where.eq("active", true);
        where.and(2);

        toQb.orderBy("label", true);

        return toQb.prepare();
    }


    @SuppressWarnings("unchecked")
    private PreparedQuery<ActionCorrective> makeActionsOfNCInterneQuery() throws SQLException {
        // The subquery selects the action ids that are linked to one non-conformity.
        QueryBuilder<NCInterneActionCorrectives, Object> ncInterneActionCorrectivesQb = NCInterneActionCorrectiveDAO.getInstance().getQueryBuilder();
        ncInterneActionCorrectivesQb.selectColumns("action_corrective_id");
        // Only argument index 0 can reach this placeholder once the method returns.
        SelectArg ncInterneSelectArg = new SelectArg();
        Where<NCInterneActionCorrectives, Object> whereNCIAC = ncInterneActionCorrectivesQb.where();
        whereNCIAC.eq("nc_interne_id", ncInterneSelectArg);

        // Unlike the record-type lookup, this query applies no active filter, on either the link
        // or the action.
        QueryBuilder<ActionCorrective, Object> toQb = getDao().queryBuilder();
        Where<ActionCorrective, Object> where = toQb.where();
        where.in("id", ncInterneActionCorrectivesQb);
        toQb.orderBy("label", true);

        return toQb.prepare();
    }



    @SuppressWarnings("unchecked")
    @Override
    public List<ActionCorrective> findPurgeable() throws DatabaseException {

        try {
            // An action is purgeable only if it is inactive and its id is missing from both link
            // tables; and(3) joins the two notIn clauses and the active clause.
            QueryBuilder<ActionCorrective, Object> builder = getDao().queryBuilder();

            Where<ActionCorrective, Object> where = builder.where();

            where.notIn("id",
                    TypeRecordActionCorrectiveDAO.getInstance().getQueryBuilder().selectColumns("action_corrective_id"));
            where.notIn("id",
                    NCInterneActionCorrectiveDAO.getInstance().getQueryBuilder().selectColumns("action_corrective_id"));

            where.eq("active", false);
            where.and(3);

            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,
                    "Error during search purgeable feedstocks", sqle);
        }
    }

    @Override
    protected Object getPurgeableId(ActionCorrective purgeable) {
        return purgeable.getId();
    }

    @Override
    protected String getOrberByFieldName() {
        return "label";
    }

    /**
     * Ordering and labelling both use the label column.
     */
    @Override
    protected String getLabelFieldName() {
        return "label";
    }

}
