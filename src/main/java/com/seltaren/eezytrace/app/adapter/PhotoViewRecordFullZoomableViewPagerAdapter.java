/*
 * Shows each File in a list as a full-page zoomable image in a ViewPager. Each page is a new
 * TouchImageView filled by a LoadPhotoAsyncTask on the thread pool and added to the container at
 * full size. Leaving a page clears its bitmap before the view is removed. getItemPosition always
 * returns POSITION_NONE, so any notifyDataSetChanged rebuilds all pages and reloads their photos.
 * State saving is a no-op.
 */
package com.seltaren.eezytrace.app.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.seltaren.eezyandroidlib.widget.TouchImageView;
import com.seltaren.eezytrace.app.asynctask.LoadPhotoAsyncTask;
import com.seltaren.eezytrace.models.core.File;

import java.util.List;

public class PhotoViewRecordFullZoomableViewPagerAdapter extends PagerAdapter {

    private Context context;
    private List<File> data;

    @Override
    public int getCount() {
        // A null list means no pages. instantiateItem is only called for positions below this
        // count.
        return this.data != null ? this.data.size() : 0;
    }

    public List<File> getData() {
        return data;
    }

    public PhotoViewRecordFullZoomableViewPagerAdapter(Context ctx, List<File> files) {
        this.data = files;
        this.context = ctx;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        TouchImageView img = new TouchImageView(container.getContext());
        // The file goes to the task's constructor rather than to execute, so executeOnExecutor
        // below passes no parameters.
        LoadPhotoAsyncTask photoAsyncTask = new LoadPhotoAsyncTask(this.context, img, data.get(position));
        photoAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // FIT_XY stretches the bitmap to the view's bounds without keeping its aspect ratio.
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        return img;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((TouchImageView) view).setImageBitmap(null);
        ((ViewPager) collection).removeView((TouchImageView) view);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as gone, so a data change always re-creates pages through
        // instantiateItem.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view as the page key, which is why identity is enough here.
        return view == ((ImageView) object);
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.data = null;
        this.context = null;
    }
}
