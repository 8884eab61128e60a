/*
 * Singleton data access for Thing rows that gives the audited component base class its column
 * names and flags things as filterable and linked to sections. findByIdOnServer maps a server-side
 * id to the local row. findPurgeable lists things whose active column is false and whose id
 * appears in no record's thing_id column. addSectionCondition restricts a caller's where to thing
 * ids that have an active ThingSectionDAO link for the given section.
 */
package com.seltaren.eezytrace.database.dao.thing;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDataComponentDao;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.thing.Thing;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO to manage {@link Thing} object.
 */
public class ThingDAO extends BaseAuditedDataComponentDao<Thing>
{
   private static ThingDAO mDao;

   private ThingDAO()
   {
      super();
   }

   public static ThingDAO getInstance()
   {
      if( mDao == null )
      {
         mDao = new ThingDAO();
      }
      return mDao;
   }

   @Override
   protected String getEditedDateFieldName()
   {
      return "editedDate";
   }

   @Override
   protected boolean isLinkedSection()
   {
      return true;
   }

   @Override
   protected boolean isFilterable()
   {
      return true;
   }

   @Override
   protected String getCodeClientFieldName()
   {
      return "code_client";
   }

   @Override
   protected String getBarcodeFieldName()
   {
      return "barcode";
   }

   @Override
   public Thing findByIdOnServer( long idThing ) throws DatabaseException
   {
      List<Thing> beans = null;
      try
      {
         // queryForEq returns, as a list, every row whose idOnServer equals the argument.
         beans = getDao().queryForEq( "idOnServer", idThing );
      }
      catch( SQLException sqle )
      {
         throw new DatabaseException( CodeException.DATABASE_STANDARD,
                                      "Error during search bean : " + Thing.class,
                                      sqle );
      }
      // Only the first match is returned when several rows share the server id, and null when none
      // does. beans is always set here, because any SQLException has already left the method.
      return beans.size() > 0 ? beans.get( 0 ) : null;
   }

   @Override
   public List<Thing> findPurgeable() throws DatabaseException
   {
      try
      {
         QueryBuilder<Thing, Object> pqb = getQueryBuilder();
         // The chained form builds notIn AND active = false directly, comparing the active column
         // to false instead of calling addActiveCondition.
         pqb.where()
            .notIn( "id",
                    RecordDAO.getInstance().getQueryBuilder().selectColumns( "thing_id" ) )
            .and().eq( "active", false );
         return pqb.query();
      }
      catch( SQLException e )
      {
         throw new DatabaseException( CodeException.DATABASE_SEARCH,
                                      "Error during search purgeable thing",
                                      e );
      }
   }

   @Override
   protected Object getPurgeableId( Thing purgeable )
   {
      return purgeable.getId();
   }

   @Override
   protected String getOrberByFieldName()
   {
      return "label";
   }

   @Override
   protected String getLabelFieldName()
   {
      return "label";
   }

   @Override
   protected int addSectionCondition( Where<Thing, Object> where, Section section )
      throws SQLException, DatabaseException
   {
      where.in( "id",
                ThingSectionDAO.getInstance().findBySectionQueryBuilder( section ).selectColumns(
                   "thing_id" ) );
      // One clause was added, and this count lets the caller include it in its and(n).
      return 1;
   }

}
