/*
 * Singleton data access for Supplier rows that gives the audited component base class its column
 * names (label for both ordering and label, code_client, barcode, editedDate) and marks suppliers
 * as filterable. Unlike the residual and thing DAOs, it overrides neither isLinkedSection nor
 * addSectionCondition. findPurgeable lists suppliers that pass the base active condition called
 * with false and whose id appears in no record's supplier_id column.
 */
package com.seltaren.eezytrace.database.dao.supplier;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDataComponentDao;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.supplier.Supplier;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class SupplierDAO extends BaseAuditedDataComponentDao<Supplier>
{

   /**
    * Created lazily by getInstance and shared afterwards.
    */
   private static SupplierDAO mDao;

   public static SupplierDAO getInstance()
   {
      if( mDao == null )
      {
         mDao = new SupplierDAO();
      }
      return mDao;
   }

   private SupplierDAO()
   {
      super();
   }

   @Override
   public List<Supplier> findPurgeable() throws DatabaseException
   {
      try
      {
         QueryBuilder<Supplier, Object> qb = getDao().queryBuilder();
         Where<Supplier, Object> where = qb.where();
         addActiveCondition( where, false );
         where.notIn( "id",
                      RecordDAO.getInstance().getQueryBuilder().selectColumns(
                         "supplier_id" ) );
         where.and( 2 );
         return qb.query();
      }
      catch( SQLException sqle )
      {
         throw new DatabaseException( CodeException.DATABASE_SEARCH,
                                      "Error during search purgeable suppliers",
                                      sqle );
      }
   }

   @Override
   protected Object getPurgeableId( Supplier purgeable )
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
   protected boolean isFilterable()
   {
      return true;
   }

   @Override
   protected String getEditedDateFieldName()
   {
      return "editedDate";
   }
}
