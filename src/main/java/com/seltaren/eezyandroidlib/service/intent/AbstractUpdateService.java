/*
 * Asks the server for a tablet update from the tablet's current revision, records when that
 * request happened, then starts the subclass's download service. onHandleIntent runs on the
 * IntentService worker thread and does nothing when offline. It reads the tablet by the session's
 * tablet code, passes its current revision to IService.updateTablet and, when a tablet comes back,
 * stamps or creates the UPDATE_SERVICE TabletLastRequest for it. The download service is started
 * even when no tablet was returned, as long as nothing threw earlier.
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

public abstract class AbstractUpdateService extends IntentService {

	private static final Logger mLogger = Logger.getLogger(AbstractUpdateService.class);
	/**
	 * Set from the application at the start of each online run, so getService returns null before
	 * the first one.
	 */
	protected IService mService;

	public AbstractUpdateService() {
		super("UpdateService");
	}
	
	/**
	 * Return null to skip starting a download after the update.
	 */
	public abstract Class<? extends AbstractDownloadService> getDownloadService();

	@Override
	protected void onHandleIntent(Intent intent) {
		if (NetworkHelper.isOnline(this.getApplicationContext())) {
			final EezyApplication appli = (EezyApplication) this.getApplication();
			mService = appli.getService();
			try {
				String codeTablet = appli.getSession().getTabletCode(appli);
				Tablet tablet = TabletDAO.getInstance().findBySerialNumber(codeTablet);
				// The local tablet is replaced by the server's answer, so the timestamp below is
				// tied to the returned tablet.
				tablet = mService.updateTablet(tablet.getCurrentRevision());
				if (tablet != null) {
					TabletLastRequest tabletLastRequest = TabletLastRequestDAO.getInstance().findLastRequestDate(tablet, ServiceTabletLastRequest.UPDATE_SERVICE);
					// With no stored record yet, a new one is built for this tablet and service
					// name so that createOrUpdate stores it.
					if (tabletLastRequest != null) {
						tabletLastRequest.setLastRequestDate(new Date());
					} else {
						tabletLastRequest = new TabletLastRequest();
						tabletLastRequest.setLastRequestDate(new Date());
						tabletLastRequest.setServiceName(ServiceTabletLastRequest.UPDATE_SERVICE);
						tabletLastRequest.setTablet(tablet);
					}
					TabletLastRequestDAO.getInstance().createOrUpdate(tabletLastRequest);
				}
				if (this.getDownloadService() != null) {
					Intent downloadIntent = new Intent(this, this.getDownloadService());
					this.startService(downloadIntent);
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
