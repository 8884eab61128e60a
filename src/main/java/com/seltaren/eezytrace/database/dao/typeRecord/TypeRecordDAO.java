package com.seltaren.eezytrace.database.dao.typeRecord;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoEventDAO;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.element.ElementList;
import com.seltaren.eezytrace.models.todo.Todo;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.models.typeRecord.TypeRecordProfile;
import com.seltaren.eezytrace.models.typeRecord.TypeRecordSections;
import com.seltaren.eezytrace.models.zone.Zone;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class TypeRecordDAO extends BaseAuditedDao<TypeRecord>{

    /**
     * Lazily created shared instance that getInstance hands back to every caller.
     */
    private static TypeRecordDAO mDao = null;


    private TypeRecordDAO(){
    }

    /**
     * The first call creates the instance and turns on its object cache. Later calls return that
     * same instance without repeating the setup.
     */
    public static TypeRecordDAO getInstance(){
        if(mDao == null){
            mDao = new TypeRecordDAO();
            try{
                // With ORMLite's object cache on, queries that return the same row id give back
                // the same TypeRecord object instead of a fresh copy.
                mDao.getDao().setObjectCache(true);
            } catch (SQLException e) {
                // If enabling the cache fails, the error is only printed and the instance is still
                // returned, just without caching.
                e.printStackTrace();
            }
        }
        return mDao;
    }

    /**
     * The parameters come in as (processus, profile), but they are passed on in the callee's order
     * (profile, processus). The query is always filtered on active = true.
     */
    public List<TypeRecord> findByProfileAndProcessus(Long processus, Long profile, Section section) throws DatabaseException {
        try{
            QueryBuilder<TypeRecord, Object> qBuilder = getQueryBuilderByProfileAndProcessus(profile,processus,section,true);
            return qBuilder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,"Error during to search TypeRecord builder by Profile.",sqle);
        }
    }

    public QueryBuilder<TypeRecord, Object> getQueryBuilderByProfile(Long profile, Section section)throws DatabaseException{
        return getQueryBuilderByProfileAndProcessus(profile,(Long)null,section,true);
    }

    /**
     * Same query as getQueryBuilderByProfile, except the profile join keeps links to every profile
     * other than the given one, with no processus filter.
     */
    public QueryBuilder<TypeRecord, Object> getQueryBuilderByOtherProfile(Long profile, Section section)throws DatabaseException{
        return getQueryBuilderByProfileAndProcessus(profile,false,null,section,true);
    }

    public QueryBuilder<TypeRecord, Object> getQueryBuilderByProfileAndProcessus(Long profile, Long processus,Section section, Boolean active) throws DatabaseException {
        return getQueryBuilderByProfileAndProcessus(profile,true,processus,section,active);
    }

    // onlyProfile: join on the given profile when true, on every other profile when false
    private QueryBuilder<TypeRecord, Object> getQueryBuilderByProfileAndProcessus(Long profile, boolean onlyProfile, Long processus,Section section, Boolean active) throws DatabaseException {
        // A null active and a null processus each drop their clause, and a null profile or section
        // drops its join. For example, active=true, processus=5, profile=null and section=null
        // give only "active = true AND processus_id = 5" on table tr.
        try{
            QueryBuilder<TypeRecord, Object> trQb = getQueryBuilder();
            Where<TypeRecord, Object> where = null;
            // The type-record Where is created only when at least one clause will be put on it, so
            // where stays null only when nothing will be added to it.
            if(active != null || processus != null){
                where = trQb.where();
            }
            // Counts the clauses pushed onto the type-record Where, so that and(nbAnd) further
            // down combines exactly that many.
            int nbAnd = 0;
            if(active != null){
                where.eq("active",active);
                nbAnd++;
            }

            // Profile conditions sit on the joined TypeRecordProfile builder, not on the
            // type-record Where. That is why they do not add to nbAnd.
            if(profile != null){
                QueryBuilder<TypeRecordProfile,Object> tRecProfileQb = TypeRecordProfileDAO.getInstance().getQueryBuilder();
                Where<TypeRecordProfile,Object> whereProfile = tRecProfileQb.where();
                if(onlyProfile){
                    whereProfile.eq("profile_id",profile);
                }else{
                    whereProfile.ne("profile_id", profile);
                }
                whereProfile.eq("active",true);
                // Combines the two profile clauses just pushed (the profile_id test and
                // active=true) into one AND.
                whereProfile.and(2);
                trQb.join(tRecProfileQb);
            }
            if(processus != null){
                where.eq("processus_id", processus);
                nbAnd++;
            }
            // The section filter is a join to active TypeRecordSections rows whose section_id
            // matches. Like the profile join, it does not add to nbAnd.
            if(section != null){
                QueryBuilder<TypeRecordSections,Object> tRecSectionQb = TypeRecordSectionDAO.getInstance().getQueryBuilder();
                tRecSectionQb.where().eq("section_id",section).and().eq("active",true);
                trQb.join(tRecSectionQb);
            }
            // With a single clause nothing needs combining. With two (active and processus),
            // and(2) joins them.
            if(nbAnd >1){
                where.and(nbAnd);
            }
            // distinct drops the repeated type records that the profile and section joins can
            // produce, and the rows come back by position, ascending.
            trQb.distinct();
            trQb.orderBy("position", true);
            return trQb;
         } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,"Error during to search TypeRecord builder by Profile.",sqle);
        }

    }

    @Override
    public List<TypeRecord> findPurgeable() throws DatabaseException {
        try{
            QueryBuilder<TypeRecord, Object> builder = this.getQueryBuilder();
            Where<TypeRecord, Object> where = builder.where();
            // This clause must stay first. and(3) then takes the three notIn clauses, and and(2)
            // joins their result with this active=false clause.
            addActiveCondition(where,false);
            where.notIn("id", RecordDAO.getInstance().getQueryBuilder().selectColumns("typeRecord_id"));
            where.notIn("id",TodoEventDAO.getInstance().getQueryBuilder().selectColumns("type_record_id"));
            where.notIn("id",TodoDAO.getInstance().getQueryBuilder().selectColumns("type_record_id"));
            where.and(3);
            where.and(2);
            return builder.query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,"Error during search purgeable type records",sqle);
        }
    }

    @Override
    protected Object getPurgeableId(TypeRecord purgeable) {
        // The entity's own id is what identifies a purgeable type record.
        return purgeable.getId();
    }

    @Override
    protected String getOrberByFieldName() {
        return null;
    }

    @Override
    protected String getLabelFieldName() {
        return null;
    }

    @Override
    public QueryBuilder<TypeRecord, Object> getQueryBuilder(){
        // All builders in this DAO start here, so the type-record table always appears under the
        // alias tr in the SQL they generate.
        return getDao().queryBuilder().setAlias("tr");
    }

    public QueryBuilder<TypeRecord, Object> getActiveQueryBuilder() throws DatabaseException {
        try{
            QueryBuilder<TypeRecord, Object> builder = this.getQueryBuilder();
            Where<TypeRecord, Object> where = builder.where();
            // Leaves only the active clause on the Where, so callers that add more clauses must
            // combine them with and themselves.
            addActiveCondition(where,true);
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,"Error during to search TypeRecord active builder.",sqle);
        }
    }

    public QueryBuilder<TypeRecord, Object> getQueryBuilderByTodoTypeRecordElementList(Todo todo)throws DatabaseException {
        try{
            QueryBuilder<TypeRecord, Object> builder = this.getQueryBuilder();
            Where<TypeRecord, Object> where = builder.where();
            addActiveCondition(where,true);
            where.eq("id",todo.getTypeRecord().getId());
            where.and(2);
            builder.join(TypeRecordProfileDAO.getInstance().getQueryBuilderByTodoProfile(todo));
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,"Error during search getQueryBuilderByTypeRecordWithoutElementList.",sqle);
        }
    }

    /**
     * Package-private, so code in this package can nest it;
     * TypeRecordSectionDAO.findByElementAndTodo joins it into its own query.
     */
    QueryBuilder<TypeRecord, Object> getQueryBuilderByTodoElementAndTodo(Todo todo)throws DatabaseException {
        try{
            QueryBuilder<TypeRecord, Object> builder = this.getQueryBuilder();
            Where<TypeRecord, Object> where = builder.where();
            addActiveCondition(where,true);
            ElementList elementList = null;
            if(todo.getElement() != null){
                elementList = todo.getElement().getElementList();
            }
            builder.join("id", "typeRecord_id", TypeControlDAO.getInstance().getQueryBuilderMainElementList(todo.getTypeRecord(),elementList));
            builder.join(TypeRecordProfileDAO.getInstance().getQueryBuilderByTodoProfile(todo));
            return builder;
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,"Error during search TypeRecord by ElementList and todo.",sqle);
        }
    }


    public List<TypeRecord> findByTodoElementAndTodo(Todo todo)throws DatabaseException {
        try{
            QueryBuilder<TypeRecord, Object> builder = this.getQueryBuilderByTodoElementAndTodo(todo);
            // distinct removes the repeats that the two joins can produce for one type record.
            return builder.distinct().query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,"Error during search TypeRecord by ElementList and todo.",sqle);
        }
    }

    public List<TypeRecord> findByZoneAndTodo(Todo todo, boolean isSiteWithSection)throws DatabaseException {
        try{
            QueryBuilder<TypeRecord, Object> builder = this.getQueryBuilder();
            Where<TypeRecord, Object> where = builder.where();
            addActiveCondition(where,true);

            builder.join("id", "typeRecord_id", TypeControlDAO.getInstance().getQueryBuilderMainElementListZone(todo.getZone().getType()));
            builder.join(TypeRecordProfileDAO.getInstance().getQueryBuilderByTodoProfile(todo));
            // The section join is added only when isSiteWithSection is true and the zone has a
            // section. Otherwise section links do not restrict the result.
            if(isSiteWithSection && todo.getZone().getSection() != null){
                builder.join(TypeRecordSectionDAO.getInstance().getQueryBuilderBySection(todo.getZone().getSection()));
            }
            return builder.distinct().query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,"Error during search TypeRecord by zone and todo.",sqle);
        }
    }


    /**
     * Like findByZoneAndTodo, but filtered through both surface type-control builders and with the
     * section taken from surfaceZone.
     */
    public List<TypeRecord> findBySurfaceAndTodo(Todo todo, boolean isSiteWithSection, Zone surfaceZone)  throws DatabaseException {
        try{
            QueryBuilder<TypeRecord, Object> builder = this.getQueryBuilder();
            Where<TypeRecord, Object> where = builder.where();
            addActiveCondition(where,true);

            builder.join("id", "typeRecord_id", TypeControlDAO.getInstance().getQueryBuilderByFormatListSurface());
            builder.join("id", "typeRecord_id", TypeControlDAO.getInstance().getQueryBuilderByFormatListSurfaceWithJoinElement());
            builder.join(TypeRecordProfileDAO.getInstance().getQueryBuilderByTodoProfile(todo));
            // surfaceZone is read only when isSiteWithSection is true, because && stops at the
            // first false operand.
            if(isSiteWithSection && surfaceZone.getSection() != null){
                builder.join(TypeRecordSectionDAO.getInstance().getQueryBuilderBySection(surfaceZone.getSection()));
            }
            return builder.distinct().query();
        } catch (SQLException sqle) {
            throw new DatabaseException(CodeException.DATABASE_SEARCH,"Error during search TypeRecord by surface and todo.",sqle);
        }
    }
}
