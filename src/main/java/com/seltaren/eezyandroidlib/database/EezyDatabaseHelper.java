/*
 * Creates, opens and drops the SQLite schema for the library's entities through ORMLite, and
 * leaves version upgrades to subclasses. The constructor hands the static DATABASE_NAME and
 * DATABASE_VERSION to the ORMLite helper. onCreate builds every table through createDatabase, and
 * onOpen only logs before delegating. deleteDatabase drops the same fifteen entity tables that
 * createDatabase creates, so a subclass's onUpgrade can combine the two; any entity added to one
 * list needs adding to the other.
 */
package com.seltaren.eezyandroidlib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.seltaren.eezytrace.models.core.Client;
import com.seltaren.eezyandroidlib.bean.EezyError;
import com.seltaren.eezyandroidlib.bean.Employee;
import com.seltaren.eezyandroidlib.bean.EmployeePermission;
import com.seltaren.eezyandroidlib.bean.EmployeeRole;
import com.seltaren.eezyandroidlib.bean.File;
import com.seltaren.eezytrace.models.core.Icon;
import com.seltaren.eezyandroidlib.bean.Node;
import com.seltaren.eezyandroidlib.bean.Permission;
import com.seltaren.eezyandroidlib.bean.Role;
import com.seltaren.eezyandroidlib.bean.RolePermission;
import com.seltaren.eezyandroidlib.bean.Site;
import com.seltaren.eezyandroidlib.bean.SiteEmployee;
import com.seltaren.eezyandroidlib.bean.Tablet;
import com.seltaren.eezyandroidlib.bean.TabletLastRequest;
import com.seltaren.eezyandroidlib.exception.DatabaseException;
import com.seltaren.eezyandroidlib.log.Logger;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public abstract class EezyDatabaseHelper extends OrmLiteSqliteOpenHelper
{
	/**
	 * Static and mutable, and read only when a helper is constructed, so it must hold the wanted
	 * name before the constructor runs; later assignments don't affect a helper that already
	 * exists.
	 */
	public static String			DATABASE_NAME		= null;

	/**
	 * The Android open helper compares this with the version stored in the database file; raising
	 * it makes an existing database go through onUpgrade.
	 */
	public static int				DATABASE_VERSION	= 1;

	protected final static Logger	mLogger				= Logger.getLogger(EezyDatabaseHelper.class);

	public EezyDatabaseHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(final SQLiteDatabase db, final ConnectionSource connectionSource) {
		mLogger.debug("Creation of the database, readOnly : " + db.isReadOnly() + ", version : " + db.getVersion() + ", path : " + db.getPath());
		try {
			mLogger.debug("onCreate");
			// Any SQLException from table creation is rethrown as a RuntimeException, so a failed
			// creation stops the open instead of handing the caller a database it believes is
			// complete.
			createDatabase(connectionSource);
		} catch (final SQLException e) {
			// The logged exception carries a fixed code and message; the underlying SQLException
			// is kept only as the cause of the RuntimeException below.
			mLogger.warn("Can't create database", new DatabaseException(22, "database exception"));
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onOpen(final SQLiteDatabase db) {
		mLogger.debug("Opening of the database, readOnly : " + db.isReadOnly() + ", version : " + db.getVersion() + ", path : " + db.getPath());
		super.onOpen(db);
	}

	protected void createDatabase(final ConnectionSource connectionSource) throws SQLException {
		// createTableIfNotExists skips tables that are already present, so running this again on
		// an existing schema adds only the missing tables and keeps existing data.
		TableUtils.createTableIfNotExists(connectionSource, EezyError.class);
		TableUtils.createTableIfNotExists(connectionSource, Client.class);
		TableUtils.createTableIfNotExists(connectionSource, Employee.class);
		TableUtils.createTableIfNotExists(connectionSource, EmployeePermission.class);
		TableUtils.createTableIfNotExists(connectionSource, EmployeeRole.class);
		TableUtils.createTableIfNotExists(connectionSource, Permission.class);
		TableUtils.createTableIfNotExists(connectionSource, Role.class);
		TableUtils.createTableIfNotExists(connectionSource, RolePermission.class);
		TableUtils.createTableIfNotExists(connectionSource, Site.class);
		TableUtils.createTableIfNotExists(connectionSource, SiteEmployee.class);
		TableUtils.createTableIfNotExists(connectionSource, Tablet.class);
		TableUtils.createTableIfNotExists(connectionSource, TabletLastRequest.class);
		TableUtils.createTableIfNotExists(connectionSource, Icon.class);
		TableUtils.createTableIfNotExists(connectionSource, File.class);
		TableUtils.createTableIfNotExists(connectionSource, Node.class);
	}

	protected void deleteDatabase(final ConnectionSource connectionSource) throws SQLException {
		// The true argument makes ORMLite ignore errors, so a table that doesn't exist doesn't
		// stop the remaining drops.
		TableUtils.dropTable(connectionSource, EezyError.class, true);
		TableUtils.dropTable(connectionSource, Client.class, true);
		TableUtils.dropTable(connectionSource, Site.class, true);
		TableUtils.dropTable(connectionSource, Tablet.class, true);
		TableUtils.dropTable(connectionSource, Employee.class, true);
		TableUtils.dropTable(connectionSource, SiteEmployee.class, true);
		TableUtils.dropTable(connectionSource, EmployeePermission.class, true);
		TableUtils.dropTable(connectionSource, EmployeeRole.class, true);
		TableUtils.dropTable(connectionSource, Permission.class, true);
		TableUtils.dropTable(connectionSource, Role.class, true);
		TableUtils.dropTable(connectionSource, RolePermission.class, true);
		TableUtils.dropTable(connectionSource, TabletLastRequest.class, true);
		TableUtils.dropTable(connectionSource, Icon.class, true);
		TableUtils.dropTable(connectionSource, File.class, true);
		TableUtils.dropTable(connectionSource, Node.class, true);
	}

	/**
	 * Each subclass decides how a version change is applied, for example by calling deleteDatabase
	 * and then createDatabase.
	 */
	@Override
	public abstract void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion);

}
