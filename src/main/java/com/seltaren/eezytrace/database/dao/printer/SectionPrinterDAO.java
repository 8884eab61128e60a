/*
 * Reads which printer types are set up for a section, using active section-printer rows. The
 * single instance comes from getInstance, and the lookup wraps SQL failures in a
 * DatabaseException.
 */
package com.seltaren.eezytrace.database.dao.printer;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.printer.SectionPrinter;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class SectionPrinterDAO extends BaseAuditedDao<SectionPrinter> {
	private static SectionPrinterDAO mSectionPrinterDAO;

	private SectionPrinterDAO() {
		super();
	}

	public static SectionPrinterDAO getInstance() {
		if (mSectionPrinterDAO == null) {
			mSectionPrinterDAO = new SectionPrinterDAO();
		}
		return mSectionPrinterDAO;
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
	public List<SectionPrinter> findPurgeable() throws DatabaseException {
		return null;
	}

	@Override
	protected Object getPurgeableId(SectionPrinter purgeable) {
		return null;
	}

	public List<SectionPrinter> findDistinctSectionPrinter(Long id) throws DatabaseException {
		try {
			QueryBuilder<SectionPrinter, Object> builder = getQueryBuilder();
			builder.where().eq("section_id", id)
					.and()
					.eq("active", true);
			// distinct plus selectColumns reduce the result to one object per printer_type, so a
			// section with three active rows of the same type yields one entry. Fields other than
			// printer_type are not requested.
			builder.distinct().selectColumns("printer_type").query();
			return builder.query();
		} catch(SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH,"Error during search Topics" ,sqle);
		}
	}
}
