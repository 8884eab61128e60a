/*
 * Camera screen that adds photos to one control as PHOTO responses. onCreate reads the id passed
 * to newInstance, loads that control from ControlDAO into a ControlViewBean and takes the local
 * user; onResume rebuilds the bean after a pause so the counters match the database. Each shot
 * reaches the picture callback, which checks the response count against mLimit and hands the bytes
 * to SavePictureFileAsyncTask. updateControlBackground takes a picture file and runs
 * CameraMultipleUpdateControl, which appends the photo to the control through updateControl,
 * deletes the file and re-enables the back and photo buttons.
 */
package com.seltaren.eezytrace.app.fragment.camera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.seltaren.eezyandroidlib.fragment.utils.EezyCameraMultipleFragment;
import com.seltaren.eezyandroidlib.widget.RotateImageView;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.asynctask.SavePictureFileAsyncTask;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.app.helper.UIHelper;
import com.seltaren.eezytrace.beans.record.ControlResponseViewBean;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.record.ControlDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * mControl and mUser are set in onCreate; if the lookup there throws they stay null, and onResume
 * then skips its reload.
 */
public class CameraMultipleControlUpdateFragment extends EezyCameraMultipleFragment {

    /**
     * The Constant ARG_PARAM1.
     */
    private static final String ARG_PARAM1 = "arg1";

    /**
     * Use for debugging.
     */
    private static final Logger mLogger = Logger.getLogger(CameraMultipleControlUpdateFragment.class);


    /**
     * The control.
     */
    private ControlViewBean mControl;

    /**
     * The user.
     */
    private User mUser;

    /**
     * The requested camera size is 640 by 480, with the width given here and the height by the
     * next method.
     */
    @Override
    protected int getWidthCamera() {
        return 640;
    }

    @Override
    protected int getHeightCamera() {
        return 480;
    }

    @Override
    protected int getColorHeaderBackground() {
        return R.color.header_background;
    }

    /**
     * Counts every response of the control, whatever its type; the picture callback compares this
     * count, not the photo count, against mLimit.
     */
    @Override
    protected int getSizeReponses() {
        return mControl.getResponses().size();
    }

    /**
     * Upper bound on photos that this screen hands to the base class.
     */
    @Override
    protected int getLimitPhotos() {
        return 21;
    }

    /**
     * Only responses in photo format are counted here, so this number can be lower than
     * getSizeReponses when the control also holds other responses.
     */
    @Override
    protected int getNumberPhotoTaken() {
        return ControlHelper.getSizeControlFormatPhoto(mControl.getResponses());
    }

    @Override
    protected void initUI() {
    }


    /**
     * The integer stored under ARG_PARAM1 is read back in onCreate and looked up as a control id.
     */
    public static CameraMultipleControlUpdateFragment newInstance(Integer recordId) {
        CameraMultipleControlUpdateFragment fragment = new CameraMultipleControlUpdateFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, recordId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Instantiates a new camera fragment.
     */
    public CameraMultipleControlUpdateFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This fragment always turns mNeedToPopBackStack off, where the record fragment takes it
        // from its arguments.
        mNeedToPopBackStack=false;

        if (getArguments() != null) {
            try {

                // Reads the id stored by newInstance; getInt gives 0 if the key is absent.
                Integer controlId = getArguments().getInt(ARG_PARAM1);

                // Search the control in database
                Control control = ControlDAO.getInstance().findById(controlId);

                // A new bean is filled from the stored control; its response list is what
                // updateControl later appends to.
                mControl = new ControlViewBean();
                mControl.fill(control);
                mUser = SessionApplication.getInstance().getUserLocal();
            } catch (Exception e) {
                // Log the error
                mLogger.error("Error during init activity", new PlatformException(
                        CodeException.STANDARD_EXCEPTION,
                        "Error during init activity", e));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilding from ControlDAO makes both counters and the displayed number reflect what is
        // stored now rather than the bean from onCreate; it runs only when a control was loaded
        // and the base class flag mIsOnPause is set.
        if (mControl!=null && mIsOnPause) {
            try {
                Control control = ControlDAO.getInstance().findById(mControl.getIdOnTablet());
                mControl = new ControlViewBean();
                mControl.fill(control);

                // get the number of photo
                mSizeResponses = getSizeReponses();
                // mPhotoTaken is reset here too, so the next shot numbers itself from the stored
                // photo count.
                mPhotoTaken = getNumberPhotoTaken();

                // update photo number icon
                mPhotoNumber.setText(String.valueOf(mPhotoTaken));

            } catch (DatabaseException e) {

                // User feedback and logging of the error
                mLogger.error(
                        getActivity(),
                        "Error during getting control's data back",
                        e
                );
            }
        }
    }

    /**
     * The activity is told first that the photo updater closes; then the fragment tagged
     * camera_fragment is removed from the activity's framework fragment manager and this
     * fragment's back stack is popped at once.
     */
    @Override
    protected void onBackClicked() {
        ((ProcessusActivity)getActivity()).onClosePhotoUpdater();

        // close the camera fragment
        getActivity().getFragmentManager().beginTransaction().remove(getActivity().getFragmentManager().findFragmentByTag("camera_fragment")).commit();

        getFragmentManager().popBackStackImmediate();

    }

    @Override
    protected Camera.PictureCallback getPictureCallback(){
        return pictureCallback();
    }

    private Camera.PictureCallback pictureCallback() {
        return new Camera.PictureCallback() {

            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // reset camera preview
                mPreview.refreshCamera(camera);

                // hide progress indicator
                hideProgressIndicator();

                // A shot is accepted only while the response count is under mLimit: with a limit
                // of 21 and 20 responses, the shot is counted, the count becomes 21, and the next
                // shot shows the maximum dialog instead.
                if (mSizeResponses < mLimit) {
                    mSizeResponses++;

                    // compensation for tabletSize
                    if (mOrientationCompensation == 0 && !UIHelper.isBigScreen(mContext)) {
                        // Set at most once: after this the value is no longer 0, so later shots
                        // keep 90 on small screens, while large screens keep whatever compensation
                        // they had.
                        mOrientationCompensation = 90;
                    }

                    // Save the picture in a file
                    SavePictureFileAsyncTask asyncTask =
                            new SavePictureFileAsyncTask(
                                    data,                       // Data of the picture
                                    mOrientationCompensation,   // If tabletSize, use compensation
                                    mPhotoNumber,               // Image view displaying the photo number
                                    mButtonBack,                // Button back
                                    mRotateImagePhotoNumber,                    // Button photo
                                    ++mPhotoTaken,              // photo number
                                    mContext
                            );
                    // The serial executor runs saves one at a time in shot order; mPhotoTaken was
                    // pre-incremented in the call, so the first shot after 0 photos is passed as
                    // 1.
                    asyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                } else {
                    // Past the limit the picture data is dropped and a dialog explains the
                    // maximum; its only button just dismisses it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.max_response_title);
                    builder.setMessage(R.string.max_response_alert);
                    builder.setPositiveButton(R.string.dialog_button_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Close the dialog
                            dialog.dismiss();
                        }
                    });
                    AlertDialog aDialog = builder.create();
                    aDialog.show();
                }
            }
        };

    }


    /**
     * Tapping the photo number hands the control's record and tablet id to
     * IntentHelper.getPhotoViewerControlIntent, together with -1 and true.
     */
    @Override
    protected View.OnClickListener getActionToPhotoNumberListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {


              IntentHelper.getPhotoViewerControlIntent(
                        getActivity(),
                        mControl.getRecord(),
                        mControl.getIdOnTablet(),
                        -1,
                        true
                );
            }
        };
    }


    /**
     * The file-to-control work runs on a background task; the back and photo buttons are passed so
     * the task can enable them again once it ends.
     */
    public void updateControlBackground(File file) {
        // Launch asynchronous task to save the photo in the control
        CameraMultipleUpdateControl saver = new CameraMultipleUpdateControl(mButtonBack, mRotateImagePhotoNumber);
        saver.execute(file);
    }


    /**
     * Builds a Control from the bean, lets ControlHelper create the response of the given type
     * from object, then mirrors that response into a view bean linked back to mControl and
     * appended to its responses, so getNumberPhotoTaken and getSizeReponses see it without a
     * reload. The control is then marked SUCCESS for mUser.
     */
    protected void updateControl(Object object, TypeResponse.EnumTypeResponse enumType) throws PlatformException {
        Control control = mControl.create();
        ControlResponse controlResponse = ControlHelper.createOrUpdateResponse(control, null, enumType, object);

        ControlResponseViewBean controlResponseViewBean = new ControlResponseViewBean();
        controlResponseViewBean.fill(controlResponse);

        controlResponseViewBean.setControl(mControl);

        mControl.getResponses().add(controlResponseViewBean);

        ControlHelper.updateState(EnumControlState.SUCCESS, control, mUser);
    }

    /**
     * Weak references keep the task from holding the buttons alive if the view goes away before it
     * finishes.
     */
    private class CameraMultipleUpdateControl extends AsyncTask<File, Void, Boolean> {

        private final WeakReference<RotateImageView> mBtnBack;
        private final WeakReference<RotateImageView> mBtnPicture;

        public CameraMultipleUpdateControl(RotateImageView btnBack, RotateImageView btnPicture) {
            super();
            mBtnBack = new WeakReference<RotateImageView>(btnBack);
            mBtnPicture = new WeakReference<RotateImageView>(btnPicture);
        }

        @Override
        protected Boolean doInBackground(File... params) {
            File file = params[0];
            Boolean success = false;

            // A null file ends the task with false, which still re-enables the buttons.
            if (file != null) {
                try {
                    updateControl(Files.toByteArray(file), TypeResponse.EnumTypeResponse.PHOTO);

                    // The file is deleted only after updateControl returns; when either exception
                    // is caught it stays on disk and the result stays false.
                    file.delete();
                    success = true;
                } catch (PlatformException e) {
                    mLogger.error(
                            "unable to write image in file.",
                            e
                    );
                } catch (IOException e) {
                    // An IOException from reading the file is wrapped in a PlatformException coded
                    // IO_ERROR before logging.
                    mLogger.error(
                            "unable to write image in file.",
                            new PlatformException(
                                    CodeException.IO_ERROR,
                                    "unable to write image in file.",
                                    e
                            )
                    );
                }
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The buttons are enabled again whatever the result. The activity is told only on
            // success.
            if (!isCancelled()) {
                final RotateImageView btnBack = mBtnBack.get();
                if (btnBack != null) {
                    btnBack.setEnabled(true);
                }

                final RotateImageView btnPictur = mBtnPicture.get();
                if (btnPictur != null) {
                    btnPictur.setEnabled(true);
                }

                if (success) {
                    ((ProcessusActivity)getActivity()).onCameraAddPicture();
                }
            }
        }
    }

}
