/*
 * Uploads the pending files of the session tablet in batches, under the UPLOAD_SERVICE back-off
 * key. For each local file, an HMAC-SHA2 content hash is compared with the stored hash. On a
 * change, the file metadata is synchronised and saved before the upload. The record is then marked
 * uploaded. Failures are counted, and once they exceed the configured maximum the run stops.
 */
package com.seltaren.eezytrace.service.intent;

import android.app.IntentService;
import android.content.Intent;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.FileDAO;
import com.seltaren.eezytrace.database.dao.core.TabletDAO;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.helper.HashHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.core.File;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.service.IService;
import com.seltaren.eezytrace.service.server.bean.data.core.FileBean;
import com.seltaren.eezytrace.service.server.exponentialBackoff.BackOffKey;
import com.seltaren.eezytrace.service.server.exponentialBackoff.ExponentialBackOffSingleton;
import com.seltaren.eezytrace.service.server.exponentialBackoff.ExponentialBackOffValue;

import java.util.List;

public class UploadService extends IntentService {
    private static final Logger mLogger = Logger.getLogger(UploadService.class);
    private BackOffKey backOffKey;

    public UploadService() {
        super("UploadService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        backOffKey = new BackOffKey(BackOffKey.ExponentialBackoffKeyType.UPLOAD_SERVICE.name(), BackOffKey.ExponentialBackoffKeyType.UPLOAD_SERVICE);
        ExponentialBackOffValue exponentialBackOffValue = ExponentialBackOffSingleton.getInstance().get(backOffKey);

        // Runs when the device is online and connected with no back-off entry, or when the
        // back-off value allows a start.
        if ((EezyTraceApplication.getInstance().isOnlineAndConnectedToServer() && (exponentialBackOffValue == null)) || (ExponentialBackOffSingleton.getInstance()
        .canStart(exponentialBackOffValue))) {
            try {
                final int uploadBatchSize = getResources().getInteger(R.integer.uploadBatchSize);
                final int synchroErrorMaxSendError = getResources().getInteger(R.integer.synchroErrorMaxSendUpload);

                EezyTraceApplication application = (EezyTraceApplication) getApplication();
                IService service = application.getService();

                // The error count is shared across all batches. The loop goes on while files are
                // pending and sendError is at most the maximum, so with a maximum of 3 it stops
                // after the fourth failure.
                int sendError = 0;
                SessionApplication sessionApplication = new SessionApplication();
                // A new SessionApplication instance is created only to read the tablet code, which
                // then looks up the tablet by serial number.
                String codeTablet = sessionApplication.getTabletCode(getApplicationContext());
                Tablet tablet = TabletDAO.getInstance().findBySerialNumber(codeTablet);
                // The pending count is queried again before each batch. A batch holds at most
                // uploadBatchSize files.
                while ((FileDAO.getInstance().countToUpload(tablet) > 0) && (sendError <= synchroErrorMaxSendError)) {
                    final List<File> filesToUpload = FileDAO.getInstance().findToUpload(uploadBatchSize, tablet);

                    for (File file : filesToUpload) {
                        mLogger.debug("File to upload : " + file.getName());
                        java.io.File fileToUpload;
                        try {
                            fileToUpload = FileHelper.getDataFile(file.getPath());

                            if (fileToUpload != null) {
                                String hash = HashHelper.hashFile(HashHelper.EnumHashAlgo.REQUEST_ALGO_HMAC_SHA2, fileToUpload);
                                // When the stored hash no longer matches the file content, the new
                                // hash is sent through synchronizeFile and saved before the
                                // upload, so the server has the current hash first.
                                if (!hash.equalsIgnoreCase(file.getHash())) {
                                    file.setHash(hash);

                                    FileBean fileServerBean = new FileBean(file);
                                    service.synchronizeFile(fileServerBean);
                                    FileDAO.getInstance().createOrUpdate(file);
                                }
                                FileBean fileServerBean = new FileBean(file);
                                service.upload(fileServerBean);
                                FileDAO.getInstance().uploaded(file);
                            } else {
                                //if file no exist
                                FileDAO.getInstance().uploaded(file);
                            }
                            mLogger.debug("file : " + file.getName() + " of bean " + file.getUuid() + " is downloaded.");

                        } catch (PlatformException platformException) {
                            // Each failure counts toward the limit and updates the UPLOAD back-off
                            // entry for this file's uuid. Global errors also stop the service
                            // under the UPLOAD_SERVICE key.
                            sendError++;
                            mLogger.error("Problem during the file of bean : " + file.getUuid(), platformException);

                            if (ExponentialBackOffSingleton.getInstance().isGlobalError(platformException)) {
                                ExponentialBackOffSingleton.getInstance().stopService((EezyTraceApplication) getApplication(), backOffKey);
                            }

                            BackOffKey.ExponentialBackoffKeyType.UPLOAD.updateExponentialBackup(file.getUuid());
                        } catch (Exception exception) {
                            // Any other exception is counted and backed off the same way, but it
                            // never stops the service.
                            sendError++;
                            mLogger.error("Problem during the file of bean : "  + file.getUuid(), new PlatformException(CodeException.UPLOAD_ERROR, "Problem during the upload of file of bean : " + file
                                    .getUuid(), exception));

                            BackOffKey.ExponentialBackoffKeyType.UPLOAD.updateExponentialBackup(file.getUuid());
                        }
                    }
                }
            } catch (PlatformException platformException) {
                // Failures outside the per-file handling, such as reading resources or querying
                // pending files, end the whole run.
                mLogger.error("Error during upload files.", platformException);
            } catch (Exception exception) {
                mLogger.error("Error during upload files.", new PlatformException(CodeException.UPLOAD_ERROR, "Error during upload file", exception));
            }
        }
    }
}
