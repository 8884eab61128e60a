package com.seltaren.eezytrace.database.dao.todo;

import com.seltaren.eezytrace.common.enums.todo.EnumCodeTypeTodo;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.database.dao.common.FrequenceDAO;
import com.seltaren.eezytrace.database.dao.element.ElementDAO;
import com.seltaren.eezytrace.database.dao.meals.MealsDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.database.dao.zone.SurfaceDAO;
import com.seltaren.eezytrace.database.dao.zone.ZoneDAO;
import com.seltaren.eezytrace.models.common.Frequence;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.element.ElementList;
import com.seltaren.eezytrace.models.todo.Todo;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO to manage {@link Todo} object.
 */
public class TodoDAO extends BaseAuditedDao<Todo>
{

   private static TodoDAO sDao;

   public static TodoDAO getInstance()
   {
      if( sDao == null )
      {
         sDao = new TodoDAO();
      }
      return sDao;
   }
   
   @Override
   public List<Todo> findPurgeable() throws DatabaseException
   {
      return null;
   }

   @Override
   protected Object getPurgeableId( Todo purgeable )
   {
      return purgeable.getId();
   }

   @Override
   protected String getOrberByFieldName()
   {
      return null;
   }

   @Override
   protected String getLabelFieldName()
   {
      return null;
   }

   private TodoDAO()
   {
      super();
   }

   public List<Todo> findWithoutTodoStatus( EnumCodeTypeTodo enumCodeTypeTodo )
      throws DatabaseException
   {
      try
      {
         // The builder arrives with its active and code_type clauses and its frequence and
         // type-specific joins already set.
         QueryBuilder<Todo, Object> qb = getActiveAndChildActiveQueryBuilder( enumCodeTypeTodo );
         qb.leftJoin( TodoStatusDAO.getInstance().getWithoutTodoQueryBuilder() );
         return qb.query();
      }
      catch( SQLException sqle )
      {
         throw new DatabaseException( CodeException.DATABASE_SEARCH,
                                      "Error during search alertParam without alertStatus",
                                      sqle );
      }
   }

   public QueryBuilder<Todo, Object> getQueryBuilderTypeSurfaceByFrequence(
      Frequence frequence ) throws DatabaseException
   {
      QueryBuilder<Todo, Object> qb = null;
      try
      {
         qb = getQueryBuilder();
         Where<Todo, Object> where = qb.where();
         addActiveCondition( where, true );
         // the active condition already counts as one
         int nbCond = 1;
         where.eq( "code_type",
                   EnumCodeTypeTodo.TODO_SURFACE );
         nbCond++;
         if( frequence != null )
         {
            where.eq( "frequence_id", frequence.getId() );
            nbCond++;
         }
         // nbCond is 2 without a frequence (active, code_type) and 3 with one (plus frequence_id),
         // so and(nbCond) always merges every clause added above.
         if( nbCond > 1 )
         {
            where.and( nbCond );
         }
         // Returned unexecuted, so callers can add joins or run it themselves.
         return qb;
      }
      catch( SQLException sqle )
      {
         throw new DatabaseException( CodeException.DATABASE_SEARCH,
                                      "Error during search alertParam without alertStatus",
                                      sqle );
      }
   }

   public QueryBuilder<Todo, Object> getActiveAndChildActiveQueryBuilder(
      EnumCodeTypeTodo enumCodeTypeTodo ) throws DatabaseException
   {
      try
      {
         QueryBuilder<Todo, Object> qb = getQueryBuilder();
         Where<Todo, Object> where = qb.where();
         addActiveCondition( where, true );
         where.eq( "code_type",
                   enumCodeTypeTodo );
         where.and( 2 );
         qb.join( FrequenceDAO.getInstance().getQueryBuilderActiveAndKnownByTablet() );
         switch( enumCodeTypeTodo )
         {
            case TODO_TYPE_RECORD:
               qb.join( TypeRecordDAO.getInstance().getActiveQueryBuilder() );
               break;
            case TODO_ELEMENT:
               qb.join( ElementDAO.getInstance().getActiveQueryBuilder() );
               break;
            case TODO_ZONE:
               qb.join( ZoneDAO.getInstance().getActiveQueryBuilder() );
               break;
            case TODO_SURFACE:
               qb.join( SurfaceDAO.getInstance().getActiveQueryBuilder() );
               break;
            case TODO_MEALS:
               qb.join( MealsDAO.getInstance().getActiveQueryBuilder() );
               break;
            default:
               // This DatabaseException is not an SQLException, so it leaves the method directly
               // rather than through the catch below.
               throw new DatabaseException( CodeException.DATABASE_SEARCH,
                                            "Error during search todo : todo_type is not managed" );
         }
         return qb;
      }
      catch( SQLException sqle )
      {
         throw new DatabaseException( CodeException.DATABASE_SEARCH,
                                      "Error during create QueryBuilder Todo : active and child active "
                                      + "(with optional onlyIsUpdated).",
                                      sqle );
      }
   }

   public List<Todo> findTodoElementActiveByElementListLinkToTypeRecordAndSection( ElementList ell, Section section )
         throws DatabaseException
   {
      try
      {
         QueryBuilder<Todo, Object> qb = getQueryBuilder();
         Where<Todo, Object> where = qb.where();
         addActiveCondition( where, true );
         where.eq( "code_type",
                   EnumCodeTypeTodo.TODO_ELEMENT );
         where.and( 2 );
         // The join merges the element list and section conditions from ElementDAO's builder into
         // this query.
         qb.join( ElementDAO.getInstance().getQueryBuilderByElementListAndSection( ell, section ) );
         return qb.query();
      }
      catch( SQLException sqle )
      {
         throw new DatabaseException( CodeException.DATABASE_SEARCH,
                                      "Error during search Todo type 'TODO_ELEMENT' active and by elementList link to TypeRecord and by section (elementSection).",
                                      sqle );
      }
   }

}
