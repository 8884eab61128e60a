/*
 * Resolves which permissions an employee holds by combining links granted directly with links
 * granted through roles. Both paths come from other DAOs as subquery builders. The direct path
 * uses EmployeePermissionDAO's active links. The role path uses RolePermissionDAO's rows for the
 * employee. Each is cut down to its permission_id column. findOfEmployee simply runs the combined
 * builder. findByCode looks permissions up by code instead.
 */
package com.seltaren.eezyandroidlib.database.dao;

import com.seltaren.eezyandroidlib.bean.EmployeePermission;
import com.seltaren.eezyandroidlib.bean.Permission;
import com.seltaren.eezyandroidlib.bean.RolePermission;
import com.seltaren.eezyandroidlib.exception.DatabaseException;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class PermissionDAO extends BaseActivatedDao<Permission> {

	private static PermissionDAO mDao;
	
	/**
	 * Protected rather than private, so subclasses can also create instances; getInstance still
	 * caches a single one.
	 */
	protected PermissionDAO() {
	}
	
	public static PermissionDAO getInstance() {
		if (mDao == null) {
			mDao = new PermissionDAO();
		}
		return mDao;
	}
	
	public List<Permission> findOfEmployee(Integer employeeID) throws DatabaseException {
		try {
			QueryBuilder<Permission, Object> builder = getPermissionsOfEmployeeQueryBuilder(employeeID);
			return builder.query();
		} catch (SQLException sqle) {
            throw new DatabaseException(24, "Error during search permissions of user", sqle);
        }
	}
	
	/**
	 * Where stack: id IN direct links, then id IN role links. or(2) merges them into one clause.
	 * Adding active and calling and(2) gives (direct OR role) AND active. A permission granted
	 * both ways appears once, since it is a single row of this table.
	 */
	public QueryBuilder<Permission, Object> getPermissionsOfEmployeeQueryBuilder(Integer employeeID) throws DatabaseException {
		try {
			QueryBuilder<Permission, Object> builder = getDao().queryBuilder();
			
			Where<Permission, Object> where = builder.where();
			 
			// Permissions granted directly to the employee or through one of its roles
			QueryBuilder<EmployeePermission, Object> employeePermissionQueryBuilder = EmployeePermissionDAO.getInstance().findByEmployeeQueryBuilder(employeeID);
			// The subquery must return one column for the in clause, hence only permission_id is
			// selected.
			employeePermissionQueryBuilder.selectColumns("permission_id");				
			where.in("id", employeePermissionQueryBuilder);
			
			QueryBuilder<RolePermission, Object> rolePermissionQueryBuilder = RolePermissionDAO.getInstance().findByEmployeeQueryBuilder(employeeID);
			rolePermissionQueryBuilder.selectColumns("permission_id");				
			where.in("id", rolePermissionQueryBuilder);
			
			where.or(2);
			
			where.eq("active", true);
			where.and(2);
			
			return builder;
		} catch (SQLException sqle) {
            throw new DatabaseException(24, "Error during search permissions of user", sqle);
        }
	}
	
	/**
	 * Returns every active permission with this code as a list; an unknown code gives an empty
	 * result rather than an error.
	 */
	public List<Permission> findByCode(String code) throws DatabaseException {
		try {
			QueryBuilder<Permission, Object> builder = getDao().queryBuilder();
			Where<Permission, Object> where = builder.where();
			where.eq("code", code);
			where.eq("active", true);			 
			where.and(2);
			return builder.query();
		} catch (SQLException sqle) {
            throw new DatabaseException(24, "Error during search permissions of user", sqle);
        }
	}
	
	@Override
	public List<Permission> findPurgeable() throws DatabaseException {
		return null;
	}

	@Override
	protected String getOrberByFieldName() {
		return "name";
	}

	@Override
	protected Object getPurgeableId(Permission purgeable) {
		return null;
	}
}
