/*
 * Tracks locally stored File rows through upload, validation and server synchronization. The
 * upload and validation counts and lists are built from two private builders. Both keep rows whose
 * downloaded flag is false and may add an optional filter on a set of states. The upload builder
 * also requires a server id. uploaded marks a file as done so the upload query no longer returns
 * it. synchronizeQueryBuilder selects rows still flagged as updated, and saveSynchronized writes
 * back the server id and that flag after a sync.
 */
package com.seltaren.eezyandroidlib.database.dao;

import com.seltaren.eezyandroidlib.bean.File;
import com.seltaren.eezyandroidlib.exception.DatabaseException;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.GregorianCalendar;
import java.util.List;

public class FileDAO extends BaseSynchronizableDao<File> {

	private static FileDAO mDao;
	
	private FileDAO() {
	}
	
	/**
	 * Lazily creates and then reuses a single instance; the private constructor blocks direct
	 * creation.
	 */
	public static FileDAO getInstance() {
		if (mDao == null) {
			mDao = new FileDAO();
		}
		return mDao;
	}
	
	/**
	 * Counts the same rows that findToUpload would return for the same states, without loading
	 * them.
	 */
	public long countToUpload(String[] statesToFilter) throws DatabaseException {
		try {
			QueryBuilder<File, Object> builder = getToUploadQueryBuilder(statesToFilter);
			return builder.countOf();
		} catch (SQLException sqle) {
            throw new DatabaseException(24, "Error during search type  with file to upload", sqle);
        }
	}	
	
	public List<File> findToUploadWithLimit(long lLimit, String[] statesToFilter) throws DatabaseException {
		try {
			QueryBuilder<File, Object> builder = getToUploadQueryBuilder(statesToFilter);
			// Caps the number of rows returned so callers can upload in batches; the filter
			// matches findToUpload.
			builder.limit(lLimit);
			return builder.query();
		} catch (SQLException sqle) {
            throw new DatabaseException(24, "Error during search type  with file to upload", sqle);
        }
	}
	
	public List<File> findToUpload(String[] statesToFilter) throws DatabaseException {
		try {
			QueryBuilder<File, Object> builder = getToUploadQueryBuilder(statesToFilter);
			return builder.query();
		} catch (SQLException sqle) {
            throw new DatabaseException(24, "Error during search type  with file to upload", sqle);
        }
	}
	
	/**
	 * ORMLite keeps where clauses on a stack, and and(n) or or(n) merge the last n into one. With
	 * states {A, B} the stack is downloaded, id_on_server, state=A, state=B. or(2) folds the state
	 * clauses into one, nbAnd becomes 3, and and(3) yields downloaded AND server id AND (A OR B).
	 * A single state skips or and still counts as one operand. A null or empty array leaves nbAnd
	 * at 2, so every state is accepted.
	 */
	private QueryBuilder<File, Object> getToUploadQueryBuilder(String[] statesToFilter) throws DatabaseException {
		try {
			QueryBuilder<File, Object> builder = getDao().queryBuilder();
			Where<File, Object> where = builder.where();
			where.eq("downloaded", false);
			where.isNotNull("id_on_server");
			int nbAnd = 2;
			// The state clauses are OR-ed together and count as one AND operand
			if ((statesToFilter != null) && (statesToFilter.length > 0)) {
				for (String stateToFilter : statesToFilter) {
					where.eq("state", stateToFilter);
				}
				if (statesToFilter.length > 1) {
					where.or(statesToFilter.length);
				}
				nbAnd++;
			}
			where.and(nbAnd);
			return builder;
		} catch (SQLException sqle) {
            throw new DatabaseException(24, "Error during search type  with file to upload", sqle);
        }
	}	
	
	/**
	 * Sets downloaded to true and end_date to now on every row sharing this file's server id. The
	 * passed object's fields are not changed, and it is returned as given.
	 */
	public File uploaded(File f) throws DatabaseException {
		try {
			UpdateBuilder<File, Object> builder = getDao().updateBuilder();
			builder.updateColumnValue("downloaded", true);
			builder.updateColumnValue("end_date", new GregorianCalendar().getTime());
			builder.where()
				.eq("id_on_server", f.getIdOnServer());	
			builder.update();
			return f;
		} catch (SQLException sqle) {
			throw new DatabaseException(23, "Error during uploaded File", sqle);
		}
	}

	@Override
	protected QueryBuilder<File, Object> synchronizeQueryBuilder() throws DatabaseException {
		try {
			QueryBuilder<File, Object> builder = getDao().queryBuilder();
			Where<File, Object> where = builder.where();
			where.eq("updated", true);
			
			where.and().isNotNull("id_on_server");
			
			return builder;
		} catch (SQLException sqle) {
            throw new DatabaseException(24, "Error during search File", sqle);
        }
	}

	@Override
	public File saveSynchronized(File f) throws DatabaseException {
		try {
			UpdateBuilder<File, Object> uBuilder = getDao().updateBuilder();
			uBuilder.where().eq("uuid", f.getUuid());
			uBuilder.updateColumnValue("id_on_server", f.getIdOnServer());
			uBuilder.updateColumnValue("updated", f.isUpdated());
				
			uBuilder.update();
			
			return f;
		} catch (SQLException sqle) {
			throw new DatabaseException(23, "Error during update synchronized bean", sqle);
		}
	}
	
	/**
	 * Counts the rows findToValidate would return for the same states.
	 */
	public long countToValidate(String[] statesToFilter) throws DatabaseException {
		try {
			QueryBuilder<File, Object> builder = getToValidateQueryBuilder(statesToFilter);
			return builder.countOf();
		} catch (SQLException sqle) {
            throw new DatabaseException(24, "Error during search type  with file to validate", sqle);
        }
	}	
	
	public List<File> findToValidate(String[] statesToFilter) throws DatabaseException {
		try {
			QueryBuilder<File, Object> builder = getToValidateQueryBuilder(statesToFilter);
			return builder.query();
		} catch (SQLException sqle) {
            throw new DatabaseException(24, "Error during search type  with file to validate", sqle);
        }
	}
	
	/**
	 * Same stacking scheme as the upload builder but without the server-id clause, so nbAnd starts
	 * at 1. With states {A, B} it ends as downloaded AND (A OR B).
	 */
	private QueryBuilder<File, Object> getToValidateQueryBuilder(String[] statesToFilter) throws DatabaseException {
		try {
			QueryBuilder<File, Object> builder = getDao().queryBuilder();
			Where<File, Object> where = builder.where();
			where.eq("downloaded", false);
			int nbAnd = 1;
			// The state clauses are OR-ed together and count as one AND operand
			if ((statesToFilter != null) && (statesToFilter.length > 0)) {
				for (String stateToFilter : statesToFilter) {
					where.eq("state", stateToFilter);
				}
				if (statesToFilter.length > 1) {
					where.or(statesToFilter.length);
				}
				nbAnd++;
			}
			where.and(nbAnd);
			return builder;
		} catch (SQLException sqle) {
            throw new DatabaseException(24, "Error during search type  with file to validate", sqle);
        }
	}
}
