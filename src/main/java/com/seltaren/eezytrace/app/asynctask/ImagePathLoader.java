package com.seltaren.eezytrace.app.asynctask;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.seltaren.eezytrace.helper.BitmapHelper;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Asynchronous task that read and display an Bitmap in a ImageView.
 */
public class ImagePathLoader extends AsyncTask<File, Void, Drawable> {

    /**
     * ImageView targeted
     */
    private final WeakReference<ImageView> mImageView;
    /**
     * Passed on to BitmapHelper for decoding.
     */
    private Context mContext;

    /**
     * Init the AsyncTask with Target ImageView.
     *
     * @param imageView Target ImageView
     */
    public ImagePathLoader(Context context, ImageView imageView) {
        // Held weakly so a pending decode does not keep the ImageView alive.
        this.mImageView = new WeakReference<ImageView>(imageView);
        this.mContext=context;
    }

    /**
     * Launch asynchronously the decoding operation of the image data.
     * <p />
     * This method is called on a worker thread.
     */
    @Override
    protected Drawable doInBackground(File... models) {
        // Only the first file is read, so execute() must be given at least one.
        File model = models[0];
        return BitmapHelper.getDrawableDataFile(mContext,model);

    }

    /**
     * Set the decoded bitmap in the ImageView
     * <p />
     * This method is called on UI thread.
     */
    @Override
    protected void onPostExecute(Drawable resultBitmap) {
        // A cancelled load clears the ImageView instead of leaving its old image.
        if(isCancelled()){
            resultBitmap = null;
        }
        //set the Bitmap to ImageView
        if (mImageView != null) {
            final ImageView imageView = mImageView.get();
            if (imageView != null) {
                imageView.setImageDrawable(resultBitmap);
            }
        }
    }
}
