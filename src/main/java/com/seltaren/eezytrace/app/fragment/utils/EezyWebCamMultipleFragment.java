/*
 * Previews a USB webcam through a UVCCameraHandler and captures still pictures, while subclasses
 * supply photo counts, limits, header colour, back handling and what to do with each captured
 * Bitmap. onActivityCreated builds the USBMonitor and camera handler and opens the device picker
 * if no device is known. onStart registers the monitor, and onConnect opens the handler with the
 * granted control block and starts the preview on the view's surface. The capture button calls
 * captureStill, and the camera callback hands each non-null Bitmap to getPictureCallback.
 * Disconnects stop the preview and show a retry panel. onStop closes the camera and onDestroy
 * releases handler and monitor, with usbDevice shared by all these paths to pick the retry route.
 */
package com.seltaren.eezytrace.app.fragment.utils;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.seltaren.eezyandroidlib.widget.IndeterminateProgressView;
import com.seltaren.eezyandroidlib.widget.RotateImageView;
import com.seltaren.eezytrace.R;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usbcameracommon.AbstractUVCCameraHandler;
import com.serenegiant.usbcameracommon.UVCCameraHandler;
import com.serenegiant.widget.CameraViewInterface;

/**
 * Acting as CameraDialog's parent lets the picker dialog fetch the USBMonitor and report back
 * through onDialogResult.
 */
public abstract class EezyWebCamMultipleFragment extends Fragment implements CameraDialog.CameraDialogParent {

    private static final boolean DEBUG = true;    // TODO set false on release
    private static final String TAG = "MainActivity";

    /**
     * set true if you want to record movie using MediaSurfaceEncoder
     * (writing frame data into Surface camera from MediaCodec
     * by almost same way as USBCameratest2)
     * set false if you want to record movie using MediaVideoEncoder
     */
    private static final boolean USE_SURFACE_ENCODER = false;

    /**
     * preview resolution(width)
     * if your camera does not support specific resolution and mode,
     * {@link UVCCamera#setPreviewSize(int, int, int)} throw exception
     */
    private static final int PREVIEW_WIDTH = 640;
    /**
     * preview resolution(height)
     * if your camera does not support specific resolution and mode,
     * {@link UVCCamera#setPreviewSize(int, int, int)} throw exception
     */
    private static final int PREVIEW_HEIGHT = 480;
    /**
     * preview mode
     * if your camera does not support specific resolution and mode,
     * {@link UVCCamera#setPreviewSize(int, int, int)} throw exception
     *
     * 0:YUYV, other:MJPEG
     */
    private static final int PREVIEW_MODE = 1;

    /**
     * Built in onActivityCreated and released and nulled in onDestroy.
     */
    private UVCCameraHandler mCameraHandler;

    private CameraViewInterface mUVCCameraView;
    private IndeterminateProgressView mProgressIndicator;

    private RotateImageView mButtonCapture;

    /**
     * The last connected device, or null when none; set in onConnect and cleared on disconnect and
     * destroy, it decides whether retry shows the picker or re-requests permission.
     */
    private UsbDevice usbDevice;

    protected Context mContext;


    protected View mRootView;

    /**
     * mLimit, mSizeResponses and mPhotoTaken are all filled from subclass getters in
     * onActivityCreated, after initUI.
     */
    protected int mLimit = 0;

    protected RotateImageView mButtonBack;
    protected TextView mPhotoNumber;
    protected RotateImageView mRotateImagePhotoNumber;

    protected int mSizeResponses = 0;
    protected int mPhotoTaken = 0;

    private FrameLayout camera_preview_bg;

    /**
     * Unboxed by the back listener, so it must be non-null by the time back is tapped.
     */
    protected Boolean mNeedToPopBackStack;
    /**
     * Set on pause and never reset in this class.
     */
    protected boolean mIsOnPause;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);
        // Keeps the display on while the camera screen is shown; onDestroy clears the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up later in onActivityCreated, which needs mRootView from here.
        mRootView = inflater.inflate(R.layout.activity_webcam, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final View view = mRootView.findViewById(R.id.camera_view);
        mUVCCameraView = (CameraViewInterface) view;
        camera_preview_bg = (FrameLayout) mRootView.findViewById(R.id.camera_preview_bg);

        // 640 / 480.0 gives 1.333, so the view keeps a 4:3 shape.
        mUVCCameraView.setAspectRatio(PREVIEW_WIDTH / (float) PREVIEW_HEIGHT);

        // The listener passed here gets attach, connect and disconnect events once onStart
        // registers the monitor.
        mUSBMonitor = new USBMonitor(getActivity(), this, mOnDeviceConnectListener);

        // With USE_SURFACE_ENCODER false the encoder argument is 1.
        mCameraHandler = UVCCameraHandler.createHandler(getActivity(), this, mUVCCameraView,
                USE_SURFACE_ENCODER ? 0 : 1, PREVIEW_WIDTH, PREVIEW_HEIGHT, PREVIEW_MODE);
        mCameraHandler.addCallback(callback);

        mProgressIndicator = (IndeterminateProgressView) mRootView.findViewById(R.id.progressIndicator);
        if (mProgressIndicator != null) {
            // The indicator colours are the subclass header colour and white, each resolved from a
            // resource id.
            mProgressIndicator.setColorScheme(getResources().getColor(getColorHeaderBackground()), getResources().getColor(R.color.eezyWhite));
        }

        mButtonCapture = (RotateImageView) mRootView.findViewById(R.id.btnCaptureWebcam);

        mButtonBack = (RotateImageView) mRootView.findViewById(R.id.btnBack);
        mRotateImagePhotoNumber = (RotateImageView) mRootView.findViewById(R.id.rotateImagePhotoNumber);
        mPhotoNumber = (TextView) mRootView.findViewById(R.id.nbPhoto);
        // On first creation usbDevice is null, so the user is always asked to pick a camera.
        if (usbDevice == null) {
            CameraDialog.showDialog(getActivity(), this);
        }
        initUI();
        // Read after initUI so the subclass can prepare whatever these getters rely on.
        mSizeResponses = getSizeReponses();
        mLimit = getLimitPhotos();
        mPhotoTaken = getNumberPhotoTaken();

        mButtonCapture.setOnClickListener(mOnClickListener);
        mButtonBack.setOnClickListener(backListener);
        mRotateImagePhotoNumber.setOnClickListener(getActionToPhotoNumberListener());
        mPhotoNumber.setText(String.valueOf(mPhotoTaken));
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsOnPause = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Null checks matter because onDestroy nulls both fields.
        if (mUSBMonitor != null) {
            mUSBMonitor.register();
        }
        if (mUVCCameraView != null) {
            mUVCCameraView.onResume();
        }
    }

    @Override
    public void onStop() {
        // The camera is closed before the view pauses, so the preview stops writing to the surface
        // first.
        mCameraHandler.close();
        if (mUVCCameraView != null) {
            mUVCCameraView.onPause();
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Nulling after release lets the null checks elsewhere see the handler as gone.
        if (mCameraHandler != null) {
            mCameraHandler.release();
            mCameraHandler = null;
        }
        if (mUSBMonitor != null) {
            mUSBMonitor.destroy();
            mUSBMonitor = null;
        }
        usbDevice = null;
        mUVCCameraView = null;
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
                case R.id.btnCaptureWebcam:
                    // Taps while no camera is open are ignored, with no feedback or capture.
                    if (mCameraHandler.isOpened()) {
                        manageClickUIDisplay();
                        mCameraHandler.captureStill();
                    }
                    break;
            }
        }
    };

    /**
     * Gives capture feedback with a progress spinner, a click sound and a white preview border; a
     * subclass hides the spinner through hideProgressIndicator.
     */
    private void manageClickUIDisplay() {
            mProgressIndicator.setVisibility(View.VISIBLE);
            AudioManager mgr=(AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            mgr.playSoundEffect(AudioManager.FX_KEY_CLICK);
        camera_preview_bg.setBackground(getResources().getDrawable(R.drawable.border_camera_white));
    }

    /**
     * start camera preview on the camera view surface
     */
    private void startPreview() {
        // The preview draws into a Surface wrapping the camera view's texture; hiding the
        // disconnected panel is posted to the UI thread whatever thread this runs on.
        final SurfaceTexture st = mUVCCameraView.getSurfaceTexture();
        mCameraHandler.startPreview(new Surface(st));
        getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideCameraDisconnectedLayout();
                                        }
                                    }
        );
    }

    private void showCameraDisconnected() {
        mRootView.findViewById(R.id.camera_disconnected).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.no_camera_connected_retry_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no remembered device the picker reopens; otherwise permission is
                        // requested again for that device.
                        if (usbDevice == null) {
                            CameraDialog.showDialog(getActivity(), EezyWebCamMultipleFragment.this);
                        } else if (usbDevice != null && getUSBMonitor() != null) {
                            getUSBMonitor().requestPermission(usbDevice);
                        }
                    }
                }
        );
    }

    private void hideCameraDisconnectedLayout() {
        mRootView.findViewById(R.id.camera_disconnected).setVisibility(View.GONE);
    }

    /**
     * to access from CameraDialog
     */
    @Override
    public USBMonitor getUSBMonitor() {
        return mUSBMonitor;
    }

    @Override
    public void onDialogResult(boolean canceled) {
        if (DEBUG) Log.v(TAG, "onDialogResult:canceled=" + canceled);
        // Cancelling the picker leaves no camera, so the retry panel is shown.
        if (canceled) {
            showCameraDisconnected();
        }
    }

    private USBMonitor mUSBMonitor;
    private final USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new USBMonitor.OnDeviceConnectListener() {
        @Override
        public void onAttach(final UsbDevice device) {
            // Only a remembered device gets a permission request on attach; a newly attached
            // device is ignored while usbDevice is null.
            if (usbDevice != null) {
                if (getUSBMonitor() != null) {
                    getUSBMonitor().requestPermission(usbDevice);
                }
            }
        }

        @Override
        public void onConnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock, final boolean createNew) {
            if (DEBUG) {
                Log.v(TAG, "onConnect:");
            }
            // The device is stored before opening so a later retry can reuse it.
            usbDevice = device;
            mCameraHandler.open(ctrlBlock);
            startPreview();
        }

        @Override
        public void onDisconnect(final UsbDevice device, final USBMonitor.UsbControlBlock ctrlBlock) {
            if (DEBUG) {
                Log.v(TAG, "onDisconnect:");
            }
            if (mCameraHandler != null) {
                mCameraHandler.stopPreview();
            }
            // Clearing the device makes the retry button open the picker instead of re-requesting
            // permission.
            usbDevice = null;

            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    showCameraDisconnected();
                }
            });
        }

        @Override
        public void onDettach(final UsbDevice device) {
        }

        @Override
        public void onCancel(final UsbDevice device) {
        }
    };

    private AbstractUVCCameraHandler.CameraCallback callback = new AbstractUVCCameraHandler.CameraCallback() {
        @Override
        public void onOpen() {
        }

        @Override
        public void onClose() {
        }

        @Override
        public void onStartPreview() {
            hideCameraDisconnectedLayout();
        }

        @Override
        public void onPictureCaptured(Bitmap file) {
            // Null Bitmaps are dropped; each valid one goes to the subclass callback.
            if (file != null) {
                getPictureCallback().onPictureTaken(file);
            }
        }

        @Override
        public void onError(Exception e) {

        }
    };

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Either leaves by popping the back stack or lets the subclass decide.
            if (mNeedToPopBackStack) {
                getActivity().getFragmentManager().popBackStackImmediate();
            } else {
                onBackClicked();
            }
        }
    };

    /**
     * Called by subclasses once a capture has been handled, to undo the spinner shown on click.
     */
    public void hideProgressIndicator() {
        mProgressIndicator.setVisibility(View.GONE);
    }

    protected abstract void initUI();

    protected abstract int getSizeReponses();

    protected abstract int getLimitPhotos();

    protected abstract View.OnClickListener getActionToPhotoNumberListener();

    protected abstract int getNumberPhotoTaken();

    protected abstract int getColorHeaderBackground();

    protected abstract WebCamPictureCallback getPictureCallback();

    protected abstract void onBackClicked();

}
