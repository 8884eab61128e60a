/*
 * Provides one lazily created DAO for User rows, ordered and labelled by lastName. findPurgeable
 * combines the base active condition (flag false) with a subquery on RecordDAO, so users still
 * referenced by a record's visa column are left out. findBySection reuses UserSectionDAO's
 * section-link query as a subquery and returns the section's users sorted by last name, then first
 * name, ignoring case.
 */
package com.seltaren.eezytrace.database.dao.core;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.User;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class UserDAO extends BaseAuditedDao<User>
{
  private static UserDAO mDao;

  private UserDAO()
  {
    //Private constructor to force use of getInstance to create Singleton instance
  }

  /**
   * Returns the Singleton instance of this class.
   * 
   * @return the Singleton instance.
   */
  public static UserDAO getInstance()
  {
    if (mDao == null)
    {
      mDao = new UserDAO();
    }
    return mDao;
  }

  @Override
  public User findById(Object id) throws DatabaseException
  {
    return super.findById(id);
  }

  @Override
  public List<User> findPurgeable() throws DatabaseException
  {
    try
    {
      QueryBuilder<User, Object> builder = getQueryBuilder();
      Where<User, Object> where = builder.where();

      // Adds the active-flag clause first; the following notIn adds a second clause, and and(2)
      // joins exactly those two, so any extra clause must raise that count.
      addActiveCondition(where, false);

      where.notIn("id", RecordDAO.getInstance().getQueryBuilder().selectColumns("visa"));
      where.and(2);
      return builder.query();
    } catch (SQLException sqle)
    {
      throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search purgeable users", sqle);
    }
  }

  @Override
  protected Object getPurgeableId(User purgeable)
  {
    return purgeable.getId();
  }

  @Override
  protected String getOrberByFieldName()
  {
    return "lastName";
  }

  @Override
  protected String getLabelFieldName()
  {
    return "lastName";
  }

  public List<User> findBySection(Section section) throws DatabaseException
  {
    try
    {
      QueryBuilder<User, Object> builder = getQueryBuilder();
      Where<User, Object> where = builder.where();
      // Passing true here keeps only rows passing the active condition; the in(...) subquery on
      // user_id and and(2) then require membership in the given section.
      addActiveCondition(where, true);

      where.in("id", UserSectionDAO.getInstance().getUsersPerSectionQueryBuilder(section).selectColumns("user_id"));
      where.and(2);
      // Sorts with the NOCASE collation, so for example "adam" comes before "Baker"; the same
      // StringBuilder is cleared and refilled to build the firstName tie-breaker.
      StringBuilder column = new StringBuilder("lastName");
      column.append(" COLLATE NOCASE");
      builder.orderByRaw(column.toString());
      column = column.replace(0, column.length(), "firstName");
      column.append(" COLLATE NOCASE");
      builder.orderByRaw(column.toString());
      return builder.query();
    } catch (SQLException sqle)
    {
      throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search purgeable users", sqle);
    }
  }
}
