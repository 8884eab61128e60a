/*
 * Runs a subclass's synchronize step on the IntentService worker thread when the device is online,
 * and records the time of the run for the tablet when at least one synchronization succeeded.
 * onHandleIntent stores the application's IService in mService before calling synchronize, so
 * subclasses can reach it through getService during that call. The timestamp is written through
 * TabletLastRequestDAO under the SYNCHRONIZATION_SERVICE entry.
 */
package com.seltaren.eezyandroidlib.service.intent;

import android.app.IntentService;
import android.content.Intent;

import com.seltaren.eezyandroidlib.EezyApplication;
import com.seltaren.eezyandroidlib.bean.Tablet;
import com.seltaren.eezyandroidlib.bean.TabletLastRequest;
import com.seltaren.eezyandroidlib.database.dao.TabletDAO;
import com.seltaren.eezyandroidlib.database.dao.TabletLastRequestDAO;
import com.seltaren.eezyandroidlib.enumeration.ServiceTabletLastRequest;
import com.seltaren.eezyandroidlib.exception.PlatformException;
import com.seltaren.eezyandroidlib.helper.NetworkHelper;
import com.seltaren.eezyandroidlib.log.Logger;
import com.seltaren.eezyandroidlib.service.IService;

import java.util.Date;

public abstract class AbstractSynchronizerService extends IntentService {

	private static final Logger mLogger = Logger.getLogger(AbstractSynchronizerService.class);
	/**
	 * Null until the first online onHandleIntent call; it is set again on each online run.
	 */
	protected IService mService;

	public AbstractSynchronizerService() {
		super("SynchronizerService");
	}
	
	/**
	 * The return value decides whether the last-request date is updated, and false leaves it
	 * untouched.
	 */
	public abstract boolean synchronize(Intent intent) throws PlatformException;

	@Override
	protected void onHandleIntent(Intent intent) {
		if (NetworkHelper.isOnline(this.getApplicationContext())) {
			final EezyApplication appli = (EezyApplication) this.getApplication();
			mService = appli.getService();
			try {
				boolean atLeastOneSynchroIsOK  = this.synchronize(intent);
				if (atLeastOneSynchroIsOK) {
					String codeTablet = appli.getSession().getTabletCode(appli);
					Tablet tablet = TabletDAO.getInstance().findBySerialNumber(codeTablet);
					// The tablet is found from the session's tablet code, and its
					// SYNCHRONIZATION_SERVICE record gets the current date and is saved with
					// createOrUpdate.
					TabletLastRequest tabletLastRequest = TabletLastRequestDAO.getInstance().findLastRequestDate(tablet, ServiceTabletLastRequest.SYNCHRONIZATION_SERVICE);
					tabletLastRequest.setLastRequestDate(new Date());
					TabletLastRequestDAO.getInstance().createOrUpdate(tabletLastRequest);
				}
			} catch (PlatformException e) {
				mLogger.error("Error during download files.", e);
			} catch (Exception e) {
				mLogger.error("Error during download files.", new PlatformException(75, "Error during synchronize bean", e));
			}
		}
		
	}
	
	public IService getService() {
		return this.mService;
	}

}
