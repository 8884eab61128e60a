/*
 * Lazily builds one shared SiteType DAO and turns on its ORMLite object cache when it is created.
 */
package com.seltaren.eezytrace.database.dao.core;

import com.seltaren.eezytrace.database.dao.BaseDao;
import com.seltaren.eezytrace.models.core.SiteType;

import java.sql.SQLException;

public class SiteTypeDAO extends BaseDao<SiteType>
{
  private static SiteTypeDAO mDao;

  private SiteTypeDAO()
  {
    // NOP
  }

  public static SiteTypeDAO getInstance()
  {
    if (mDao == null)
    {
      mDao = new SiteTypeDAO();
      try
      {
        // Runs only on first creation; if it throws, the instance stays stored and is returned
        // without the cache.
        mDao.getDao().setObjectCache(true);
      } catch (SQLException e)
      {
        e.printStackTrace();
      }
    }
    return mDao;
  }
}
