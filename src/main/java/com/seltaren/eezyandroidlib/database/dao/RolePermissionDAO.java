/*
 * Data access for role–permission links, served through one lazily created shared instance. When a
 * link with no id is saved, createOrUpdate first looks for a row with the same role_id and
 * permission_id. If one exists, it reuses that row's id, so the parent save updates the row
 * instead of adding a duplicate. Two methods return unexecuted query builders over active links:
 * one is joined to RoleDAO's employee-role builder, the other is limited to a list of permissions.
 * Each SQLException is rethrown as a DatabaseException with code 24.
 */
package com.seltaren.eezyandroidlib.database.dao;

import com.seltaren.eezyandroidlib.bean.Permission;
import com.seltaren.eezyandroidlib.bean.Role;
import com.seltaren.eezyandroidlib.bean.RolePermission;
import com.seltaren.eezyandroidlib.exception.DatabaseException;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class RolePermissionDAO extends BaseActivatedDao<RolePermission> {
	
	private static RolePermissionDAO mDao;
	
	/**
	 * Private, so getInstance is the only way to obtain this DAO.
	 */
	private RolePermissionDAO(){};
	
	/**
	 * Retrieve singleton instance of Dao.
	 * @return RolePermissionDAO the singleton instance of RolePermissionDAO.
	 */
	public static RolePermissionDAO getInstance(){
		if(mDao == null) mDao = new RolePermissionDAO();
		return mDao;
	}
	
	/**
	 * Returns RolePermission exists or not for a given Role-Permission association.
	 * @param role
	 * @param permission
	 * @return RolePermission bean that already exists, null otherwise.
	 * @throws DatabaseException
	 */
	private RolePermission findRelation(Role role, Permission permission) throws DatabaseException{
		QueryBuilder<RolePermission, Object> dBuilder; 
		try {
			dBuilder = getDao().queryBuilder();
			Where<RolePermission, Object> where = dBuilder.where();
			where.eq("role_id", role.getId());
			where.and();
			where.eq("permission_id", permission.getId());
			// queryForFirst yields the first matching row, or null when the pair has no row, which
			// is how createOrUpdate tells an existing link from a new one.
			return dBuilder.queryForFirst();
		} 
		catch (SQLException sqle) {
			throw new DatabaseException(24, "Error during to search if relation RolePermission exists.", sqle);
		}
		
	}
	
	
	
	@Override
	public RolePermission createOrUpdate(RolePermission bean) throws DatabaseException {
		// Only unsaved beans are checked. For example, a new link for role 3 and permission 7,
		// when row 12 already holds that pair, gets id 12 and so updates row 12.
		if(bean.getId() == null){
			RolePermission rolePermission = findRelation(bean.getRole(), bean.getPermission());
			if(rolePermission != null){ //if exists update (for reactivation)
				bean.setId(rolePermission.getId());
			}
		}
		return super.createOrUpdate(bean);
	}
	

	/**
	 * Returns the builder rather than results, so callers can add conditions or nest it in further
	 * joins.
	 */
	public QueryBuilder<RolePermission,Object> findByEmployeeQueryBuilder(Integer employeeID) throws DatabaseException {
		try {
			QueryBuilder<RolePermission,Object> builder = getDao().queryBuilder();
			builder.where().eq("active",true);
            //it is an inner JOINT
            builder.join(RoleDAO.getInstance().findByEmployeeQueryBuilder(employeeID));  //join to access to roles of an employee
			
			return builder;
		} 
		catch (SQLException sqle) {
			throw new DatabaseException(24, "Error during search permissions of user", sqle);
		}
		
	}

    public QueryBuilder<RolePermission,Object> findForQueryBuilder(List<Permission> permissions) throws DatabaseException {
        try {
            QueryBuilder<RolePermission,Object> builder = getDao().queryBuilder();
            // A row matches only if its permission is in the given list and it is active.
            builder.where().in("permission_id", permissions).and().eq("active",true);

            return builder;
        }
        catch (SQLException sqle) {
            throw new DatabaseException(24, "Error during search permissions of user", sqle);
        }

    }
	
	@Override
	protected String getOrberByFieldName() {
		return null;
	}

	@Override
	public List<RolePermission> findPurgeable() throws DatabaseException {
		return null;
	}

	@Override
	protected Object getPurgeableId(RolePermission purgeable) {
		return null;
	}

}
