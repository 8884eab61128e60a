/*
 * Decodes an image file into a Drawable in the background and sets it on a TouchImageView once
 * done. A File given to the constructor takes precedence over the ControlResponse passed to
 * execute. The view is held weakly, so a view that has been collected is simply skipped.
 */
package com.seltaren.eezytrace.app.asynctask;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.seltaren.eezyandroidlib.widget.TouchImageView;
import com.seltaren.eezytrace.helper.BitmapHelper;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.core.File;
import com.seltaren.eezytrace.models.record.ControlResponse;

import java.lang.ref.WeakReference;

public class LoadPhotoAsyncTask extends AsyncTask<ControlResponse, Void, Drawable> {

	private static final Logger mLogger = Logger.getLogger(LoadPhotoAsyncTask.class);

	private Context mContext;
	private File mFile = null;
	/**
	 * A weak reference keeps the pending task from holding the view alive.
	 */
	private final WeakReference<TouchImageView> mTouchImageView;

	/**
	 * Async task to load a photo into a TouchImageView
	 *
	 * @param context
	 * @param touchImageView
	 */
	public LoadPhotoAsyncTask(Context context, TouchImageView touchImageView) {
		mContext = context;
		mTouchImageView = new WeakReference<TouchImageView>(touchImageView);
	}

	public LoadPhotoAsyncTask(Context context, TouchImageView touchImageView, File file) {
		mContext = context;
		mTouchImageView = new WeakReference<TouchImageView>(touchImageView);
		mFile = file;
	}

	@Override
	protected Drawable doInBackground(ControlResponse... params) {

		java.io.File dataFile;
		if (mFile != null) {
			dataFile = FileHelper.getDataFile(mFile.getPath());
		} else {
			// Without mFile, execute must receive at least one ControlResponse with a file, or
			// params[0] throws.
			final ControlResponse controlResponse = params[0];
			dataFile = FileHelper.getDataFile(controlResponse.getFile().getPath());
		}
		return BitmapHelper.getDrawableDataFile(mContext, dataFile);
	}

	@Override
	protected void onPostExecute(Drawable resultDrawable) {
		// A cancelled task discards its decoded image instead of applying it.
		if (isCancelled()) {
			resultDrawable = null;
		}

		final TouchImageView touchImageView = mTouchImageView.get();
		if (touchImageView != null && resultDrawable != null) {
			touchImageView.setImageDrawable(resultDrawable);
		}
	}
}
