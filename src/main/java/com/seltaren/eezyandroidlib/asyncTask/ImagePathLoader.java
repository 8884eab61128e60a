/*
 * Decodes a bitmap from a file path off the UI thread and sets it on an image view held weakly, so
 * a view that has been discarded is simply skipped.
 */
package com.seltaren.eezyandroidlib.asyncTask;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.seltaren.eezyandroidlib.helper.BitmapHelper;

import java.lang.ref.WeakReference;

/**
 * Load a bitmap from a file path and set it to the image view object.
 * 
 */
public class ImagePathLoader extends AsyncTask<String, Void, Bitmap> {

    private final WeakReference<ImageView> mImageView;

    public ImagePathLoader(ImageView imageView) {
        mImageView = new WeakReference<ImageView>(imageView);
    }

    @Override
    protected Bitmap doInBackground(String... pictureData) {
        // Only the first argument is used, so execute must be called with at least one path.
        String imagePath = pictureData[0];
        return BitmapHelper.getBitmap(imagePath);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (isCancelled()) {
            // A cancelled task sets a null bitmap, which clears the view.
            bitmap = null;
        }
        final ImageView imageView = mImageView.get();
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
