package com.seltaren.eezyandroidlib.widget;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.seltaren.eezyandroidlib.R;
import com.seltaren.eezyandroidlib.activities.EezyCameraMultipleActivity;

import java.io.IOException;
import java.util.List;

/**
 * Customisation of a standard Android preview of camera.
 *
 */
public class EezyCameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    
    /**
     * Camera instance on which events are binded.
     */
    private Camera mCamera;

    private Camera.PictureCallback mPicture;

    /**
     * Current context.
     */
    private Context mContext;

    /**
     * Holder of the surface view.
     */
    private SurfaceHolder mHolder;
    
    private boolean mTakePicture = false;
    
    /**
     * camera may be null. Preview starts only once the surface exists, through the holder
     * callbacks.
     */
    public EezyCameraPreview(Context context, Camera camera) {
        super(context);
        mContext = context;
        mCamera = camera;

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = getHolder();
        mHolder.addCallback(this);

        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    @SuppressWarnings("deprecation")
	public void surfaceCreated(SurfaceHolder holder) {
        refreshCamera(mCamera);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is released and forgotten here. A new one must be supplied through setCamera
        // or refreshCamera before any further preview or capture.
        if(mCamera != null) {
            mCamera.stopPreview();
            mCamera.stopPreview();
            // Callbacks are cleared before release so none reach a released camera.
            mCamera.setOneShotPreviewCallback(null);
            mCamera.setPreviewCallback(null);
            mCamera.setErrorCallback(null);
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        refreshCamera(mCamera);
    }
    
    private final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

        private final MediaActionSound mShutterSound = new MediaActionSound();

        @Override
        public void onShutter() {
            mShutterSound.play(MediaActionSound.SHUTTER_CLICK);
            // The white border marks the capture. refreshCamera clears it again.
            setBackground(getResources().getDrawable(R.drawable.border_camera_white));
        }
    };

    /**
     * Only requests a picture. It is taken on the next successful auto-focus, so after a failed
     * focus or with no camera the request stays pending.
     */
    public void capturePicture() {
        mTakePicture = true;
        if(mCamera != null) {
            mCamera.autoFocus(mAutoFocusCallback);
        }
    }

    /**
     * Callback run once auto-focusing is done. Takes the requested picture
     * when auto-focus succeeded.
     */
    Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
        	
        	// Runs on every focus result, successful or not. It hides the progress indicator and
        	// turns the flash off on mCamera.
        	if ( mContext instanceof EezyCameraMultipleActivity) {
        		((EezyCameraMultipleActivity)mContext).hideProgressIndicator();
        		
        		Camera.Parameters params = mCamera.getParameters();
        		params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        		mCamera.setParameters(params);
        	}
            
            if(success) {
                if(mTakePicture) {
                    camera.takePicture(shutterCallback, null, mPicture);
                    // Cleared after taking, so one request yields one picture.
                    mTakePicture = false;
                }
                
                camera.cancelAutoFocus();
            }
        }
    };

    /**
     * Binds the given camera to the surface and starts the camera preview.
     * @param camera Camera to display.
     */
    @SuppressWarnings("deprecation")
    public void refreshCamera(Camera camera)
    {
        // Removes the capture border set by the shutter callback.
        setBackgroundResource(0);
        
        // Without a surface nothing is started. surfaceCreated calls this again later.
        if (mHolder.getSurface() == null){
            // preview surface does not exist
            return;
        }
        // start preview with new settings
        try {
            this.mCamera = camera;
            if(this.mCamera != null) {
                // Leftover preview callbacks are removed before the display is attached and
                // preview restarted.
                this.mCamera.setOneShotPreviewCallback(null);
                this.mCamera.setPreviewCallback(null);
                this.mCamera.setPreviewCallbackWithBuffer(null);
                this.mCamera.setPreviewDisplay(mHolder);
                this.mCamera.startPreview();
                if (checkIfCameraHasAutofocus()) {
                    mCamera.autoFocus(null);
                }
            }

        } catch (IOException e) {
            // On failure the preview is not started. The camera is kept in mCamera.
            Log.e("Refresh camera", "Error during refresh camera : "+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Check if there is autofocus possibility with current camera.
     *
     * @return Does the camera provides AF.
     */
    private boolean checkIfCameraHasAutofocus() {
        // mCamera must be non-null. A null list of focus modes counts as no auto-focus.
        Camera.Parameters params = mCamera.getParameters();
        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            // Cool now we can focus
            return true;
        }

        // Big deal there is no AF
        return false;
    }
    
    /**
     * Stores the camera only. Preview starts on the next refreshCamera or surface callback.
     */
    public void setCamera(Camera cam) {
        mCamera = cam;
    }

    public void setPictureCallback(Camera.PictureCallback mPicture) {
        this.mPicture = mPicture;
    }
    
    
}
