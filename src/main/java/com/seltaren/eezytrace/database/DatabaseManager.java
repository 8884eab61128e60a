/*
 * Process-wide holder for a DatabaseHelper and a cache of ORMLite DAOs. init must run before
 * getInstance, which otherwise fails a Guava null check; later init calls are ignored, so the
 * first context is kept. getDAO returns one DAO per entity class, asks the helper only on a cache
 * miss, and turns a SQLException into an unchecked RuntimeException.
 */
package com.seltaren.eezytrace.database;

import android.content.Context;

import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.IEezyEntity;
import com.google.common.base.Preconditions;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DatabaseManager {

	private static final Logger mLogger = Logger.getLogger(DatabaseManager.class);
	private static DatabaseManager mInstance;
	private static Context mContext;

	private DatabaseHelper mHelper;
	private Map<Class, Dao<IEezyEntity, Object>> mDaos = new HashMap<>();

	private DatabaseManager(Context ctx) {
		mHelper = new DatabaseHelper(ctx);
	}

	public static void init(Context ctx) {
		if (mInstance == null) {
			mContext = ctx;
			mInstance = new DatabaseManager(ctx);
		}
	}

	public static DatabaseManager getInstance() {
		Preconditions.checkNotNull(
				mInstance,
				"The DataManager hasn't been initialized. Please call the functionn init before use this.");
		return mInstance;
	}

	public Context getContext() {
		return mContext;
	}

	public EezyTraceApplication getApplication() {
		// Casts the application context, so a context whose application is not
		// EezyTraceApplication makes this throw ClassCastException.
		return (EezyTraceApplication) mContext.getApplicationContext();
	}

	public DatabaseHelper getHelper() {
		return this.mHelper;
	}

	@SuppressWarnings("unchecked")
	public <T> Dao<T, Object> getDAO(Class<T> beanClass) {
		Dao<T, Object> dao = (Dao<T, Object>) mDaos.get(beanClass);
		if (dao == null) {
			try {
				dao = mHelper.getDao(beanClass);
			} catch (SQLException e) {
				mLogger.error("Exception during getDAO", new PlatformException(CodeException.DATABASE_STANDARD,
						"Exception during getDAO", e));
				throw new RuntimeException(e);
			}
			// Cached under its class so later calls skip the helper; the cast only changes the
			// generic type to fit the map.
			mDaos.put(beanClass, (Dao<IEezyEntity, Object>) dao);
		}
		return dao;
	}

}
