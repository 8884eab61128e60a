/*
 * Singleton data access for Residual rows that gives the audited component base class its column
 * names (editedDate, code_client, barcode, and label for both ordering and label) and flags
 * residuals as filterable and linked to sections. findPurgeable selects residuals that pass the
 * base active condition called with false and whose id appears in no record's residual_id column.
 * addSectionCondition narrows a caller's where to residual ids that have an active link row for
 * the given section. It gets those ids from ResidualSectionDAO as a subquery.
 */
package com.seltaren.eezytrace.database.dao.residual;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDataComponentDao;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.residual.Residual;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO to manage {@link Residual} object.
 */
public class ResidualDAO extends BaseAuditedDataComponentDao<Residual>
{
   /**
    * Created on the first getInstance call and returned by every later one.
    */
   private static ResidualDAO mDao;

   private ResidualDAO()
   {
      super();
   }

   public static ResidualDAO getInstance()
   {
      if( mDao == null )
      {
         mDao = new ResidualDAO();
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
   public List<Residual> findPurgeable() throws DatabaseException
   {
      try
      {
         QueryBuilder<Residual, Object> pqb = getQueryBuilder();
         Where<Residual, Object> where = pqb.where();
         // The active clause and the notIn clause below are two separate entries on the where, and
         // and(2) then merges exactly those two into one AND.
         addActiveCondition( where, false );
         where.notIn( "id",
                      RecordDAO.getInstance().getQueryBuilder().selectColumns( "residual_id" ) );
         where.and( 2 );
         return pqb.query();
      }
      catch( SQLException sqle )
      {
         throw new DatabaseException( CodeException.DATABASE_SEARCH,
                                      "Error during search purgeable residuals",
                                      sqle );
      }
   }

   @Override
   protected Object getPurgeableId( Residual purgeable )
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
   protected int addSectionCondition( Where<Residual, Object> where, Section section )
      throws SQLException, DatabaseException
   {
      where.in( "id",
                ResidualSectionDAO.getInstance().findBySectionQueryBuilder( section )
                   .selectColumns( "residual_id" ) );
      // Reports that one clause was pushed onto the where, so the caller can count it when it
      // joins its clauses with and(n).
      return 1;
   }
}
