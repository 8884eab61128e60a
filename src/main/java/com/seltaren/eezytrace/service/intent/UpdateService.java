/*
 * Refreshes the tablet record through TabletService and, when that returns a tablet, starts
 * DownloadService. The run is gated by the exponential back-off entry stored for this service's
 * key. Errors that the back-off singleton classes as global stop the service under that key.
 */
package com.seltaren.eezytrace.service.intent;

import android.app.IntentService;
import android.content.Intent;

import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.service.TabletService;
import com.seltaren.eezytrace.service.server.exponentialBackoff.BackOffKey;
import com.seltaren.eezytrace.service.server.exponentialBackoff.ExponentialBackOffSingleton;
import com.seltaren.eezytrace.service.server.exponentialBackoff.ExponentialBackOffValue;

public class UpdateService extends IntentService {
    private static final Logger mLogger = Logger.getLogger(UpdateService.class);
    private BackOffKey backOffKey;

    public UpdateService() {
        super("UpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mLogger.debug("UpdateService onHandleIntent");

        // The key is rebuilt on every intent from the UPDATE_SERVICE type and its name.
        backOffKey = new BackOffKey(BackOffKey.ExponentialBackoffKeyType.UPDATE_SERVICE.name(), BackOffKey.ExponentialBackoffKeyType.UPDATE_SERVICE);
        ExponentialBackOffValue exponentialBackOffValue = ExponentialBackOffSingleton.getInstance().get(backOffKey);

        // Proceeds when the device is online and connected with no back-off entry recorded, or
        // when the back-off value allows a start. The second case does not check connectivity.
        if ((EezyTraceApplication.getInstance().isOnlineAndConnectedToServer() && (exponentialBackOffValue == null)) || (ExponentialBackOffSingleton.getInstance()
        .canStart(exponentialBackOffValue))) {

            try {
                TabletService tabletService = new TabletService(getApplicationContext());
                final Tablet tablet = tabletService.updateTablet();

                // A download starts only after an update that returned a tablet.
                if (tablet != null) {
                    Intent downloadIntent = new Intent(this, DownloadService.class);
                    startService(downloadIntent);
                }
            } catch (PlatformException platformException) {
                // Non-global errors are only logged, and the next intent tries again.
                if (ExponentialBackOffSingleton.getInstance().isGlobalError(platformException)) {
                    ExponentialBackOffSingleton.getInstance().stopService((EezyTraceApplication) getApplication(), backOffKey);
                }
                mLogger.error("Error during updating tablet.", platformException);
            }
        }
    }
}
