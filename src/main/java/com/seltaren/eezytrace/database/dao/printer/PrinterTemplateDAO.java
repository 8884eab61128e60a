/*
 * Tracks printer templates whose files still have to be fetched and builds the printer-type filter
 * that TypeRecordPrinterTemplateDAO joins on. Callers count and page through rows with downloaded
 * false, then record each finished download with downloaded. That call flips the flag, so the row
 * drops out of both the count and later pages.
 */
package com.seltaren.eezytrace.database.dao.printer;

import com.seltaren.eezyprinter.enumPrinter.EnumPrinter;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.printer.PrinterTemplate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class PrinterTemplateDAO extends BaseAuditedDao<PrinterTemplate> {
	private static PrinterTemplateDAO mPrinterTemplateDAO;

	private PrinterTemplateDAO() {
		super();
	}

	public static PrinterTemplateDAO getInstance() {
		if (mPrinterTemplateDAO == null) {
			mPrinterTemplateDAO = new PrinterTemplateDAO();
		}
		return mPrinterTemplateDAO;
	}

	public List<PrinterTemplate> findAllToDownload(long limit) throws DatabaseException {
		try {
			QueryBuilder<PrinterTemplate, Object> builder = getDao().queryBuilder();
			Where<PrinterTemplate, Object> where = builder.where();
			where.eq("downloaded", false);
			// Caps the result at limit rows; no ordering is set, so the database decides which
			// pending templates come back.
			builder.limit(limit);
			return builder.query();
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search type with icon to download", sqle);
		}
	}

	public long countDownloadPrinterTemplate() throws DatabaseException {
		try {
			QueryBuilder<PrinterTemplate, Object> builder = getDao().queryBuilder();
			Where<PrinterTemplate, Object> where = builder.where();
			where.eq("downloaded", false);
			// Counts the same not-downloaded rows that findAllToDownload pages through, with no
			// limit applied.
			return builder.countOf();
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search type with icon to download", sqle);
		}
	}

	public PrinterTemplate downloaded(PrinterTemplate printerTemplate) throws DatabaseException {
		try {
			// Writes the flag and both file paths in one UPDATE keyed on id rather than updating
			// the whole entity. The passed object is returned as given, and this method does not
			// set its downloaded field.
			UpdateBuilder<PrinterTemplate, Object> builder = getDao().updateBuilder();
			builder.updateColumnValue("downloaded", true);
			builder.updateColumnValue("template_file_path", printerTemplate.getTemplateFilePath());
			builder.updateColumnValue("template_server_file_path", printerTemplate.getTemplateServerFilePath());
			builder.where().eq("id", printerTemplate.getId());
			builder.update();
			return printerTemplate;
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_UPDATE, "Error during uploaded printerTemplate", sqle);
		}
	}


	public QueryBuilder<PrinterTemplate, Object> getPrinterTypeQueryBuilder(EnumPrinter enumPrinter) throws DatabaseException {
		QueryBuilder<PrinterTemplate, Object> builder = getDao().queryBuilder();
		try {
			// Left unexecuted so it can be used as a join; it restricts joined templates to active
			// rows of the given printer type.
			builder.where()
					.eq("active", true).and()
					.eq("printer_type", enumPrinter);
			return builder;
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_UPDATE, "Error during uploaded printerTemplate", sqle);
		}
	}

	@Override
	protected Object getPurgeableId(PrinterTemplate purgeable) {
		return null;
	}

	@Override
	public List<PrinterTemplate> findPurgeable() throws DatabaseException {
		return null;
	}

	@Override
	protected String getLabelFieldName() {
		return null;
	}

	@Override
	protected String getOrberByFieldName() {
		return null;
	}
}
