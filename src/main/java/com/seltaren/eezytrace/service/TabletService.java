/*
 * Registers this device's tablet with the server and keeps it up to date. initTablet stores the
 * code and secret in the session, then fetches the init data and saves it in a transaction. It
 * then posts back the site revision, saves the reply and starts DownloadService. updateTablet runs
 * the same fetch, save, confirm and save sequence, starting from the tablet's current revision,
 * and keeps an upgrade-required flag in the database. Both methods cast the context to
 * EezyTraceApplication to reach the server calls through getService.
 */
package com.seltaren.eezytrace.service;

import android.content.Context;
import android.content.Intent;

import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.NetworkException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.TabletDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.service.intent.DownloadService;
import com.seltaren.eezytrace.service.server.bean.param.InitOrUpdateBean;
import com.seltaren.eezytrace.service.server.bean.param.bean.core.TabletBean;
import com.seltaren.eezytrace.service.server.service.InitOrUpdateServiceBean;
import com.seltaren.eezytrace.service.server.service.InitOrUpdateSuccessfulServiceBean;

import java.util.Date;

public class TabletService {
	private static final Logger mLogger = Logger
			.getLogger(TabletService.class);
	
	/**
	 * Must be the EezyTraceApplication instance, because both methods cast it; any other Context
	 * fails with ClassCastException.
	 */
	private Context mApplicationContext;

	public TabletService(Context applicationContext) {
		mApplicationContext = applicationContext;

	}
	
	/**
	 * This method initializes a new tablet from the server data and then starts the download service.
	 * 
	 * @param code the tablet code
	 * @param secret the tablet secret
	 * @return the initialized tablet
	 * @throws PlatformException
	 */
	public Tablet initTablet(String code, String secret) throws PlatformException {
		// A non-null stored code means a tablet is already set up. The match is case-insensitive,
		// so a stored "AB12" and a requested "ab12" give UI_TABLET_ALREADY_INITIALIZED rather than
		// UI_TABLET_ANOTHER_INIT.
		String databaseTabletCode = SessionApplication.getInstance().getTabletCode(mApplicationContext);
		if (databaseTabletCode == null) {
			// Store the tablet "code" and "secret" in the session before calling the server
			SessionApplication.getInstance().setTablet(mApplicationContext, code, secret);
			final EezyTraceApplication appli = ((EezyTraceApplication) (mApplicationContext));
			IService service = appli.getService();
			try {
				// ------- INIT CALL ---------//
				InitOrUpdateBean initOrUpdateServerBean = service.initTablet();

				// ------- SAVE INIT ---------//
				InitOrUpdateServiceBean serviceBean = new InitOrUpdateServiceBean(initOrUpdateServerBean);
				// Local data is committed before the confirmation call below, so the server only
				// hears of success once the init data is saved.
				serviceBean.saveInTransaction();
				
				// ------- POST-SAVE INIT CALL (successful) ---------//
				TabletBean tabletServerBean = service.successfulInitTablet(initOrUpdateServerBean.getCoreCompositeBean().getSite().getRevision());
				
				// ------- SAVE POST-INIT ---------//
				InitOrUpdateSuccessfulServiceBean successfulServiceBean = new InitOrUpdateSuccessfulServiceBean(tabletServerBean);
				successfulServiceBean.saveInTransaction();
				Tablet tablet = tabletServerBean.create();
				// The download service starts only after both transactions have succeeded.
				Intent downloadIntent = new Intent(mApplicationContext, DownloadService.class);
				mApplicationContext.startService(downloadIntent);
				return tablet;
			} catch (Exception e) {
				// Clearing the session code and secret on failure lets a later call see a null
				// code and retry, instead of being rejected as already initialized.
				SessionApplication.getInstance().setTablet(mApplicationContext, null, null);
				throw e;
			}
		} else 
			if (databaseTabletCode.equalsIgnoreCase(code)) {
				throw new ServiceException(CodeException.UI_TABLET_ALREADY_INITIALIZED, "The tablet is already initialized");
			} else {
				throw new ServiceException(CodeException.UI_TABLET_ANOTHER_INIT, "An other tablet is already initialized");
			}
	}
	
	/**
	 * This method updates the current tablet.
	 * 
	 * @return the updated tablet, or null if there is nothing to update
	 * @throws PlatformException
	 */
	public Tablet updateTablet() throws PlatformException {
		try {
			// With no tablet in the session, the server is not called and null is returned.
			Tablet tablet = SessionApplication.getInstance().getTablet();
			IService service = ((EezyTraceApplication) (mApplicationContext)).getService();
			if (tablet != null) {
				try {
					InitOrUpdateBean initOrUpdateServerBean = service.updateTablet(tablet.getCurrentRevision());
					// A null reply or an empty tablets list means there is nothing to update, so
					// null is returned.
					if (initOrUpdateServerBean != null && !initOrUpdateServerBean.getCoreCompositeBean().getTablets().isEmpty()) {
						// ------- SAVE INIT ---------//
						InitOrUpdateServiceBean serviceBean = new InitOrUpdateServiceBean(initOrUpdateServerBean);
						serviceBean.saveInTransaction();
						// ------- POST-UPDATE TABLET CALL (successful) ---------//
						TabletBean tabletServerBean = service.successfulUpdatedTablet(initOrUpdateServerBean.getCoreCompositeBean().getSite().getRevision());
						// ------- SAVE POST-UPDATE TABLET ---------//
						InitOrUpdateSuccessfulServiceBean successfulServiceBean = new InitOrUpdateSuccessfulServiceBean(tabletServerBean);
						successfulServiceBean.saveInTransaction();
						tablet = tabletServerBean.create();
						// The session tablet is replaced by the object built from the confirmation
						// reply.
						SessionApplication.getInstance().setTablet(tablet);
						// Database tablet saved after posting back the tablet and site revisions 
						if (tablet.isUpgradeRequired()) {
							tablet.setUpgradeRequired(false);
							tablet.setUpgradeRequiredDate(null);
							TabletDAO.getInstance().createOrUpdate(tablet);
						}
					} else {
						tablet = null;
					}
				} catch (NetworkException ne) {
					// On an upgrade-required status the flag and date are written only the first
					// time, so the date keeps the first occurrence. Both paths rethrow.
					if (ne.getCodeException() == CodeException.HTTP_STATUS_UPGRADE_REQUIRED) {
						mLogger.error("Tablet should be updated.", new PlatformException(CodeException.UI_TABLET_UPDATE,"Tablet should be updated.", ne));
						if (!tablet.isUpgradeRequired()) {
							tablet.setUpgradeRequired(true);
							tablet.setUpgradeRequiredDate(new Date());
							TabletDAO.getInstance().createOrUpdate(tablet);
						}
						throw ne;
					}
					throw ne;
				}
			}
			return tablet;
		} catch (Exception e) {
			// Every failure, including the rethrown NetworkException, leaves the method wrapped as
			// a ServiceException with UI_TABLET_UPDATE.
			throw new ServiceException(CodeException.UI_TABLET_UPDATE, "error during update tablet", e);
		}
	}
}
