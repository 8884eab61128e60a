/*
 * Captures webcam photos for a record and stores them as photos of the record's NCInterne.
 * onCreate takes the record from the session through RecordHelper, or from the database by id when
 * the session has none, and then loads its NCInterne. onResume reloads both after a pause and
 * resets the counters. Pictures follow the same callback, serial save task and
 * CameraMultipleUpdateRecord chain as the control fragment, but each one goes to
 * NCInterneHelper.savePhotoNCInterne and nothing is announced to the activity. onBackClicked
 * removes the camera fragment, pops a back stack and then notifies ProcessusActivity.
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
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.app.helper.NCInterneHelper;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.record.NCInterneDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.record.NCInterne;
import com.seltaren.eezytrace.models.record.Record;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Fragment that handle photos taken for a record, and save them in database as photos of its internal non-conformity.
 */
public class WebCamMultipleRecordUpdateFragment extends EezyWebCamMultipleFragment{
    /**
     * Carries the record id from newInstance to onCreate.
     */
    private static final String ARG_PARAM1 = "arg1";
    /**
     * Carries the needToPopBackStack flag into mNeedToPopBackStack.
     */
    private static final String ARG_PARAM2 = "arg2";
    private static final Logger mLogger = Logger.getLogger(WebCamMultipleRecordUpdateFragment.class);

    private RecordViewBean mRecord;
    private NCInterne mNCInterne;
    private User mUser;

    /**
     * Passed to each save task; left at 0 in this class.
     */
    protected int mOrientationCompensation = 0;

    private WebCamPictureCallback pictureCallback = new WebCamPictureCallback() {
        @Override
        public void onPictureTaken(Bitmap picture) {
            // The counter is raised before saving, so the limit applies at once. For example, with
            // 2 photos and mLimit 3, one shot is accepted, mSizeResponses becomes 3, and the next
            // shot shows the dialog.
            if(mSizeResponses < mLimit){
                mSizeResponses ++;

                // The pre-increment hands the task the new photo number.
                SaveWebCamPictureFileAsyncTask asyncTask = new SaveWebCamPictureFileAsyncTask(picture, mOrientationCompensation, mPhotoNumber, mButtonBack, mRotateImagePhotoNumber, ++mPhotoTaken, mContext);
                // Saves run one at a time, in capture order.
                asyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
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
        // Both counters use the same NCInterne photo count, so they start equal.
        return NCInterneHelper.getSizePhotoNCInterne(mNCInterne);
    }

    @Override
    protected int getLimitPhotos() {
        // At most three photos for the non-conformity.
        return 3;
    }

    @Override
    protected int getNumberPhotoTaken() {
        return NCInterneHelper.getSizePhotoNCInterne(mNCInterne);
    }

    @Override
    protected void initUI(){

    }

    /**
     * create new instance
     */
    public static WebCamMultipleRecordUpdateFragment newInstance(Integer recordId, Boolean needToPopBackStack) {
        WebCamMultipleRecordUpdateFragment fragment = new WebCamMultipleRecordUpdateFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, recordId);
        args.putBoolean(ARG_PARAM2, needToPopBackStack);
        fragment.setArguments(args);
        return fragment;
    }

    public WebCamMultipleRecordUpdateFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNeedToPopBackStack = getArguments().getBoolean(ARG_PARAM2);

        if (getArguments() != null) {
            try {
                // The session record is preferred; the id argument is used only when the session
                // returns null.
                mRecord = RecordHelper.getRecordWithSession(true);
                if(mRecord == null){
                    int recordId = getArguments().getInt(ARG_PARAM1);
                    Record record = RecordDAO.getInstance().findById(recordId);

                    mRecord = new RecordViewBean();
                    mRecord.fill(record);
                }

                mUser = SessionApplication.getInstance().getUserLocal();
                // The NCInterne is read fresh by the id of the record's non-conformity. Any
                // exception here is only logged, and mNCInterne may stay null.
                mNCInterne = NCInterneDAO.getInstance().findById(mRecord.getNcInterne().getIdOnTablet());
            } catch (Exception e){
                mLogger.error("Error during init activity", new PlatformException(CodeException.STANDARD_EXCEPTION, "Error during init activity", e));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a pause the record is re-read. The photo count comes from mNCInterne, which is
        // reloaded as well.
        if(mRecord != null && mIsOnPause){
            try {
                // From here on mRecord is the database copy, even if onCreate took it from the
                // session.
                Record record = RecordDAO.getInstance().findById(mRecord.getIdOnTablet());
                mRecord = new RecordViewBean();
                mRecord.fill(record);
                mNCInterne = NCInterneDAO.getInstance().findById(mRecord.getNcInterne().getIdOnTablet());
                // Recomputed from the reloaded NCInterne; mPhotoTaken then drives the label.
                mSizeResponses = getSizeReponses();
                mPhotoTaken = getNumberPhotoTaken();
                mPhotoNumber.setText(String.valueOf(mPhotoTaken));
            } catch (DatabaseException e) {
                // findById fails before the fields are replaced, so the previous objects stay in
                // use.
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
                IntentHelper.getPhotoViewerRecordIntent(getActivity(),mRecord.getIdOnTablet(), true, true, "");
            }
        };
    }

    /**
     * Same steps as updateControlBackground: clear the preview background, hide the progress
     * indicator, then save the file in the background.
     */
    public void updateRecordBackground(File file){
        FrameLayout bg = (FrameLayout) mRootView.findViewById(R.id.camera_preview_bg);
        bg.setBackground(null);
        hideProgressIndicator();
        WebCamMultipleRecordUpdateFragment.CameraMultipleUpdateRecord task = new WebCamMultipleRecordUpdateFragment.CameraMultipleUpdateRecord(mButtonBack, mRotateImagePhotoNumber);
        task.execute(file);
    }

    /** Background task that save the picture */
    private class CameraMultipleUpdateRecord extends AsyncTask<File, Void, Boolean> {

        /**
         * Weak references so the task does not keep the buttons alive.
         */
        private final WeakReference<RotateImageView> mBtnBack;
        private final WeakReference<RotateImageView> mBtnPicture;

        public CameraMultipleUpdateRecord(RotateImageView btnBack, RotateImageView btnPicture) {
            this.mBtnBack = new WeakReference<>(btnBack);
            this.mBtnPicture = new WeakReference<>(btnPicture);
        }

        @Override
        protected Boolean doInBackground(File... params) {
            File file = params[0];

            // A null file yields false.
            if(file != null){
                try {
                    // The whole file is read into memory and passed with the record's uuid and
                    // tablet, the loaded NCInterne and the user. The counters were already
                    // advanced in pictureCallback.
                    NCInterneHelper.savePhotoNCInterne(Files.toByteArray(file), mRecord.getUuid(), mRecord.getTablet(), mNCInterne, mUser);
                    // Reached only after a successful save; on an exception the file is kept.
                    file.delete();
                } catch (PlatformException e) {
                    mLogger.error("unable to write image in file.", e);
                    // Failures are logged and return false. An IOException is wrapped with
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
            // On cancel the buttons are not re-enabled. Unlike the control flow, the host
            // activity is not notified after each photo.
            if (isCancelled()) {
                return;
            } else {
                // enable back button
                RotateImageView btnBack = mBtnBack.get();
                // Each button is re-enabled only if its view is still reachable.
                if (btnBack != null) {
                    btnBack.setEnabled(true);
                }

                // enable photo capture
                RotateImageView btnPicture = mBtnPicture.get();
                if (btnPicture != null){
                    btnPicture.setEnabled(true);
                }
            }
        }
    }

    @Override
    protected void onBackClicked() {
        // Removes the "camera_fragment" fragment first. It then pops the child manager's back
        // stack when one is returned, otherwise the fragment manager's, and notifies the activity
        // last.
        getActivity().getFragmentManager().beginTransaction().remove(getActivity().getFragmentManager().findFragmentByTag("camera_fragment")).commit();
        if(getChildFragmentManager() != null){
            getChildFragmentManager().popBackStackImmediate();
        } else {
            getFragmentManager().popBackStackImmediate();
        }
        ((ProcessusActivity)getActivity()).onClosePhotoUpdater();
    }
}
