/*
 * Shows each ControlResponse in a list as a full-page zoomable image in a ViewPager. For each
 * page, instantiateItem creates a TouchImageView, starts a LoadPhotoAsyncTask for that response on
 * the thread pool, and adds the view to the container at full size. destroyItem clears the bitmap
 * and removes the view. Because getItemPosition always returns POSITION_NONE, notifyDataSetChanged
 * rebuilds every page. No page state is saved or restored.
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
import com.seltaren.eezytrace.models.record.ControlResponse;

import java.util.List;

public class PhotoViewControlFullZoomableViewPagerAdapter extends PagerAdapter {
	private Context context;
	private List<ControlResponse> data;

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}
	public List<ControlResponse> getData() {
		return data;
	}
	public PhotoViewControlFullZoomableViewPagerAdapter(Context ctx, List<ControlResponse> controls) {
		this.data = controls;
		this.context = ctx;
	}
	@Override
	public View instantiateItem(ViewGroup container, int position) {
		TouchImageView img = new TouchImageView(container.getContext());
		LoadPhotoAsyncTask photoAsyncTask = new LoadPhotoAsyncTask(context, img);
		// The response goes in as the task's execute parameter. The shared thread pool lets
		// neighbouring pages load their photos at the same time, where plain execute would queue
		// them one after another.
		photoAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data.get(position));
		// -1 is MATCH_PARENT for both width and height, so the image fills the page.
		container.addView(img, -1, -1);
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
		// POSITION_NONE makes the pager drop every page on notifyDataSetChanged and call
		// instantiateItem again. List changes show up, but each visible photo is loaded again.
		return PagerAdapter.POSITION_NONE;
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The object returned by instantiateItem is the view itself, so a reference comparison
		// identifies it.
		return view == ((ImageView) object);
	}
	@Override
	public void finishUpdate(View container) { }
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) { }
	@Override
	public Parcelable saveState() {
		return null;
	}
	@Override
	public void startUpdate(View container) {
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		this.data = null;
		this.context = null;
	}
}
