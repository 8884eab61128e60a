/*
 * Reads roles through a lazily created single instance. Its one query joins roles with
 * employee-role links taken from EmployeeRoleDAO. This yields the active roles assigned to a given
 * employee.
 */
package com.seltaren.eezyandroidlib.database.dao;

import com.seltaren.eezyandroidlib.bean.EmployeeRole;
import com.seltaren.eezyandroidlib.bean.Role;
import com.seltaren.eezyandroidlib.exception.DatabaseException;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class RoleDAO extends BaseActivatedDao<Role> {

	private static RoleDAO mDao;
	
	private RoleDAO() {
	}
	
	public static RoleDAO getInstance() {
		if (mDao == null) {
			mDao = new RoleDAO();
		}
		return mDao;
	}
	
	/**
	 * Starts from active roles and joins EmployeeRoleDAO's builder, whose conditions are the
	 * employee id and an active link. Both sets of conditions then apply to the result. The
	 * builder is returned unexecuted for the caller to run or extend.
	 */
	public QueryBuilder<Role, Object> findByEmployeeQueryBuilder(Integer employeeID)throws DatabaseException {
		try {
			QueryBuilder<Role, Object> builder = getDao().queryBuilder();
			
			builder.where().eq("active", true);
			
			QueryBuilder<EmployeeRole, Object> employeeRoleQueryBuilder = EmployeeRoleDAO.getInstance().findByEmployeeQueryBuilder(employeeID);
			
			builder.join(employeeRoleQueryBuilder);
			
			return builder;
		} catch (SQLException sqle) {
            throw new DatabaseException(24, "Error during search role of user", sqle);
        }
	}

	@Override
	public List<Role> findPurgeable() throws DatabaseException {
		return null;
	}

	@Override
	protected String getOrberByFieldName() {
		return "name";
	}

	@Override
	protected Object getPurgeableId(Role purgeable) {
		return null;
	}
	
	
}
