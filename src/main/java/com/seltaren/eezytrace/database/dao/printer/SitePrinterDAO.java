/*
 * Reads which printer types are set up for a site, using active site-printer rows, through a
 * single lazily created instance; SQL failures surface as a DatabaseException.
 */
package com.seltaren.eezytrace.database.dao.printer;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.printer.SitePrinter;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class SitePrinterDAO extends BaseAuditedDao<SitePrinter> {
	private static SitePrinterDAO mSitePrinterDAO;

	private SitePrinterDAO() {
		super();
	}

	public static SitePrinterDAO getInstance() {
		if (mSitePrinterDAO == null) {
			mSitePrinterDAO = new SitePrinterDAO();
		}
		return mSitePrinterDAO;
	}

	@Override
	protected String getOrberByFieldName() {
		return null;
	}

	@Override
	protected String getLabelFieldName() {
		return null;
	}

	@Override
	public List<SitePrinter> findPurgeable() throws DatabaseException {
		return null;
	}

	@Override
	protected Object getPurgeableId(SitePrinter purgeable) {
		return null;
	}

	public List<SitePrinter> findDistinctSitePrinter(Long id) throws DatabaseException {
		try {
			QueryBuilder<SitePrinter, Object> builder = getQueryBuilder();
			builder.where().eq("site_id", id)
					.and()
					.eq("active", true);
			// Only printer_type is selected and duplicates are removed, so the list holds one
			// object per configured type; for example, a site with active rows of types A, A and B
			// gives two entries.
			builder.distinct().selectColumns("printer_type").query();
			return builder.query();
		} catch(SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH,"Error during search Topics" ,sqle);
		}
	}
}
