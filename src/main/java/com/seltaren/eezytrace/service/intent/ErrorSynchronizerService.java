/*
 * Sends locally stored error records to the server in batches when the app is online and
 * connected, and deletes each record once it has been sent. Each record is stamped with the
 * session tablet's id before sending. Failures are counted, and the loop stops when no records
 * remain or when the count, checked between batches, exceeds the configured maximum.
 */
package com.seltaren.eezytrace.service.intent;

import android.app.IntentService;
import android.content.Intent;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.EezyErrorDao;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.core.EezyError;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.service.IService;
import com.seltaren.eezytrace.service.server.bean.data.core.EezyErrorBean;

import java.util.List;

public class ErrorSynchronizerService extends IntentService {

    private static final Logger mLogger = Logger.getLogger(ErrorSynchronizerService.class);

    public ErrorSynchronizerService() {
        super("ErrorSynchronizerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mLogger.debug("ErrorSynchronizerService onHandleIntent");

        if (EezyTraceApplication.getInstance().isOnlineAndConnectedToServer()) {
            EezyTraceApplication appli = (EezyTraceApplication)getApplication();

            IService service = appli.getService();

            try {
                // If the session has no tablet, each send fails inside the per-record try, so
                // every record counts as a failure.
                Tablet tablet = SessionApplication.getInstance().getTablet();

                int synchroErrorBatchSize = this.getResources().getInteger(R.integer.synchroErrorBatchSize);
                int synchroErrorMaxSendError = this.getResources().getInteger(R.integer.synchroErrorMaxSendError);

                int index = 0;
                // A record that fails is not deleted, so it stays counted and may be fetched
                // again. In that case the failure counter is what ends the loop.
                while (EezyErrorDao.getInstance().countErrorToSynchronize() > 0 && index <= synchroErrorMaxSendError) {
                    List<EezyError> eezyErrorListToSend = EezyErrorDao.getInstance().findErrorToSynchronize(synchroErrorBatchSize);
                    for (EezyError eezyError : eezyErrorListToSend) {
                        try {
                            eezyError.setTabletID(tablet.getId());
                            service.synchronizeError(new EezyErrorBean(eezyError));
                            // Deletion happens only after the send returns, so a failed send
                            // leaves the record in place for a later pass.
                            EezyErrorDao.getInstance().delete(eezyError);
                        }
                        catch (PlatformException e) {
                            index += 1;
                            mLogger.error("Problem during the synchronization of error", e);
                        }
                        catch(Exception ex){
                            index += 1;
                            mLogger.error("Problem during the synchronization of error", new PlatformException(CodeException.SYNCHRONIZE_ERROR, "Error during download file", ex));
                        }
                    }
                }
            }
            catch (PlatformException e) {
                mLogger.error("Error during download files.", e);
            }
            catch(Exception ex){
                mLogger.error("Error during download files.", new PlatformException(CodeException.SYNCHRONIZE_ERROR, "Error during download file", ex));
            }
        }
    }
}
