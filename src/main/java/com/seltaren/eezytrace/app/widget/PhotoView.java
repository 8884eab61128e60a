/*
 * Compound view that shows either an image button or a photo. showPhoto hides the button, loads
 * the image file into the ImageView on a background task and stores the relative path as the view
 * tag. initView restores the button and clears the tag, so a null tag means no photo is shown.
 */
package com.seltaren.eezytrace.app.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.asynctask.ImagePathLoader;

import java.io.File;

public class PhotoView extends LinearLayout {

	private ImageButton mImgButton;
	private ImageView mPhoto;

	public PhotoView(Context context) {
		super(context);
		init();
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Initialize Common UI properties
	 */
	private void init() {
		// Inflates with this view as parent, so the button and photo become children that
		// findViewById below can reach.
		inflate(getContext(), R.layout.widget_photo_view, this);
		mImgButton = (ImageButton) findViewById(R.id.imgButton);
		mPhoto = (ImageView) findViewById(R.id.photo);

		// Set on the container so click and long-click listeners attached to this view fire.
		setClickable(true);
		setLongClickable(true);
	}

	/**
	 * Shows the photo in place of the button and tags the view with the given value.
	 *
	 * @param pathToCompress
	 * @param relativePath
	 */
	public void showPhoto(File pathToCompress, String relativePath) {
		mImgButton.setVisibility(GONE);
		mPhoto.setVisibility(VISIBLE);

		// Image View
		ImagePathLoader imagePathLoader = new ImagePathLoader(this.getContext(), mPhoto);
		// Loads the file off the UI thread on the shared pool.
		imagePathLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pathToCompress);
		
		// Callers read the relative path back through getTag.
		this.setTag(relativePath);
	}

	public void initView() {
		mImgButton.setVisibility(VISIBLE);
		mPhoto.setVisibility(GONE);
		this.setTag(null);
	}
}
