/*
 * Runs a reusable camera screen for taking a series of photos. Subclasses supply the picture size,
 * header color, photo counts, picture callback and click actions; this base opens a camera,
 * attaches an EezyCameraPreview to the preview layout and wires the capture, flash and back
 * buttons. Views are looked up in onActivityCreated before initUI and the count hooks run, so
 * those hooks may use the view fields. The camera is released in onPause and onDestroy and
 * reopened in onResume or onActivityCreated whenever mCamera is null. An orientation listener
 * rotates the on-screen controls in 90-degree steps as the device turns, while the flash and
 * capture listeners share the flash state held in isFlashOn and flashParameter.
 */
package com.seltaren.eezyandroidlib.fragment.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltaren.eezyandroidlib.R;
import com.seltaren.eezyandroidlib.widget.EezyCameraPreview;
import com.seltaren.eezyandroidlib.widget.IndeterminateProgressView;
import com.seltaren.eezyandroidlib.widget.RotateImageView;
import com.seltaren.eezyandroidlib.widget.RotateLayout;

public abstract class EezyCameraMultipleFragment extends Fragment {

    //------------------------------ Attributes ------------------------------

	public static final int ORIENTATION_HYSTERESIS = 5;

    protected Context mContext;

    protected boolean mIsOnPause;

    /**
     * Last rounded device orientation (0, 90, 180 or 270), or ORIENTATION_UNKNOWN until the first
     * usable sensor reading; it is fed back into roundOrientation as the history.
     */
    protected int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;

    /**
     * Sum of mOrientation and the display rotation of camera 0, not wrapped to 360; it is only
     * compared with the newly computed sum so the controls are rotated once per change.
     */
    protected int mOrientationCompensation = 0;

    /**
     * Open camera, or null while released; the null checks in onResume and onActivityCreated
     * decide from this whether to reopen.
     */
    protected Camera mCamera;

    protected EezyCameraPreview mPreview;

    protected RelativeLayout mCameraPreviewLayout;

    protected OrientationEventListener mOrientationListener;

    private RotateImageView mButtonCapture;
    private IndeterminateProgressView mProgressIndicator;
    protected RotateImageView mButtonBack;
    private RotateImageView mButtonflashIcon;
    private ImageView mButtonFlash;
    /**
     * Parameters last written with a flash mode; null until the flash button is first pressed, and
     * while null the capture listener leaves the camera parameters alone.
     */
    private Camera.Parameters flashParameter;
    /**
     * Survives camera release, so initCamera can restore the flash button icons after a resume.
     */
    private boolean isFlashOn = false;

    private View mRootView;

    protected RotateImageView mRotateImagePhotoNumber;
    private RotateLayout mRotateLayoutPhotoNumber;
    protected TextView mPhotoNumber;
    /**
     * Read unboxed in onResume and in the back listener, so subclasses must set it before either
     * runs; true pops the back stack, false removes the fragment or calls onBackClicked.
     */
    protected Boolean mNeedToPopBackStack;

    //------------------------------ Overrided methods ------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);
        // Keeps the screen awake for the whole life of the fragment; the flag is cleared again in
        // onDestroy.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored so onActivityCreated can look up the child views inside it.
        mRootView = inflater.inflate(R.layout.activity_camera_multiple, container, false);
        return mRootView;
    }

    protected int mLimit = 0;
    protected int mSizeResponses = 0;
    protected int mPhotoTaken = 0;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mProgressIndicator = (IndeterminateProgressView) mRootView.findViewById(R.id.progressIndicator);
        if (mProgressIndicator != null) {
            mProgressIndicator.setColorScheme(getResources().getColor(getColorHeaderBackground()), getResources().getColor(R.color.eezyWhite));
        }

        mButtonCapture = (RotateImageView) mRootView.findViewById(R.id.btnCapture);
        mButtonflashIcon = (RotateImageView) mRootView.findViewById(R.id.flash_icon);
        mButtonFlash = (ImageView) mRootView.findViewById(R.id.flash);
        mButtonBack = (RotateImageView) mRootView.findViewById(R.id.btnBack);
        mRotateLayoutPhotoNumber = (RotateLayout) mRootView.findViewById(R.id.rotateLayoutPhotoNumber);
        mRotateImagePhotoNumber = (RotateImageView) mRootView.findViewById(R.id.rotateImagePhotoNumber);
        mPhotoNumber = (TextView) mRootView.findViewById(R.id.nbPhoto);
        mCameraPreviewLayout = (RelativeLayout) mRootView.findViewById(R.id.cameraPreview);

        // Runs after all view fields are assigned, so subclasses can adjust those views in initUI.
        initUI();

        // Subclass-supplied counts are cached in protected fields; mPhotoTaken is shown in the
        // counter immediately.
        mSizeResponses = getSizeReponses();
        mLimit = getLimitPhotos();
        mPhotoTaken = getNumberPhotoTaken();

        mPhotoNumber.setText(String.valueOf(mPhotoTaken));

        //Création du OrientationEventListener
        mOrientationListener = new MyOrientationEventListener(getActivity());
        mOrientationListener.enable();
        // Opens the camera only if none is open and the device reports any camera; onResume
        // handles the case of no camera.
        if (mCamera == null && hasCamera(mContext))
            initCamera();

        //Gestion des button
        mButtonCapture.setOnClickListener(mCaptureListener);
        mButtonFlash.setOnClickListener(mFlashListener);
        mButtonBack.setOnClickListener(backListener);
        mButtonflashIcon.setOnClickListener(mFlashListener);

        mRotateImagePhotoNumber.setOnClickListener(getActionToPhotoNumberListener());
    }


    @Override
    public void onDestroy() {
        // Sensor callbacks are stopped before the camera is released, so the listener does not
        // keep running after the fragment is destroyed.
        mOrientationListener.disable();
        releaseCamera();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        mOrientationListener.disable();
        // Frees the camera while paused; because releaseCamera sets mCamera to null, onResume
        // reopens it.
        releaseCamera();
        mIsOnPause = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mOrientationListener.enable();
        // Without any camera the fragment removes itself, either by popping the back stack or by
        // removing the fragment added under the tag camera_fragment, so in the second case the
        // host must have used that tag.
        if (!hasCamera(mContext)) {
            Toast.makeText(mContext, getString(R.string.phone_has_no_camera), Toast.LENGTH_LONG).show();
            if(mNeedToPopBackStack) {
                getActivity().getFragmentManager().popBackStackImmediate();
            } else {
                getActivity().getFragmentManager().beginTransaction().remove(getActivity().getFragmentManager().findFragmentByTag("camera_fragment")).commit();
            }
            return;
        }
        if (mCamera == null)
            initCamera();
    }


    //------------------------------ Private methods ------------------------------

    private void initCamera() {

        // findFrontFacingCamera returns 0 both when camera 0 faces front and when no camera faces
        // front, so in either case camera 0 is opened; a front camera at a higher index sends
        // control to the back-facing branch.
        if (findFrontFacingCamera() == 0) {
            releaseCamera();
            mCamera = Camera.open(findFrontFacingCamera());
            Camera.Parameters params = mCamera.getParameters();
            int width = getWidthCamera();
            int height = getHeightCamera();
            // The same subclass-supplied size is used for both the picture and the preview.
            params.setPictureSize(width, height);
            params.setPreviewSize(width, height);
            mCamera.setParameters(params);
            mPreview = new EezyCameraPreview(mContext, mCamera);
            mCameraPreviewLayout.addView(mPreview);
            mPreview.setKeepScreenOn(true);
            // Display orientation is computed for camera id 0 whichever camera was opened, from
            // the current display rotation.
            setCameraDisplayOrientation(0, mCamera);
            // Captured photos are delivered to the callback chosen by the subclass.
            mPreview.setPictureCallback(getPictureCallback());
        } else {
            releaseCamera();
            mCamera = Camera.open(findBackFacingCamera());
            Camera.Parameters params = mCamera.getParameters();
            int width = getWidthCamera();
            int height = getHeightCamera();
            params.setPictureSize(width, height);
            params.setPreviewSize(width, height);
            mCamera.setParameters(params);
            mPreview = new EezyCameraPreview(mContext, mCamera);
            mCameraPreviewLayout.addView(mPreview);
            mPreview.setKeepScreenOn(true);
            setCameraDisplayOrientation(0, mCamera);
            mPreview.setPictureCallback(getPictureCallback());
        }
        // Only the icons are restored here; the flash mode itself is written back from
        // flashParameter by the capture listener.
        if (hasFlash(getActivity()) && isFlashOn == true) {

            mButtonFlash.setImageResource(R.drawable.flashactive);
            mButtonflashIcon.setImageResource(R.drawable.flashon);
        }
    }

    /**
     * Returns the index of the first front-facing camera. When camera 0 does not face front the
     * result is first set to 0, then replaced by any later front-facing index. Cameras (back,
     * front) give 1, a single back camera gives 0, and no cameras give -1.
     */
    private int findFrontFacingCamera() {
        int cameraId = -1;
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            } else
                cameraId = 0;
        }
        return cameraId;
    }

    /**
     * Returns the first back-facing camera index, or -1 if no camera reports facing back.
     */
    private int findBackFacingCamera() {
        int cameraId = -1;
        //Search for the back facing camera
        //get the number of cameras
        int numberOfCameras = Camera.getNumberOfCameras();
        //for every camera check
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }


    private boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    private boolean hasFlash(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public void hideProgressIndicator() {
        // Hides the spinner that the capture listener shows; turnOffFlash also calls this.
        mProgressIndicator.setVisibility(View.GONE);
    }

    private void releaseCamera() {
        // The preview is detached and removed first, so it no longer holds the camera when the
        // camera is released, and the next initCamera adds a fresh view instead of a second one.
        if (mPreview != null) {
            mPreview.setCamera(null);
            mPreview.setPictureCallback(null);
            mCameraPreviewLayout.removeView(mPreview);
        }
        if (mCamera != null) {
            // Every callback is cleared before release so none fires on a released camera; nulling
            // mCamera tells callers to reopen.
            mCamera.stopPreview();
            mCamera.setOneShotPreviewCallback(null);
            mCamera.setPreviewCallback(null);
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.setErrorCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }


    /**
     * Converts the display rotation constant into degrees; any other value leaves 0.
     */
    private int getOrientation(Activity activity) {
        int degreesRotation = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                degreesRotation = 0;
                break;
            case Surface.ROTATION_90:
                degreesRotation = 90;
                break;
            case Surface.ROTATION_180:
                degreesRotation = 180;
                break;
            case Surface.ROTATION_270:
                degreesRotation = 270;
                break;
        }
        return degreesRotation;
    }

    /**
     * Computes the angle for Camera.setDisplayOrientation from the sensor mounting angle and the
     * display rotation. Back camera mounted at 90 with the display at 270: (90 - 270 + 360) % 360
     * = 180. Front camera mounted at 270 with the display at 90: (270 + 90) % 360 = 0, then
     * mirrored as (360 - 0) % 360 = 0.
     */
    protected int getRotation(int idCamera) {
        int result = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(idCamera, info);

        int degrees = getOrientation(getActivity());

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            // compensate the mirror
            result = (360 - result) % 360;
        } else {
            // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    protected void setCameraDisplayOrientation(int idCamera, Camera camera) {
        int degreesRotation = getRotation(idCamera);
        camera.setDisplayOrientation(degreesRotation);
    }

    //------------------------------ Abstract methods ------------------------------

    /**
     * Abstract Method to get Color Header
     *
     * @return int color R.color
     */
    protected abstract int getColorHeaderBackground();


    //------------------------------ Protected methods ------------------------------

    /**
     * Calcule l'orientation d'un appareil en fonction de la position du portable
     *
     * @param orientation        orientation courrante
     * @param orientationHistory orientation précédente
     * @return l'orientation adéquate
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        // Snaps a raw sensor angle to 0, 90, 180 or 270, but moves away from the previous value
        // only once the shortest angular distance reaches 50 degrees. History 0, reading 60: the
        // distance is 60, so the result is (60 + 45) / 90 * 90 = 90. History 0, reading 350: the
        // distance is min(350, 10) = 10, so 0 is kept. Unknown history, reading 350: 395 / 90 * 90
        // = 360, and 360 % 360 = 0.
        boolean changeOrientation = false;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            changeOrientation = (dist >= 45 + ORIENTATION_HYSTERESIS);
        }
        if (changeOrientation) {
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    /**
     * Pour obtenir la Width d'une photo souhaitez
     * @return width
     */
    protected abstract int getWidthCamera();

    /***
     * Pour obtenir la Height d'une photo souhaitez
     * @return height
     */
    protected abstract int getHeightCamera();

    protected abstract void initUI();

    public IndeterminateProgressView getProgressIndicator() {
        return mProgressIndicator;
    }

    /**
     * Pour definir le nombre max de responses par question
     *
     * @return
     */
    protected abstract int getSizeReponses();

    /**
     * Pour definir le nombre de photos à afficher par response
     *
     * @return
     */
    protected abstract int getLimitPhotos();

    /**
     * Action de la photo du nombre ou bouton Préview
     *
     * @return OnClickListener
     */
    protected abstract View.OnClickListener getActionToPhotoNumberListener();

    /**
     * Methods to know the number of photos selected in a question
     *
     * @return int
     */
    protected abstract int getNumberPhotoTaken();

    /**
     * To do after taking photo
     *
     * @return PictureCallback
     */
    protected abstract Camera.PictureCallback getPictureCallback();

    /**
     * Listener bouton back
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // If mNeedToPopBackStack is true, the back stack is popped at once; otherwise the
            // subclass decides what to do in onBackClicked.
            if(mNeedToPopBackStack) {
                getActivity().getFragmentManager().popBackStackImmediate();
            } else {
                onBackClicked();
            }
        }
    };

    /**
     * Called when the back button is clicked and the back stack is not popped
     */
    protected abstract void onBackClicked();


    //------------------------------ Listeners ------------------------------

    /**
     * Listener bouton capture
     */
    protected View.OnClickListener mCaptureListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The spinner stays visible until hideProgressIndicator is called. Any flash mode
            // chosen earlier is written back to the camera before capturing.
            mProgressIndicator.setVisibility(View.VISIBLE);
            if (flashParameter != null)
                mCamera.setParameters(flashParameter);
            mPreview.capturePicture();
        }
    };

    protected View.OnClickListener mFlashListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (hasFlash(mContext)) {
                // On the first press the current parameters are stored, so flashParameter is
                // non-null, which turnOnFlash and turnOffFlash both require. The icons are
                // switched before the mode is changed.
                if (flashParameter == null)
                    flashParameter = mCamera.getParameters();
                if (!isFlashOn) {

                    mButtonFlash.setImageResource(R.drawable.flashactive);
                    mButtonflashIcon.setImageResource(R.drawable.flashon);
                    turnOnFlash();
                } else {
                    mButtonFlash.setImageResource(R.drawable.flashdisactive2);
                    mButtonflashIcon.setImageResource(R.drawable.flashoff);
                    turnOffFlash();
                }

            } else {
                Toast.makeText(mContext, getString(R.string.phone_has_no_flash), Toast.LENGTH_LONG).show();
            }
        }
    };

    private void turnOnFlash() {
        if (!isFlashOn && mCamera != null && flashParameter != null) {
            // Reads fresh parameters instead of reusing the stored ones, sets flash on, then
            // restarts the preview.
            flashParameter = mCamera.getParameters();
            flashParameter.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            mCamera.setParameters(flashParameter);
            mCamera.stopPreview();
            mCamera.startPreview();
            isFlashOn = true;
        }
    }

    private void turnOffFlash() {
        if (isFlashOn && mCamera != null && flashParameter != null) {
            // Turning the flash off also hides the progress indicator; the preview is not
            // restarted here.
            flashParameter = mCamera.getParameters();
            flashParameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(flashParameter);
            hideProgressIndicator();
            isFlashOn = false;
        }
    }

    //------------------------------ Inner private classes ------------------------------

    /**
     * Listener d'orientation de l'appareil photo
     */
    private class MyOrientationEventListener extends OrientationEventListener {

        public MyOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Unknown readings, such as when the device lies flat, are ignored and the last
            // orientation is kept.
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                return;
            }
            mOrientation = roundOrientation(orientation, mOrientation);
            // Always calculate the up-to-date orientationCompensation.
            int rotationCamera = getRotation(0);
            // Uses camera 0 regardless of which camera is open. The controls rotate, animated to
            // mOrientation, only when this combined value changes.
            int orientationCompensation = mOrientation + rotationCamera;
            if (mOrientationCompensation != orientationCompensation) {
                mOrientationCompensation = orientationCompensation;
                //capture
                mButtonCapture.setOrientation(mOrientation, true);
                //Flash icon
                mButtonflashIcon.setOrientation(mOrientation, true);
                //BtnBack
                mButtonBack.setOrientation(mOrientation, true);
                //rotate text photo number
                mRotateLayoutPhotoNumber.setOrientation(mOrientation, true);
                //rotate image number photo
                mRotateImagePhotoNumber.setOrientation(mOrientation, true);
            }
        }
    }
}
