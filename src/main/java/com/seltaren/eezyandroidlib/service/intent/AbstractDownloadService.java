/*
 * Runs a subclass's download step on the IntentService worker thread for each received intent, but
 * only while NetworkHelper reports the device online; an intent that arrives while offline is
 * dropped and not retried.
 */
package com.seltaren.eezyandroidlib.service.intent;

import android.app.IntentService;
import android.content.Intent;

import com.seltaren.eezyandroidlib.exception.PlatformException;
import com.seltaren.eezyandroidlib.helper.NetworkHelper;
import com.seltaren.eezyandroidlib.log.Logger;

public abstract class AbstractDownloadService extends IntentService {
	
	private static final Logger mLogger = Logger.getLogger(AbstractDownloadService.class);

	public AbstractDownloadService() {
		// The name passed to super names the worker thread.
		super("DownloadService");
	}
	
	public abstract void download(Intent intent) throws PlatformException;

	@Override
	protected void onHandleIntent(Intent intent) {
		if (NetworkHelper.isOnline(this.getApplicationContext())) {
			try {
				this.download(intent);
			} catch (PlatformException e) {
				mLogger.error("Error during purge files.", e);
			} catch (Exception e) {
				// Any other Exception is wrapped in a PlatformException with code 76 before
				// logging, so it is logged rather than rethrown.
				mLogger.error("Error during purge files.", new PlatformException(76, "Error during purge file", e));
			}
		}
		
	}

}
