/*
 * Captures webcam photos for one control and stores each one as a new response of that control.
 * onCreate loads the control named by the id from newInstance, along with the local user, and
 * onResume reloads both after a pause so the counters match the database. Each picture goes
 * through pictureCallback, which checks the inherited counters against mLimit and then queues
 * SaveWebCamPictureFileAsyncTask on the serial executor. updateControlBackground starts
 * CameraMultipleUpdateControl for a saved file. That task reads the bytes off the UI thread, calls
 * updateControl, deletes the file, re-enables the buttons and tells ProcessusActivity on success.
 */
package com.seltaren.eezytrace.app.fragment.camera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.seltaren.eezyandroidlib.widget.RotateImageView;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.asynctask.SaveWebCamPictureFileAsyncTask;
import com.seltaren.eezytrace.app.fragment.utils.EezyWebCamMultipleFragment;
import com.seltaren.eezytrace.app.fragment.utils.WebCamPictureCallback;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.helper.IntentHelper;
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
 * Fragment that handle photos taken for an control, and save them in database as control responses.
 */
public class WebCamMultipleControlUpdateFragment extends EezyWebCamMultipleFragment{

    /**
     * Key under which newInstance stores the id and onCreate reads it back; both sides must use
     * the same key.
     */
    private static final String ARG_PARAM1 = "arg1";
    private static final Logger mLogger = Logger.getLogger(WebCamMultipleControlUpdateFragment.class);

    private ControlViewBean mControl;
    private User mUser;

    /**
     * Handed to every save task; nothing in this class changes it from 0.
     */
    protected int mOrientationCompensation = 0;

    /**
     * Runs for every captured bitmap and decides whether it may still be stored.
     */
    private WebCamPictureCallback pictureCallback = new WebCamPictureCallback() {
        @Override
        public void onPictureTaken(Bitmap picture) {
            // mSizeResponses is raised here, before the save finishes, so shots taken in quick
            // succession already count against mLimit. For example, with 20 stored and mLimit 21,
            // one more shot is accepted, the counter becomes 21, and the next shot gets the
            // dialog.
            if(mSizeResponses < mLimit){
                mSizeResponses ++;

                // The pre-increment gives the task the new photo number: after three photos it
                // receives 4.
                SaveWebCamPictureFileAsyncTask asyncTask = new SaveWebCamPictureFileAsyncTask(picture, mOrientationCompensation, mPhotoNumber, mButtonBack, mRotateImagePhotoNumber, ++mPhotoTaken, mContext);
                // SERIAL_EXECUTOR runs the saves one at a time, in the order they were taken.
                asyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
                // Over the limit the bitmap is dropped; only an alert is shown.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.max_response_title);
                builder.setMessage(R.string.max_response_alert);
                builder.setPositiveButton(R.string.dialog_button_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dialog.dismiss();
                    }
                });
                AlertDialog aDialog = builder.create();
                aDialog.show();
            }
        }
    };

    @Override
    protected int getColorHeaderBackground() {
        return R.color.header_background;
    }

    @Override
    protected int getSizeReponses() {
        // Counts every response of the control. getNumberPhotoTaken counts through
        // ControlHelper.getSizeControlFormatPhoto instead, so the two values can differ.
        return mControl.getResponses().size();
    }

    @Override
    protected int getLimitPhotos() {
        // Fixed cap for this fragment.
        return 21;
    }

    @Override
    protected int getNumberPhotoTaken() {
        return ControlHelper.getSizeControlFormatPhoto(mControl.getResponses());
    }

    @Override
    protected void initUI(){

    }

    /**
     * create new instance
     */
    public static WebCamMultipleControlUpdateFragment newInstance(Integer recordId) {
        // The value is read back in onCreate as the id that ControlDAO looks up.
        WebCamMultipleControlUpdateFragment fragment = new WebCamMultipleControlUpdateFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, recordId);
        fragment.setArguments(args);
        return fragment;
    }

    public WebCamMultipleControlUpdateFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixed to false here; the record fragment takes this flag from its arguments instead.
        mNeedToPopBackStack = false;

        if (getArguments() != null) {
            // Any exception is only logged. mControl can then stay null, and onResume's null check
            // skips the reload.
            try {
                // getInt yields 0 when the key is absent.
                Integer controlId = getArguments().getInt(ARG_PARAM1);
                Control control;
                control = ControlDAO.getInstance().findById(controlId);
                mControl = new ControlViewBean();
                mControl.fill(control);

                // get current user
                mUser = SessionApplication.getInstance().getUserLocal();
            } catch (Exception e){
                mLogger.error("Error during init activity", new PlatformException(CodeException.STANDARD_EXCEPTION, "Error during init activity", e));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only after a pause (mIsOnPause). Responses are re-read so both counters and the
        // label reflect what is stored.
        if(mControl != null  && mIsOnPause){
            try {
                Control control = ControlDAO.getInstance().findById(mControl.getIdOnTablet());
                mControl = new ControlViewBean();
                mControl.fill(control);
                mSizeResponses = getSizeReponses();
                mPhotoTaken = getNumberPhotoTaken();
                // The label shows the photo count, not the total response count.
                mPhotoNumber.setText(String.valueOf(mPhotoTaken));
            } catch (DatabaseException e) {
                // findById fails before mControl is replaced, so the previous bean stays in use.
                mLogger.error(getActivity(), "Error during getting control's data back", e);
            }

        }
    }


    @Override
    protected WebCamPictureCallback getPictureCallback() {
        return pictureCallback;
    }

    @Override
    protected View.OnClickListener getActionToPhotoNumberListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.getPhotoViewerControlIntent(getActivity(), mControl.getRecord(), mControl.getIdOnTablet(), -1, true);
            }
        };
    }

    /**
     * Clears the preview background and hides the progress indicator. It then passes the back
     * button and photo-number image to the task, which re-enables them when it finishes.
     */
    public void updateControlBackground(File file){
        FrameLayout bg = (FrameLayout) mRootView.findViewById(R.id.camera_preview_bg);
        bg.setBackground(null);
        hideProgressIndicator();
        WebCamMultipleControlUpdateFragment.CameraMultipleUpdateControl task = new WebCamMultipleControlUpdateFragment.CameraMultipleUpdateControl(mButtonBack, mRotateImagePhotoNumber);
        task.execute(file);
    }

    protected void updateControl(Object response,  TypeResponse.EnumTypeResponse enumTypeResponse) throws PlatformException {
        // mControl.create() builds the model Control that the new response and the state change
        // are applied to.
        Control control = mControl.create();

        ControlResponse controlResponse = ControlHelper.createOrUpdateResponse(control, null, enumTypeResponse, response);

        ControlResponseViewBean controlResponseViewBean = new ControlResponseViewBean();
        controlResponseViewBean.fill(controlResponse);
        controlResponseViewBean.setControl(mControl);

        // Appending to the view bean lets getSizeReponses see the new response without a database
        // reload.
        mControl.getResponses().add(controlResponseViewBean);

        // Every added photo sets the control to SUCCESS, recorded against mUser.
        ControlHelper.updateState(EnumControlState.SUCCESS, control, mUser);
    }

    /** Background task that save the picture */
    private class CameraMultipleUpdateControl extends AsyncTask<File, Void, Boolean> {

        /**
         * Weak references keep the task from holding the views alive after the fragment's view is
         * gone.
         */
        private final WeakReference<RotateImageView> mBtnBack;
        private final WeakReference<RotateImageView> mBtnPicture;

        public CameraMultipleUpdateControl(RotateImageView btnBack, RotateImageView btnPicture) {
            this.mBtnBack = new WeakReference<>(btnBack);
            this.mBtnPicture = new WeakReference<>(btnPicture);
        }

        @Override
        protected Boolean doInBackground(File... params) {
            File file = params[0];

            // A null file yields false.
            if(file != null){
                try {
                    // Reads the whole file into memory. The file is deleted only when
                    // updateControl succeeds, so it is kept after any exception.
                    updateControl(Files.toByteArray(file), TypeResponse.EnumTypeResponse.PHOTO);
                    file.delete();
                } catch (PlatformException e) {
                    mLogger.error("unable to write image in file.", e);
                    // Both failure paths log and return false. The IOException is wrapped with
                    // CodeException.IO_ERROR.
                    return false;
                } catch (IOException e) {
                    mLogger.error("unable to write image in file.", new PlatformException(CodeException.IO_ERROR, "unable to write image in file.", e));
                    return false;
                }

                return true;
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On cancel the buttons are not re-enabled here. On failure they are, but the
            // activity is not told.
            if (isCancelled()) {
                return;
            } else {
                // enable back button
                RotateImageView btnBack = mBtnBack.get();
                // The view may already have been collected, so each button is re-enabled only if
                // still reachable.
                if (btnBack != null) {
                    btnBack.setEnabled(true);
                }

                // enable photo capture
                RotateImageView btnPicture = mBtnPicture.get();
                if (btnPicture != null){
                    btnPicture.setEnabled(true);
                }

                // Only a stored photo reaches onCameraAddPicture.
                if (result) {
                    ((ProcessusActivity)getActivity()).onCameraAddPicture();
                }
            }
        }
    }

    /**
     * Tells the activity first, then removes the fragment tagged "camera_fragment" through the
     * activity's manager, then pops the back stack synchronously.
     */
    @Override
    protected void onBackClicked() {
        ((ProcessusActivity)getActivity()).onClosePhotoUpdater();
        getActivity().getFragmentManager().beginTransaction().remove(getActivity().getFragmentManager().findFragmentByTag("camera_fragment")).commit();
        getFragmentManager().popBackStackImmediate();
    }
}
