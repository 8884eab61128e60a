package com.seltaren.eezyandroidlib.database.dao;

import com.seltaren.eezyandroidlib.bean.Employee;
import com.seltaren.eezyandroidlib.bean.Site;
import com.seltaren.eezyandroidlib.bean.SiteEmployee;
import com.seltaren.eezyandroidlib.exception.DatabaseException;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * Singleton DAO for SiteEmployee links between a site and an employee.
 */
public class SiteEmployeeDAO extends BaseActivatedDao<SiteEmployee> {

	private static SiteEmployeeDAO mDao;
	
	private SiteEmployeeDAO(){};
	
	/**
	 * Retrieve singleton instance of Dao.
	 * @return SiteEmployeeDAO the singleton instance of SiteEmployeeDAO.
	 */
	public static SiteEmployeeDAO getInstance(){
		if(mDao == null) mDao = new SiteEmployeeDAO();
		return mDao;
	}
	
	/**
	 * Returns SiteEmployee exists or not for a given Site-User association.
	 * @param site
	 * @param user
	 * @return SiteEmployee bean that already exists, null otherwise.
	 * @throws DatabaseException
	 */
	private SiteEmployee findRelation(Site site, Employee user) throws DatabaseException{
		// Matches on site id and employee id without an active filter, so an inactive link is also
		// returned. Returns null when none exists.
		QueryBuilder<SiteEmployee, Object> dBuilder; 
		try {
			dBuilder = getDao().queryBuilder();
			Where<SiteEmployee, Object> where = dBuilder.where();
		    where.eq("site_id", site.getId());
		    where.and();
		    where.eq("employee_id", user.getId());
		    return dBuilder.queryForFirst();
		} 
		catch (SQLException sqle) {
			throw new DatabaseException(24, "Error during to search if relation SiteUser exists.", sqle);
		}
		
	}

	/**
	 * Get All emplyee of a site
	 * @param site
	 * @return
	 * @throws DatabaseException
	 */
	public QueryBuilder<SiteEmployee, Object> getSiteEmployeeQueryBuilder(Site site) throws DatabaseException {
		QueryBuilder<SiteEmployee, Object> dBuilder;
		try {
			dBuilder = getDao().queryBuilder();
			// Two eq calls on their own are not joined. and(2) combines the two preceding clauses
			// into a single AND.
			Where<SiteEmployee, Object> where = dBuilder.where();
			where.eq("site_id", site.getId());
			where.eq("active",true);
			where.and(2);
			return dBuilder;
		}
		catch (SQLException sqle) {
			throw new DatabaseException(24, "Error during to search if relation SiteUser exists.", sqle);
		}
	}
	
	@Override
	public SiteEmployee createOrUpdate(SiteEmployee bean) throws DatabaseException {
		// A new bean reuses the id of an existing site-employee pair, so saving updates that row
		// rather than duplicating it.
		if(bean.getId() == null){
			SiteEmployee siteUser = findRelation(bean.getSite(), bean.getEmployee());
			if(siteUser != null){ //if exists update (for reactivation)
				bean.setId(siteUser.getId());

			}
		}
		return super.createOrUpdate(bean);
	}
	
	@Override
	protected String getOrberByFieldName() {
		// Field name handed to the base class for ordering.
		return "employee_id";
	}

	@Override
	public List<SiteEmployee> findPurgeable() throws DatabaseException {
		return null;
	}

	@Override
	protected Object getPurgeableId(SiteEmployee purgeable) {
		return null;
	}

}
