/*
 * Gives the single shared, object-cached data-access object for TypeControl records and builds the
 * ORMLite queries that other DAOs and callers combine. Methods return either result lists or
 * unexecuted builders. The builders nest or join queries from ControlElementListDAO,
 * ElementListDAO and ControlDAO, so a caller can add conditions or use them as subqueries and
 * joins. Each clause is pushed onto one Where and then merged with and(n), where n must equal the
 * clauses pushed; the code counts addActiveCondition as one of them.
 */
package com.seltaren.eezytrace.database.dao.typeRecord;

import com.seltaren.eezytrace.common.enums.EnumControlElementList;
import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.database.dao.ctrlElement.ControlElementListDAO;
import com.seltaren.eezytrace.database.dao.element.ElementListDAO;
import com.seltaren.eezytrace.database.dao.record.ControlDAO;
import com.seltaren.eezytrace.models.common.TypeZone;
import com.seltaren.eezytrace.models.element.ElementList;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class TypeControlDAO extends BaseAuditedDao<TypeControl> {
    private static TypeControlDAO mDao;

    private TypeControlDAO(){

    }

    /**
     * On the first call, creates the instance and turns on ORMLite's object cache for its DAO, so
     * repeated reads of one id can return the same object. If enabling the cache fails, the stack
     * trace is printed and the instance is still returned without a cache.
     */
    public static TypeControlDAO getInstance(){
        if(mDao == null){
            mDao = new TypeControlDAO();

            try {
                mDao.getDao().setObjectCache(true);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return  mDao;
    }

    /**
     * Returns the active type controls of typeRecord ordered by position. A null phase means any
     * phase; otherwise only that phase is returned.
     */
    public List<TypeControl> findByTypeRecord(TypeRecord typeRecord, final EnumPhaseTypeControl phase) throws DatabaseException {
        List<TypeControl> typeControls;
        try {
            QueryBuilder<TypeControl, Object> builder = getQueryBuilder();
            Where<TypeControl, Object> where = builder.where();
            where.eq("typeRecord_id", typeRecord.getId());
            addActiveCondition(where, true);

            // Two clauses so far: typeRecord_id and the active condition. A phase raises the count
            // to 3; without one it stays 2.
            int nbAnd = 2;

            if(phase != null){
                where.eq("phase", phase);
                nbAnd++;
            }

            where.and(nbAnd);
            builder.orderBy("position", true);

            typeControls = builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search TypeControls", sqle);
        }

        return typeControls;
    }

    /**
     * Builds, without running, a query for active type controls of typeRecord whose control
     * element list has the given code and whose format is one of formats.
     */
    public QueryBuilder<TypeControl, Object> getQueryBuilderByTypeRecordAndControlElementList(TypeRecord typeRecord, EnumControlElementList enumControlElementList, EnumFormat... formats)  throws DatabaseException {
        QueryBuilder<TypeControl, Object> builder;
        try {
            builder = getQueryBuilder();

            Where<TypeControl, Object> where = builder.where();
            where.eq("typeRecord_id", typeRecord.getId());

            // Subquery selecting the distinct ids of control element lists carrying the code, used
            // with in so that any matching list id qualifies.
            QueryBuilder<?, ?> subQuery = ControlElementListDAO.getInstance().getQueryBuilderByCode(enumControlElementList).distinct().selectColumns("id");
            where.in("ctrl_element_list_id", subQuery);

            // After the active condition, the formats varargs array is cast to Object[] so its
            // elements become the in list. Then and(4) merges the typeRecord, element list, active
            // and format clauses.
            addActiveCondition(where, true);

            where.in("format", (Object[])formats);

            where.and(4);
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search TypeControls", sqle);
        }


        return builder;
    }

    /**
     * Purgeable type controls are the inactive ones that no Control row points to through
     * typeCtrl_id, so purging them leaves no control without its type.
     */
    @Override
    public List<TypeControl> findPurgeable() throws DatabaseException {
        List<TypeControl> typeControls;

        try{
            QueryBuilder<TypeControl, Object> builder = getQueryBuilder();
            Where<TypeControl, Object> where = builder.where();

            addActiveCondition(where, false);

            // Subquery of every typeCtrl_id used by controls; notIn then keeps only ids absent
            // from it.
            QueryBuilder<?, ?> subBuilder = ControlDAO.getInstance().getQueryBuilder().selectColumns("typeCtrl_id");

            where.notIn("id", subBuilder);

            where.and(2);

            typeControls = builder.query();

        }catch (SQLException sqle){
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search purgeable type controls", sqle);
        }

        return typeControls;
    }

    /**
     * The record's id is the key used for purging.
     */
    @Override
    protected Object getPurgeableId(TypeControl purgeable) {
        return purgeable.getId();
    }

    /**
     * No ordering or label column is named for this type.
     */
    @Override
    protected String getOrberByFieldName() {
        return null;
    }

    @Override
    protected String getLabelFieldName() {
        return null;
    }

    /**
     * Builds a query of active type controls joined on element_list_id to the element lists that
     * ElementListDAO returns by surface.
     */
    public QueryBuilder<TypeControl, Object> getQueryBuilderByFormatListSurfaceWithJoinElement() throws DatabaseException {
        QueryBuilder<TypeControl, Object> builder;

        String alias = "tc1";

        try {
            // The alias tc1 differs from the tc2 used by getQueryBuilderByFormatListSurface, so
            // the two builders give the same table different names.
            builder = getQueryBuilder().setAlias(alias);
            Where<TypeControl, Object> where = builder.where();

            addActiveCondition(where, true);

            builder.join("element_list_id", "id", ElementListDAO.getInstance().getQueryBuilderBySurface());
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search TypeControls by format LIST_SURFACE.", sqle);
        }

        return builder;
    }

    /**
     * Builds a query of active type controls with format LIST_SURFACE, aliased tc2, and merges its
     * two clauses with and(2).
     */
    public QueryBuilder<TypeControl, Object> getQueryBuilderByFormatListSurface() throws DatabaseException {
        QueryBuilder<TypeControl, Object> builder;

        String alias = "tc2";

        try {
            builder = getQueryBuilder().setAlias(alias);
            Where<TypeControl, Object> where = builder.where();

            addActiveCondition(where, true);
            where.eq("format", EnumFormat.LIST_SURFACE);

            where.and(2);
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search TypeControls by format LIST_SURFACE.", sqle);
        }

        return builder;
    }

    /**
     * Builds a query of active main type controls of phase PRE_RECORD, narrowed by typeRecord and
     * elementList when they are given.
     */
    public QueryBuilder<TypeControl, Object> getQueryBuilderMainElementList(TypeRecord typeRecord, ElementList elementList) throws DatabaseException {
        QueryBuilder<TypeControl, Object> builder;

        try {
            builder = getQueryBuilder();
            Where<TypeControl, Object> where = builder.where();

            addActiveCondition(where, true);

            where.eq("main", true);
            where.eq("phase", EnumPhaseTypeControl.PRE_RECORD);

            // Three clauses so far: active, main and phase. Each non-null argument adds one, so
            // with both arguments and(5) is used.
            int nbAnd = 3;

            if(typeRecord != null){
                where.eq("typeRecord_id", typeRecord.getId());
                nbAnd++;
            }

            if(elementList != null){
                where.eq("element_list_id", elementList.getId());
                nbAnd++;
            }else{
                // With no element list given, rows are limited by joining to the element lists
                // from ElementListDAO's getQueryBuilderByElementList instead of by an id.
                builder.join("element_list_id", "id", ElementListDAO.getInstance().getQueryBuilderByElementList());
            }

            where.and(nbAnd);

        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search TypeControls by format LIST_SURFACE.", sqle);
        }

        return builder;
    }

    /**
     * Applies the same active, main and PRE_RECORD filter as getQueryBuilderMainElementList. A
     * non-null typeZone also joins to the element lists of that zone code; null leaves the query
     * unjoined.
     */
    public QueryBuilder<TypeControl, Object> getQueryBuilderMainElementListZone(TypeZone typeZone) throws DatabaseException {
        QueryBuilder<TypeControl, Object> builder;

        try {
            builder = getQueryBuilder();
            Where<TypeControl, Object> where = builder.where();

            addActiveCondition(where, true);

            where.eq("main", true);
            where.eq("phase", EnumPhaseTypeControl.PRE_RECORD);

            where.and(3);

            if(typeZone != null){
                builder.join("element_list_id", "id", ElementListDAO.getInstance().getQueryBuilderByTypeZoneCode(typeZone));
            }

        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search TypeControls by format LIST_SURFACE.", sqle);
        }

        return builder;
    }

}
