/*
 * Background task that shrinks a captured photo and shows it. onPreExecute opens a progress dialog
 * on the UI thread. doInBackground decodes the file scaled to the width given by the subclass,
 * re-encodes it and overwrites the same file. onPostExecute reads the file back into the image
 * view and closes the dialog, and onCancelled closes the dialog instead. A null result, from a
 * missing path, an undecodable image or a failed write, leaves the image view untouched.
 */
package com.seltaren.eezyandroidlib.asyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.seltaren.eezyandroidlib.R;
import com.seltaren.eezyandroidlib.exception.PlatformException;
import com.seltaren.eezyandroidlib.helper.BitmapHelper;
import com.seltaren.eezyandroidlib.log.Logger;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Scale the captured photo, write it back to its file and set it to the image view object.
 * 
 */
public abstract class CaptureSaver extends AsyncTask<Void, Void, File> {

    private static final Logger mLogger = Logger.getLogger(CaptureSaver.class);
    private final WeakReference<ImageView> mImageView;
    private WeakReference<String> mImageFilePath;
    /**
     * Strong reference that keeps the path string alive, so the weak reference below is not
     * cleared while this task exists.
     */
    private final String mImageFilePathHolder;
    private int mMaxWidthPhoto;
    private Context mContext;
    protected ProgressDialog mProgress;

    public CaptureSaver(Context context, ImageView imageView, String imageFilePath) {
        mContext = context;
        mImageView = new WeakReference<ImageView>(imageView);
        mImageFilePathHolder = imageFilePath;
        mImageFilePath = new WeakReference<String>(mImageFilePathHolder);
        // getMaxPhotoWidth runs from this constructor, before any subclass constructor body, so an
        // implementation must not depend on subclass fields.
        mMaxWidthPhoto = getMaxPhotoWidth();
    }

    @Override
    protected File doInBackground(Void... none) {
        File photoCaptured = null;

        if (mImageFilePath != null) {
            String path = mImageFilePath.get();
            if (path != null) {
                photoCaptured = new File(path);
                // -1 is passed as the height argument; a null bitmap here ends the task without
                // touching the file.
                Bitmap imageBitmap = BitmapHelper.getScaledBitmap(photoCaptured, mMaxWidthPhoto, -1);
                if (imageBitmap == null) {
                    return null;
                }
                byte[] picture = BitmapHelper.getBitmapAsByteArray(imageBitmap);
                try {
                    Files.write(picture, photoCaptured);
                } catch (IOException e) {
                    PlatformException exception = new PlatformException(80, "I/O exception");
                    mLogger.error("unable to write image in file.", exception);
                    // Returning null makes onPostExecute skip the display step.
                    photoCaptured = null;
                }
            }
        }
        return photoCaptured;
    }

    @Override
    protected void onPreExecute() {
        mProgress = ProgressDialog.show(mContext, mContext.getString(R.string.capture_title), mContext.getString(R.string.capture_message));
    }

    @Override
    protected void onPostExecute(File photoFile) {
        if (isCancelled()) {
            photoFile = null;
        }
        if (photoFile != null) {
            final ImageView imageView = mImageView.get();
            if (imageView != null) {
                try {
                    byte[] photoFileData = Files.toByteArray(photoFile);
                    Bitmap bitmap = BitmapHelper.getBitmap(photoFileData);
                    imageView.setImageBitmap(bitmap);
                    imageView.setVisibility(View.VISIBLE);
                } catch (IOException e) {
                    PlatformException exception = new PlatformException(1, "I/O exception");
                    mLogger.error("unable to write image in file.", exception);
                }
            }
        }
        // The dialog is dismissed on every path through this method, including a failed read.
        mProgress.dismiss();
    }

    @Override
    protected void onCancelled() {
        mProgress.dismiss();
    }

    abstract protected int getMaxPhotoWidth();
}
