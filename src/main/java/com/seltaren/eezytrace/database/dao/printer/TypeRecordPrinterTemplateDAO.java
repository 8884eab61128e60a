/*
 * Picks the printer template for a record type, section, site and printer type, letting rows with
 * a null section or site act as fallbacks. The where clauses narrow the link rows, and a join with
 * PrinterTemplateDAO's builder keeps only active templates of the wanted printer type. Ordering
 * then decides which single match is returned.
 */
package com.seltaren.eezytrace.database.dao.printer;

import com.seltaren.eezyprinter.enumPrinter.EnumPrinter;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.BaseAuditedDao;
import com.seltaren.eezytrace.models.printer.TypeRecordPrinterTemplate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class TypeRecordPrinterTemplateDAO extends BaseAuditedDao<TypeRecordPrinterTemplate> {
	private static TypeRecordPrinterTemplateDAO mDao;

	private TypeRecordPrinterTemplateDAO() {
		super();
	}

	public static TypeRecordPrinterTemplateDAO getInstance() {
		if (mDao == null) {
			mDao = new TypeRecordPrinterTemplateDAO();
		}
		return mDao;
	}

	@Override
	protected String getOrberByFieldName() {
		return null;
	}

	@Override
	public List<TypeRecordPrinterTemplate> findPurgeable() throws DatabaseException {
		return null;
	}

	@Override
	protected Object getPurgeableId(TypeRecordPrinterTemplate purgeable) {
		return null;
	}

	@Override
	protected String getLabelFieldName() {
		return null;
	}

	public TypeRecordPrinterTemplate findPrinterTypeRecord(Long typerecord_id, Long section_id, Long site_id, EnumPrinter enumPrinter)
			throws DatabaseException {
		try {
			QueryBuilder<TypeRecordPrinterTemplate, Object> typeRecordPrinterTemplateObjectQueryBuilder = getQueryBuilder();
			Where<TypeRecordPrinterTemplate, Object> where = typeRecordPrinterTemplateObjectQueryBuilder.where();
			where.eq("type_record_id", typerecord_id);
			where.eq("active", true);
			// and(4) at the end joins four clauses: type record, active, section and site. With
			// section_id 5, a row matches if its section is 5 or null, while a null section_id
			// matches only rows without a section.
			if (section_id != null) {
				where.eq("section_id", section_id);
				where.isNull("section_id");
				where.or(2);
			} else {
				where.isNull("section_id");
			}
			where.eq("site_id", site_id);
			where.isNull("site_id");
			where.or(2);
			where.and(4);

			typeRecordPrinterTemplateObjectQueryBuilder.join(PrinterTemplateDAO.getInstance().getPrinterTypeQueryBuilder(enumPrinter));
			// Descending order on section_id then site_id chooses among several matches. Where
			// NULL sorts below any id, rows naming the section and site come before null
			// fallbacks; queryForFirst gives null when nothing matches.
			typeRecordPrinterTemplateObjectQueryBuilder.orderBy("section_id", false);
			typeRecordPrinterTemplateObjectQueryBuilder.orderBy("site_id", false);
			return typeRecordPrinterTemplateObjectQueryBuilder.queryForFirst();
		} catch (SQLException sqle) {
			throw new DatabaseException(CodeException.DATABASE_SEARCH, "Error during search Topics", sqle);
		}
	}
}
