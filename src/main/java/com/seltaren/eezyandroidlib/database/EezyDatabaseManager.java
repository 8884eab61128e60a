/*
 * Holds the process-wide access point to the database: a static instance that subclasses assign,
 * the helper that initDataBaseHelper must set during construction, and a per-entity cache of
 * ORMLite DAOs that getDAO fills lazily.
 */
package com.seltaren.eezyandroidlib.database;

import android.content.Context;

import com.seltaren.eezyandroidlib.EezyApplication;
import com.seltaren.eezyandroidlib.bean.IEezyBean;
import com.seltaren.eezyandroidlib.exception.DatabaseException;
import com.seltaren.eezyandroidlib.log.Logger;
import com.google.common.base.Preconditions;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public abstract class EezyDatabaseManager
{

	protected static EezyDatabaseManager	mInstance;

	private final static Logger				mLogger	= Logger.getLogger(EezyDatabaseManager.class);

	public static EezyDatabaseManager getInstance() {
		// Until a subclass has assigned mInstance, this fails with a NullPointerException that
		// carries this message.
		Preconditions.checkNotNull(mInstance, "The DataManager hasn't been initialized. Please call the functionn init before use this.");
		return mInstance;
	}

	protected EezyDatabaseHelper				mHelper;

	protected static Context					mContext;
	private Map<Class, Dao<IEezyBean, Object>>	mDaos	= new HashMap<Class, Dao<IEezyBean, Object>>();

	public EezyDatabaseManager(final Context ctx) {
		initDataBaseHelper(ctx);
	}

	public Context getContext() {
		return mContext;
	}

	public EezyApplication getApplication() {
		// Relies on the static mContext having been set, and throws ClassCastException if the
		// application context is not an EezyApplication.
		return ((EezyApplication) getContext().getApplicationContext());
	}

	protected abstract void initDataBaseHelper(Context ctx);

	public EezyDatabaseHelper getHelper() {

		return mHelper;
	}

	public <T> Dao<T, Object> getDAO(final Class<T> cls) {

		// The first request for a class asks the helper for its DAO and caches it, so later
		// requests return the same object. The cast through the raw Dao type only gets round the
		// generic types.
		Dao<IEezyBean, Object> dao = mDaos.get(cls);
		if (dao == null) {
			try {
				dao = (Dao<IEezyBean, Object>) (Dao) mHelper.getDao(cls);
			} catch (final SQLException e) {
				mLogger.error("Exception during getDAO", new DatabaseException(24, "database exception"));
				throw new RuntimeException(e);
			}
			mDaos.put(cls, dao);
		}

		return (Dao<T, Object>) dao;
	}
}
