package com.seltaren.eezytrace.database.dao.core;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.UserSection;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class UserSectionDAO extends BaseAuditedDao<UserSection>
{
  private static UserSectionDAO mDao;

  public static UserSectionDAO getInstance()
  {
    if (mDao == null)
    {
      mDao = new UserSectionDAO();
    }
    return mDao;
  }

  /**
   * Fournit une requete permettant de trouver les users lié à une section
   * 
   * @param section
   *          la section
   * @return le QueryBuilder de la requete ayant pour résultat la liste des liens user-section actifs de la section
   * @throws DatabaseException
   */
  public QueryBuilder<UserSection, Object> getUsersPerSectionQueryBuilder(Section section) throws DatabaseException
  {
    try
    {
      QueryBuilder<UserSection, Object> builder = getDao().queryBuilder();

      Where<UserSection, Object> where = builder.where();
      addActiveCondition(where, true);
      where.eq("section_id", section.getId());
      where.and(2);

      return builder;
    } catch (SQLException sqle)
    {
      throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search controlElements", sqle);
    }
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
  public List<UserSection> findPurgeable() throws DatabaseException
  {
    return null;
  }

  @Override
  protected Object getPurgeableId(UserSection purgeable)
  {
    return null;
  }
}
