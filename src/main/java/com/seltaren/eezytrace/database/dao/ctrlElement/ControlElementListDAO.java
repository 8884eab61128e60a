package com.seltaren.eezytrace.database.dao.ctrlElement;

import com.seltaren.eezytrace.common.enums.EnumControlElementList;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.ctrlElement.ControlElementList;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class ControlElementListDAO extends BaseAuditedDao<ControlElementList>
{
  private static ControlElementListDAO mDao;

  private ControlElementListDAO()
  {
    //Private constructor to force use of getInstance to create Singleton instance
  }

  /**
   * Returns the Singleton instance of this class.
   * 
   * @return the Singleton instance.
   */
  public static ControlElementListDAO getInstance()
  {
    if (mDao == null)
    {
      mDao = new ControlElementListDAO();
    }
    return mDao;
  }

  /**
   * Pemet de retrouver une liste d'elementList par son code
   * 
   * @param enumControlElementList
   *          le code recherché
   * @return le QueryBuilder de la requete ayant pour résultat la liste
   * @throws DatabaseException
   */
  public QueryBuilder<ControlElementList, Object> getQueryBuilderByCode(EnumControlElementList enumControlElementList) throws DatabaseException
  {
    try
    {
      QueryBuilder<ControlElementList, Object> builder = getDao().queryBuilder();
      Where<ControlElementList, Object> where = builder.where();
      addActiveCondition(where, true);
      where.eq("code", enumControlElementList);
      where.and(2);

      return builder;
    } catch (SQLException sqle)
    {
      throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search TypeControls", sqle);
    }
  }

  @Override
  public List<ControlElementList> findAll() throws DatabaseException
  {
    return super.findAll();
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

  @Override
  public List<ControlElementList> findPurgeable() throws DatabaseException
  {
    return null;
  }

  @Override
  protected Object getPurgeableId(ControlElementList purgeable)
  {
    return null;
  }
}
