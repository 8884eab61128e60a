/*
 * Camera screen that adds photos to the internal non-conformity (NCInterne) of one record.
 * onCreate loads the record from RecordDAO if none is held yet, then its NCInterne from
 * NCInterneDAO, and takes the local user; onResume rebuilds both after a pause so the counters
 * match stored data. Shots go through the picture callback, which checks the photo count against
 * mLimit and hands the bytes to SavePictureFileAsyncTask. updateRecordBackground takes a picture
 * file and runs CameraMultipleUpdateRecord, which stores the bytes through
 * NCInterneHelper.savePhotoNCInterne, deletes the file and re-enables the buttons.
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
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.app.helper.NCInterneHelper;
import com.seltaren.eezytrace.app.helper.UIHelper;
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
 * Fragment to take multiple picture for not conformity
 */
public class CameraMultipleRecordUpdateFragment extends EezyCameraMultipleFragment {

    /**
     * The Constant ARG_PARAM1.
     */
    private static final String ARG_PARAM1 = "arg1";

    /**
     * The Constant ARG_PARAM2.
     */
    private static final String ARG_PARAM2 = "arg2";

    /**
     * Use for debugging.
     */
    private static final Logger mLogger = Logger.getLogger(CameraMultipleRecordUpdateFragment.class);


    /**
     * The record.
     */
    private RecordViewBean mRecord;

    /**
     * Loaded in onCreate from NCInterneDAO by the id of the record's non-conformity and replaced
     * in onResume by the one attached to the reloaded record; photos are saved into it.
     */
    private NCInterne mNCInterne;

    /**
     * The user.
     */
    private User mUser;

    /**
     * The requested camera size is 640 by 480, with the width here and the height in the next
     * method.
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
     * Returns the same count as getNumberPhotoTaken, so the limit check and the displayed number
     * move together, unlike the control fragment where all responses are counted.
     */
    @Override
    protected int getSizeReponses() {
        return NCInterneHelper.getSizePhotoNCInterne(mNCInterne);
    }

    @Override
    protected int getLimitPhotos() {
        // At most 3 photos per non-conformity, handed to the base class.
        return 3;
    }

    @Override
    protected int getNumberPhotoTaken() {
        return NCInterneHelper.getSizePhotoNCInterne(mNCInterne);
    }

    @Override
    protected void initUI() {
    }

    /**
     * Return a new instance of the fragment
     *
     * @param recordId
     * @return the record update fragment
     */
    public static CameraMultipleRecordUpdateFragment newInstance(Integer recordId, Boolean needToPopBackStack) {
        // recordId goes under ARG_PARAM1 and needToPopBackStack under ARG_PARAM2; both are read
        // back in onCreate.
        CameraMultipleRecordUpdateFragment fragment = new CameraMultipleRecordUpdateFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, recordId);
        args.putBoolean(ARG_PARAM2, needToPopBackStack);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set flag of popback at closing fragment
        mNeedToPopBackStack = getArguments() != null && getArguments().getBoolean(ARG_PARAM2);


        // Without arguments, mRecord, mNCInterne and mUser stay null and mNeedToPopBackStack stays
        // false.
        if (getArguments() != null) {
            try {

                // The record is loaded only if none is held yet, so an existing mRecord is kept;
                // the non-conformity below is fetched again either way.
                if (mRecord==null) {
                    // get the id of the record
                    int recordId = getArguments().getInt(ARG_PARAM1);

                    // search object in database
                    Record record = RecordDAO.getInstance().findById(recordId);

                    // convert the record
                    mRecord = new RecordViewBean();
                    mRecord.fill(record);
                }

                // get the user
                mUser = SessionApplication.getInstance().getUserLocal();

                // Needs the record's getNcInterne to be non-null; any exception here is caught
                // below and only logged, leaving mNCInterne null.
                mNCInterne = NCInterneDAO.getInstance().findById(mRecord.getNcInterne().getIdOnTablet());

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

        // Reloads only when a record was loaded and the base class flag mIsOnPause is set.
        if (mRecord!=null && mIsOnPause) {
            try {
                // get updated record
                Record record = RecordDAO.getInstance().findById(mRecord.getIdOnTablet());

                // convert the record
                mRecord = new RecordViewBean();
                mRecord.fill(record);

                // Here the non-conformity is taken straight from the reloaded record instead of
                // through NCInterneDAO as in onCreate.
                mNCInterne=record.getNcInterne();

                // get the number of photo
                mSizeResponses = getSizeReponses();
                // Both counters are reset from the stored non-conformity, so the next shot numbers
                // from the stored count.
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

                // Shots are accepted while the count is under mLimit: with a limit of 3 and 2
                // photos, the shot is counted, the count becomes 3, and the next shot shows the
                // maximum dialog.
                if (mSizeResponses < mLimit) {
                    mSizeResponses++;

                    // compensation for tabletSize
                    if (mOrientationCompensation == 0 && !UIHelper.isBigScreen(mContext)) {
                        // Applied once on small screens; afterwards the value is 90, so this test
                        // no longer passes.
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
                                    ++mPhotoTaken,
                                    mContext
                            );
                    // Serial execution keeps saves in shot order; the photo number passed is the
                    // pre-incremented mPhotoTaken.
                    asyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                } else {
                    // Beyond the limit the picture data is dropped and only a dismissable dialog
                    // is shown.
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
     * Tapping the photo number passes the record's tablet id to
     * IntentHelper.getPhotoViewerRecordIntent, with true, true and an empty string.
     */
    @Override
    protected View.OnClickListener getActionToPhotoNumberListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {


              IntentHelper.getPhotoViewerRecordIntent(
                        getActivity(),
                        mRecord.getIdOnTablet(),
                      true,
                      true,
                      ""

                );
            }
        };
    }

    /**
     * The back and photo buttons are passed so the background task can enable them again when it
     * ends.
     */
    public void updateRecordBackground(File file) {
        // Launch asynchronous task to save the photo in the not conformity
        CameraMultipleUpdateRecord saver = new CameraMultipleUpdateRecord(mButtonBack, mRotateImagePhotoNumber);
        saver.execute(file);
    }


    /**
     * Holds the buttons through weak references so a view that is gone is not kept alive by the
     * pending task.
     */
    private class CameraMultipleUpdateRecord extends AsyncTask<File, Void, Boolean> {

        private final WeakReference<RotateImageView> mBtnBack;
        private final WeakReference<RotateImageView> mBtnPicture;

        public CameraMultipleUpdateRecord(RotateImageView btnBack, RotateImageView btnPicture) {
            super();
            mBtnBack = new WeakReference<RotateImageView>(btnBack);
            mBtnPicture = new WeakReference<RotateImageView>(btnPicture);
        }

        @Override
        protected Boolean doInBackground(File... params) {
            File file = params[0];
            Boolean success = false;

            if (file != null) {
                try {

                    // Saves the bytes into mNCInterne, together with the record's uuid and tablet
                    // and the current user.
                    NCInterneHelper.savePhotoNCInterne(
                            Files.toByteArray(file),
                            mRecord.getUuid(),
                            mRecord.getTablet(),
                            mNCInterne,
                            mUser
                    );

                    // The file is removed only once the save has returned; after a caught
                    // exception it stays on disk and the result is false.
                    file.delete();
                    success = true;
                } catch (PlatformException e) {
                    mLogger.error(
                            "unable to write image in file.",
                            e
                    );
                } catch (IOException e) {
                    // Reading errors are wrapped in a PlatformException coded IO_ERROR, so both
                    // failure paths log the same exception type.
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
            // The buttons are enabled again whatever the result. Unlike the control fragment, the
            // activity is not told of the new picture.
            if (!isCancelled()) {
                final RotateImageView btnBack = mBtnBack.get();
                if (btnBack != null) {
                    btnBack.setEnabled(true);
                }

                final RotateImageView btnPictur = mBtnPicture.get();
                if (btnPictur != null) {
                    btnPictur.setEnabled(true);
                }

            }
        }
    }


    /**
     * The order differs from the control fragment: the fragment tagged camera_fragment is removed
     * and a back stack popped first, and the activity is told of the closing last.
     */
    @Override
    protected void onBackClicked() {

        // close the camera fragment
        getActivity().getFragmentManager().beginTransaction().remove(getActivity().getFragmentManager().findFragmentByTag("camera_fragment")).commit();

        // The child fragment manager's back stack is popped when one is returned, otherwise the
        // parent's.
        if (getChildFragmentManager()!=null){
            getChildFragmentManager().popBackStackImmediate();
        }else {
            getFragmentManager().popBackStackImmediate();
        }

        ((ProcessusActivity)getActivity()).onClosePhotoUpdater();

    }
}
