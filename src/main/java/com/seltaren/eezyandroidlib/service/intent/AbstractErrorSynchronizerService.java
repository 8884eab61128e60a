/*
 * Sends locally stored errors to the server in batches from the IntentService worker thread, only
 * when the device is online. onHandleIntent finds the current tablet by the session's tablet code.
 * It then repeatedly fetches up to getBatchSize() pending errors from EezyErrorDao, stamps each
 * with the tablet and site ids, sends it through the application's IService and writes the result
 * back with update. The loop ends when nothing is left to synchronize or when failures exceed
 * getMaxSendError().
 */
package com.seltaren.eezyandroidlib.service.intent;

import android.app.IntentService;
import android.content.Intent;

import com.seltaren.eezyandroidlib.EezyApplication;
import com.seltaren.eezyandroidlib.bean.EezyError;
import com.seltaren.eezyandroidlib.bean.Tablet;
import com.seltaren.eezyandroidlib.database.dao.EezyErrorDao;
import com.seltaren.eezyandroidlib.database.dao.TabletDAO;
import com.seltaren.eezyandroidlib.exception.PlatformException;
import com.seltaren.eezyandroidlib.helper.NetworkHelper;
import com.seltaren.eezyandroidlib.log.Logger;
import com.seltaren.eezyandroidlib.service.IService;
import com.seltaren.eezyandroidlib.service.bean.ErrorServiceBean;

import java.util.List;

public abstract class AbstractErrorSynchronizerService extends IntentService {

	private static final Logger mLogger = Logger.getLogger(AbstractErrorSynchronizerService.class);

	public AbstractErrorSynchronizerService() {
		super("ErrorSynchronizerService");
	}
	
	/**
	 * Maximum number of errors read from EezyErrorDao in one pass.
	 */
	public abstract int getBatchSize();
	/**
	 * Failure allowance: the loop continues while errorIndex <= this value, and the check runs
	 * only between batches, so with 3 the run ends after the batch in which the fourth failure
	 * occurs.
	 */
	public abstract int getMaxSendError();

	@Override
	protected void onHandleIntent(Intent intent) {
		if (NetworkHelper.isOnline(this.getApplicationContext())) {
			final EezyApplication appli = (EezyApplication) this.getApplication();
			IService service = appli.getService();
			try {
				String codeTablet = appli.getSession().getTabletCode(appli);
				Tablet tablet = TabletDAO.getInstance().findBySerialNumber(codeTablet);

				int synchroErrorBatchSize = this.getBatchSize();
				int synchroErrorMaxSendError = this.getMaxSendError();
				int errorIndex = 0;
				while (EezyErrorDao.getInstance().countToSynchronize() > 0 && errorIndex <= synchroErrorMaxSendError) {
					List<EezyError> eezyErrorListToSend = EezyErrorDao.getInstance().findToSynchronize(synchroErrorBatchSize);
					for (EezyError eezyError : eezyErrorListToSend) {
						try {
							ErrorServiceBean errorServiceBean = new ErrorServiceBean();
							errorServiceBean.fill(eezyError);
							errorServiceBean.getData().setTablet(tablet.getId());
							errorServiceBean.getData().setSite(tablet.getSite().getId());
							service.synchronizeError(errorServiceBean);
							// Reached only when synchronizeError returns without throwing, so a
							// failed error is not updated.
							errorServiceBean.update(eezyError);
						} catch (PlatformException e) {
							// A failure counts toward the allowance but does not stop the batch;
							// the remaining errors in it are still sent.
							errorIndex++;
							mLogger.error("Problem during the synchronization of error", e);
						} catch (Exception e) {
							errorIndex++;
							mLogger.error("Problem during the synchronization of error", new PlatformException(75, "Error during download file", e));
						}
					}
				}
			} catch (PlatformException e) {
				mLogger.error("Error during download files.", e);
			} catch (Exception e) {
				mLogger.error("Error during download files.", new PlatformException(75, "Error during download file", e));
			}
		}
		
	}

}
