package com.seltaren.eezytrace.app.asynctask;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.TextView;

import com.seltaren.eezyandroidlib.widget.RotateImageView;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.camera.WebCamMultipleControlUpdateFragment;
import com.seltaren.eezytrace.app.fragment.camera.WebCamMultipleRecordUpdateFragment;
import com.seltaren.eezytrace.helper.BitmapHelper;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.log.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Asynchronous task for saving the webcam photo taken in a file.
 */
public class SaveWebCamPictureFileAsyncTask extends AsyncTask<Void, Void, File> {

	/** The logger. */
	private static final Logger mLogger = Logger
			.getLogger(SaveWebCamPictureFileAsyncTask.class);

	/** The captured picture to write in the file. */
	private Bitmap capturedImage;

	/** The orientation compensation for the picture. */
	private int mOrientationCompensation;

	/** The photo number. */
	private int mPhotoTaken;

	/** The file path. */
	private String mFilePath;
	
	/** The context, expected to be a ProcessusActivity. */
	private Context mContext;

	/** Referencing the back button. */
	private final WeakReference<RotateImageView> mBtnBack;

	/** Referencing the take picture button. */
	private final WeakReference<RotateImageView> mBtnPicture;

	/** Referencing the photo number text view. */
	private final WeakReference<TextView> mPhotoNumber;

	/**
	 * The constructor for the asynchronous picture saving.
	 * 
	 * @param capturedImage
	 *            the picture to writes in file
	 * @param mOrientationCompensation
	 *            the orientation compensation for the picture
	 * @param textView
	 *            view displaying the number of photo taken
	 * @param btnBack
	 * 			  the button back
	 * @param btnPicture
	 * 			  the button to take a picture
	 * @param mPhotoTaken
	 *            the photo number
	 * @param context
	 *            the context
	 */
	public SaveWebCamPictureFileAsyncTask(
			Bitmap capturedImage,
			int mOrientationCompensation, TextView textView, RotateImageView btnBack, RotateImageView btnPicture,
			int mPhotoTaken, Context context) {
		this.capturedImage = capturedImage;
		this.mOrientationCompensation = mOrientationCompensation;
		this.mPhotoNumber = new WeakReference<TextView>(textView);
		this.mBtnBack = new WeakReference<RotateImageView>(btnBack);
		this.mBtnPicture = new WeakReference<RotateImageView>(btnPicture);
		this.mPhotoTaken = mPhotoTaken;
		// The target path is resolved once, on the calling thread, from the photo number, so the
		// background step only works with a plain path string.
		this.mFilePath = FileHelper.getPhotoCaptured(mPhotoTaken).getAbsolutePath();
		this.mContext = context;
	}

	@Override
	protected File doInBackground(Void... params) {

		long beginTime = System.currentTimeMillis();

		// File for the photo of the processus to save
		File pictureFile = new File(mFilePath);

		// The path is logged before the write, so it shows up in the log even when saving fails.
		mLogger.info("IMAGE PATH =   "+mFilePath +" -))))))))))))");
		try {
			// saveBitmapWithBitmap may return a different File, and the returned one is checked
			// and delivered. An IOException is logged and the task returns null.
			pictureFile = BitmapHelper.saveBitmapWithBitmap(pictureFile, capturedImage,
					mOrientationCompensation);
		} catch (IOException e) {
			mLogger.info("Saving webcam picture failed for " + mFilePath + " : " + e);
			return null;
		}

		long endTime = System.currentTimeMillis();

		mLogger.info("Temps de prise de photo : " + (endTime - beginTime));

		// If the file does not exist we return null.
		if (!pictureFile.exists()) {
			// The fragment then receives null rather than a path to a file that was never written.
			pictureFile = null;
		}
		
		return pictureFile;
	}

	/**
	 * Setting the result file to the layout and then to the Processus which is
	 * being created.
	 */
	@Override
	protected void onPostExecute(File result) {
		// A cancelled task touches no view. The views are held weakly, so each one is checked
		// before use. mContext must be a ProcessusActivity, or the cast below throws
		// ClassCastException.
		if (!this.isCancelled()) {
			// Displaying the number of photo taken with success

			final TextView numberPhoto = mPhotoNumber.get();
			if (numberPhoto != null) {
				numberPhoto.setText(Integer.toString(mPhotoTaken));
			}

			final RotateImageView btnBack = mBtnBack.get();
			if (btnBack != null) {
				btnBack.setEnabled(false);
			}

			final RotateImageView btnPicture = mBtnPicture.get();
			if (btnPicture != null) {
				// Both buttons are left disabled after a capture. Nothing in this task enables
				// them again.
				btnPicture.setEnabled(false);
			}

			// Updating the layout based on the mode we are in (control, record)
			Fragment f = ((ProcessusActivity) mContext).getFragmentManager()
					.findFragmentById(R.id.extern_view_container);

			// Only the two webcam fragment types receive the result, and any other fragment leaves
			// it unused.
			if (f instanceof WebCamMultipleControlUpdateFragment) {
				((WebCamMultipleControlUpdateFragment) f)
						.updateControlBackground(result);
			} else if (f instanceof WebCamMultipleRecordUpdateFragment) {
				((WebCamMultipleRecordUpdateFragment) f)
						.updateRecordBackground(result);
			}
		}
	}
}
