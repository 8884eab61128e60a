/*
 * Uploads files waiting in local storage to the server in batches, from the IntentService worker
 * thread and only when the device is online. The batch size and failure allowance come from the
 * integer resources uploadBatchSize and synchroErrorMaxSendUpload. getFileToUploadStates decides
 * which file states count as waiting. Each file is sent through the application's service, which
 * must be an EezyServiceHttp, and the returned File is marked as uploaded in FileDAO.
 */
package com.seltaren.eezyandroidlib.service.intent;

import android.app.IntentService;
import android.content.Intent;

import com.seltaren.eezyandroidlib.EezyApplication;
import com.seltaren.eezyandroidlib.R;
import com.seltaren.eezyandroidlib.bean.File;
import com.seltaren.eezyandroidlib.database.dao.FileDAO;
import com.seltaren.eezyandroidlib.exception.PlatformException;
import com.seltaren.eezyandroidlib.helper.NetworkHelper;
import com.seltaren.eezyandroidlib.log.Logger;
import com.seltaren.eezyandroidlib.service.EezyServiceHttp;

import java.util.List;

public abstract class AbstractUploadService extends IntentService {

	private static final Logger mLogger = Logger.getLogger(AbstractUploadService.class);

	public AbstractUploadService() {
		super("UploadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (NetworkHelper.isOnline(this.getApplicationContext())) {

			try {

				int downloadBatchSize = this.getResources().getInteger(R.integer.uploadBatchSize);
				int synchroErrorMaxSendError = this.getResources().getInteger(R.integer.synchroErrorMaxSendUpload);

				EezyApplication application = (EezyApplication) this.getApplication();
				// A ClassCastException from any other IService type is caught by the outer handler
				// and logged with code 78.
				EezyServiceHttp service = (EezyServiceHttp) application.getService();
				
				int index = 0;
				// Failures are counted across batches and checked only between them: with a limit
				// of 2, the run stops after the batch in which the third failure happens.
				while (FileDAO.getInstance().countToUpload(this.getFileToUploadStates()) > 0 && index <= synchroErrorMaxSendError) {

					List<File> fileToDownload = FileDAO.getInstance().findToUploadWithLimit(downloadBatchSize, this.getFileToUploadStates());

					for (File fileBean : fileToDownload) {

						mLogger.debug("File to upload : " + fileBean.getName());

						try {
							File fileresult = service.upload(fileBean);
							// The File returned by the upload, not the local one, is what gets
							// marked as uploaded.
							FileDAO.getInstance().uploaded(fileresult);
							mLogger.debug("file : " + fileBean.getName() + " of bean " + fileBean.getId() + " is downloaded.");
						} catch (PlatformException e) {
							// A failed file counts toward the limit and the rest of the batch is
							// still tried.
							index++;
							mLogger.error(
									"Problem during the file of bean : " + fileBean.getId(), e);
						} catch (Exception e) {
							index++;
							mLogger.error(
									"Problem during the file of bean : " + fileBean.getId(),
									new PlatformException(78,
											"Problem during the upload of file of bean : " + fileBean.getId(), e));
						}
					}
				}
			} catch (PlatformException e) {
				mLogger.error("Error during upload files.", e);
			} catch (Exception e) {
				mLogger.error("Error during upload files.", new PlatformException(78, "Error during upload file", e));
			}
		}

	}
	
	/**
	 * The same states go to both countToUpload and findToUploadWithLimit, so the loop check and
	 * the fetched batch use one selection.
	 */
	protected abstract String[] getFileToUploadStates();

}
