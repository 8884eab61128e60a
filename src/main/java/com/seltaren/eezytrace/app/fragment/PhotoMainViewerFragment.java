/*
 * Shows photos full screen in a swipeable pager, either the photos of a record's internal
 * non-conformity (update-record mode) or the photo responses of a control, and lets the user
 * rotate or delete the page on screen. onCreate reads the arguments set by one of the two factory
 * methods. onActivityCreated then runs initUI, which loads the record, the NC or the control,
 * builds the matching adapter, picks the first page, and shows rotate/delete only when the record
 * state allows edits. mIndexFragmentShow is the shared current position: the page listener updates
 * it, and delete, rotate, previous/next and button visibility all read it. After a confirmed
 * delete, refreshFragment rebuilds the pager from reloaded data.
 */
package com.seltaren.eezytrace.app.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.adapter.PhotoViewControlFullZoomableViewPagerAdapter;
import com.seltaren.eezytrace.app.adapter.PhotoViewRecordFullZoomableViewPagerAdapter;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.helper.NCInterneHelper;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.app.helper.UIHelper;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.common.ControlStateDAO;
import com.seltaren.eezytrace.database.dao.core.FileDAO;
import com.seltaren.eezytrace.database.dao.record.ControlDAO;
import com.seltaren.eezytrace.database.dao.record.NCInterneDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.helper.BitmapHelper;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.helper.HashHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.ControlState;
import com.seltaren.eezytrace.models.core.File;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.record.NCInterne;
import com.seltaren.eezytrace.models.record.Record;

import java.io.IOException;
import java.util.ArrayList;

public class PhotoMainViewerFragment extends Fragment {

    /**
     * Errors in this fragment go to this logger and are not rethrown, so a failed load or edit
     * leaves the screen running with partial data.
     */
    public static final Logger mLogger = Logger.getLogger(PhotoMainViewerFragment.class);

    private View mRootView;

    /**
     * mRecord : enregistrement auquel est associé les photos à afficher
     */
    private RecordViewBean mRecord;

    /**
     * mSection : section de l'enregistrement à laquelle est associé
     * les photos à afficher
     */
    private Section mSection;

    /**
     * mNCInterne : nc auquel est associé les photos à afficher
     */
    private NCInterne mNCInterne;

    /**
     * mFileList : liste des photos contenu dans une nc interne
     */
    private ArrayList<File> mFileList;

    /**
     * User Connected
     */
    private User mUser;

    /**
     * mControl : Controle auquel est associé les photos
     */
    private Control mControl;
    /**
     * Stays null unless the control-mode factory put ARG_PARAM2; initUI's control branch looks the
     * control up by this id.
     */
    private Integer mControlId;

    /**
     * True only when a connected user was found and RecordHelper grants that user NC validation;
     * in NC mode it unlocks rotate/delete for records waiting for validation.
     */
    private boolean mUserCanValidateNC = false;

    /**
     * controlResponsev: liste des reponses auquel est associé les photos à afficher
     */
    private ArrayList<ControlResponse> mControlResponseList;

    /**
     * Zero-based index of the page on screen, used to index mFileList or mControlResponseList when
     * deleting or rotating and as the base for previous/next navigation.
     */
    private int mIndexFragmentShow = 0;

    private static final String ARG_PARAM1 = "recordId";
    /**
     * Both factory methods put this key, so onCreate always replaces the -1 default when the
     * fragment is built through them.
     */
    private Integer mParamRecordId = -1;

    private static final String ARG_PARAM2 = "controlId";

    private static final String ARG_PARAM3 = "updateRecord";
    /**
     * Selects the mode: true means NC photos held in mFileList, false means control photo
     * responses; only the first factory sets it, so the control factory leaves it false.
     */
    private Boolean mUpdateRecord = false;

    private static final String ARG_PARAM4 = "lastPhoto";
    /**
     * When true the pager opens on the last photo, taking priority over the tag or response id
     * selection.
     */
    private Boolean lastPhoto = false;

    private static final String ARG_PARAM5 = "photo";
    /**
     * Tag of the NC photo to open first; read only in NC mode and only when lastPhoto is false.
     */
    private String mTagPhoto;

    private static final String ARG_PARAM6 = "controlResponseId";
    /**
     * Id of the control response to open first; null or -1 means no preselection and the pager
     * stays on page 0.
     */
    private Integer mControlResponseId;

    /**
     * View Pager
     */
    ViewPager viewPager;
    /**
     * Previous button
     */
    private LinearLayout mPreviousPhoto;
    /**
     * Next button
     */
    private LinearLayout mNextPhoto;
    /**
     * number of pages
     */
    private int mElementsSize;
    /**
     * No photo message
     */
    private TextView mNoPhotoTextView;
    /**
     * initUI and refreshFragment only ever make these two icons visible when the record state
     * allows edits; refreshFragment hides both once no photo remains.
     */
    private ImageView mRotatePhoto;
    private ImageView mDeletePhoto;

    /**
     * NC-mode factory; no control id is stored, so mControlId stays null, and the boxed arguments
     * are unboxed by putInt/putBoolean, so passing null throws NullPointerException.
     */
    public static PhotoMainViewerFragment newInstance(Integer recordId, Boolean updateRecord, Boolean lastPhoto, String tagPhoto) {
        PhotoMainViewerFragment fragment = new PhotoMainViewerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, recordId);
        args.putBoolean(ARG_PARAM3, updateRecord);
        args.putBoolean(ARG_PARAM4, lastPhoto);
        args.putString(ARG_PARAM5, tagPhoto);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Control-mode factory; without ARG_PARAM3 mUpdateRecord stays false, and callers pass -1 as
     * controlResponseId to mean no preselected response.
     */
    public static PhotoMainViewerFragment newInstance(Integer recordId, Integer controlId, Integer controlResponseId, Boolean lastPhoto) {
        PhotoMainViewerFragment fragment = new PhotoMainViewerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, recordId);
        args.putInt(ARG_PARAM2, controlId);
        args.putBoolean(ARG_PARAM4, lastPhoto);
        args.putInt(ARG_PARAM6, controlResponseId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this empty constructor, so every input must travel
     * in the arguments Bundle.
     */
    public PhotoMainViewerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Optional keys are tested with get(...) != null because getInt/getBoolean return 0/false
        // for a missing key, which would replace defaults such as the null mControlId with 0.
        if (getArguments() != null) {
            mParamRecordId = getArguments().getInt(ARG_PARAM1);
            if (getArguments().get(ARG_PARAM2) != null) {
                mControlId = getArguments().getInt(ARG_PARAM2);
            }
            if (getArguments().get(ARG_PARAM3) != null) {
                mUpdateRecord = getArguments().getBoolean(ARG_PARAM3);
            }
            if (getArguments().get(ARG_PARAM4) != null) {
                lastPhoto = getArguments().getBoolean(ARG_PARAM4);
            }
            if (getArguments().get(ARG_PARAM5) != null) {
                mTagPhoto = getArguments().getString(ARG_PARAM5);
            }

            if (getArguments().get(ARG_PARAM6) != null) {
                mControlResponseId = getArguments().getInt(ARG_PARAM6);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching; the root is kept because findViewById runs later, in initUI.
        mRootView = inflater.inflate(R.layout.activity_photo_viewer, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initUI runs here rather than in onCreateView because the adapters need getActivity(); a
        // PlatformException (no record found) is only printed, leaving the pager empty.
        try {
            initUI();
        } catch (PlatformException e) {
            e.printStackTrace();
        }

    }

    /**
     * Order matters: views and listeners are bound first, then data is loaded per mode, a session
     * record is used as a fallback, the validation right is computed, the pager is filled and
     * positioned, and the previous/next buttons are wired last.
     */
    protected void initUI() throws PlatformException {

        LinearLayout exitPhotoViewer = (LinearLayout) mRootView.findViewById(R.id.exitPhotoViewer);
        mRotatePhoto = (ImageView) mRootView.findViewById(R.id.rotatePhoto);
        mDeletePhoto = (ImageView) mRootView.findViewById(R.id.deletePhoto);
        //Message No photo
        mNoPhotoTextView = (TextView) mRootView.findViewById(R.id.noPhoto);

        viewPager = (ViewPager) mRootView.findViewById(R.id.pager);
        viewPager.addOnPageChangeListener(pagerOnPageChangeListener);
        mPreviousPhoto = (LinearLayout) mRootView.findViewById(R.id.previousPhoto);
        mNextPhoto = (LinearLayout) mRootView.findViewById(R.id.nextPhoto);

        //Exit the photo viewer
        exitPhotoViewer.setOnClickListener(exitListener);
        mDeletePhoto.setOnClickListener(deleteListener);
        mRotatePhoto.setOnClickListener(rotateListener);

        //Get User Connected
        try {
            // If the session user cannot be read, the error is logged, mUser stays null and
            // mUserCanValidateNC stays false, so validation-only edits stay hidden.
            mUser = SessionApplication.getInstance().getUserLocal();
        } catch (Exception e) {
            mLogger.error("Error during init activity", new PlatformException(CodeException.STANDARD_EXCEPTION, "Error during init activity", e));
        }

        String recordNcInternePhotoNameCurrent = null;

        // NC mode: the session record is tried first and the DAO lookup by mParamRecordId is used
        // only when it returns null; the NC is then loaded through the record's NC tablet id.
        if (mUpdateRecord) {
            recordNcInternePhotoNameCurrent = mTagPhoto;

            try {
                mRecord = RecordHelper.getRecordWithSession(true);

                if (mRecord == null) {
                    Record record = RecordDAO.getInstance().findById(mParamRecordId);
                    mRecord = new RecordViewBean();
                    mRecord.fill(record);
                }

                mNCInterne = NCInterneDAO.getInstance().findById(mRecord.getNcInterne().getIdOnTablet());
            } catch (DatabaseException e) {
                mLogger.error("Error during search record", e);
            }
        } else {
            // Control mode: the control is loaded by mControlId, then its record by tablet id; the
            // record is wrapped in a RecordViewBean only when found.
            try {
                //Recuperation du controle associe.
                mControl = ControlDAO.getInstance().findById(mControlId);

                //Recuperation de l'enregistrement associe au controle
                Record record = RecordDAO.getInstance().findById(mControl.getRecord().getIdOnTablet());

                if (record != null) {
                    if (mRecord == null) {
                        mRecord = new RecordViewBean();
                    }
                    mRecord.fill(record);
                }
            } catch (DatabaseException e) {
                mLogger.error("Error during search control", e);
            }
        }

        // Reached when neither branch produced a record, for example after a DatabaseException;
        // the session record is tried once more and a PlatformException ends initUI if it is still
        // missing.
        if (mRecord == null) {
            mRecord = RecordHelper.getRecordWithSession(true);

            if (mRecord == null) {
                throw new PlatformException(CodeException.UI_NOT_NULL, "Record not found");
            }
        }

        if (mUser != null) {
            mUserCanValidateNC = RecordHelper.isUserCanValidateNC(mUser.getId());
        }

        if (mUpdateRecord) {
            //Pictures exist ?
            mFileList = NCInterneHelper.getListPhotoNcInterne(mNCInterne);

            if (mFileList == null || mFileList.isEmpty()) {
                mNoPhotoTextView.setVisibility(View.VISIBLE);
                mNoPhotoTextView.setText(R.string.photo_none);
                viewPager.setVisibility(View.GONE);
            } else {
                mElementsSize = mFileList.size();
                viewPager.setVisibility(View.VISIBLE);

                // With 4 photos and lastPhoto true the index is 3; otherwise the helper looks up
                // the photo matching the tag; null leaves the pager on page 0.
                Integer indexClick = null;
                if (lastPhoto) {
                    indexClick = getPictureListSize() - 1;
                } else if (recordNcInternePhotoNameCurrent != null) {
                    indexClick = NCInterneHelper.getIndexCurrentRecordNcInterne(mFileList, recordNcInternePhotoNameCurrent);
                }

                mNoPhotoTextView.setVisibility(View.GONE);
                viewPager.setAdapter(new PhotoViewRecordFullZoomableViewPagerAdapter(getActivity(), getFileList()));
                // Runs while mIndexFragmentShow is still 0, so the arrows are first set for the
                // first page.
                initChangePhoto();

                // setCurrentItem fires onPageSelected when the position changes, which reruns
                // initChangePhoto; the direct assignment also covers index 0, where no callback
                // fires.
                if (indexClick != null) {
                    viewPager.setCurrentItem(indexClick);
                    mIndexFragmentShow = indexClick;
                }

                // NC photos are editable while the record is being finalized, or while it awaits
                // validation and the user holds the validation right.
                if (mRecord.isBeingFinalized() ||
                        (mRecord.isToValidate() && mUserCanValidateNC)) {
                    mRotatePhoto.setVisibility(View.VISIBLE);
                    mDeletePhoto.setVisibility(View.VISIBLE);
                }
            }
        } else {
            //Pictures exist ?
            mControlResponseList = ControlHelper.getControlResponseFormatPhoto(mControl.getResponses());

            if (mControlResponseList == null || mControlResponseList.isEmpty()) {
                mNoPhotoTextView.setVisibility(View.VISIBLE);
                mNoPhotoTextView.setText(R.string.photo_none);
                viewPager.setVisibility(View.GONE);
            } else {
                Integer indexResponseClick = null;

                mElementsSize = mControlResponseList.size();
                viewPager.setVisibility(View.VISIBLE);

                if (lastPhoto) {
                    // In control mode getPictureListSize returns mControlResponseList.size(), so 5
                    // responses give index 4.
                    indexResponseClick = getPictureListSize() - 1;
                } else if (mControlResponseId != null && mControlResponseId != -1) {
                    indexResponseClick = ControlHelper.getIndexCurrentControlResponse(mControlResponseList, mControlResponseId);
                }

                mNoPhotoTextView.setVisibility(View.GONE);
                viewPager.setAdapter(new PhotoViewControlFullZoomableViewPagerAdapter(getActivity(), getControlResponseList()));
                viewPager.setCurrentItem(0);
                initChangePhoto();

                if (indexResponseClick != null) {
                    viewPager.setCurrentItem(indexResponseClick);
                    mIndexFragmentShow = indexResponseClick;
                }

                //changement d'affichage des boutons
                if (mRecord.isOnGoing() && !mRecord.isBeingFinalized()) {
                    mRotatePhoto.setVisibility(View.VISIBLE);
                    mDeletePhoto.setVisibility(View.VISIBLE);
                }
            }
        }

        // The previous/next listeners read mIndexFragmentShow at click time, so they follow swipes
        // as well.
        initButtons();
    }

    /**
     * Called after a confirmed delete: it drops the old adapter, reloads the list from the NC or
     * the control, and steps the index back one. Deleting index 2 of 4 shows index 1 of the
     * remaining 3; deleting index 0 stays at 0, which is the former second photo.
     */
    private void refreshFragment() {

        removeAllFragment();

        if (mIndexFragmentShow > 0) {
            mIndexFragmentShow--;
        }

        if (mUpdateRecord) {
            //Pictures exist ?
            mFileList = NCInterneHelper.getListPhotoNcInterne(mNCInterne);

            if (mFileList == null || mFileList.isEmpty()) {
                mNoPhotoTextView.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.INVISIBLE);
                mNoPhotoTextView.setText(R.string.photo_none);
                mRotatePhoto.setVisibility(View.GONE);
                mDeletePhoto.setVisibility(View.GONE);
            } else {
                mElementsSize = mFileList.size();
                viewPager.setAdapter(new PhotoViewRecordFullZoomableViewPagerAdapter(getActivity(), getFileList()));
                viewPager.setCurrentItem(mIndexFragmentShow);
                initChangePhoto();

                // Same NC edit rule as in initUI; the icons are not hidden here when the rule
                // fails, so they keep their previous visibility.
                if (mRecord.isBeingFinalized() ||
                        (mRecord.isToValidate() && mUserCanValidateNC)) {
                    mRotatePhoto.setVisibility(View.VISIBLE);
                    mDeletePhoto.setVisibility(View.VISIBLE);
                }

                viewPager.setVisibility(View.VISIBLE);
                mNoPhotoTextView.setVisibility(View.INVISIBLE);
            }
        } else {
            //Pictures exist ?
            mControlResponseList = ControlHelper.getControlResponseFormatPhoto(mControl.getResponses());

            if (mControlResponseList == null || mControlResponseList.isEmpty()) {
                mNoPhotoTextView.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.INVISIBLE);
                mNoPhotoTextView.setText(R.string.photo_none);
                mRotatePhoto.setVisibility(View.GONE);
                mDeletePhoto.setVisibility(View.GONE);
            } else {
                mElementsSize = mControlResponseList.size();
                // initChangePhoto reads only mElementsSize and mIndexFragmentShow, so it may run
                // before the adapter is set.
                initChangePhoto();
                viewPager.setAdapter(new PhotoViewControlFullZoomableViewPagerAdapter(getActivity(), getControlResponseList()));
                viewPager.setCurrentItem(mIndexFragmentShow);
                viewPager.setVisibility(View.VISIBLE);
                mNoPhotoTextView.setVisibility(View.INVISIBLE);

                // In this branch the edit icons are shown whenever the record is ongoing.
                if (mRecord.isOnGoing()) {
                    mRotatePhoto.setVisibility(View.VISIBLE);
                    mDeletePhoto.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Detaching the adapter destroys the pages, then UIHelper unbinds the drawables left in the
     * pager; exit and refresh share this, and onDestroy repeats the same steps.
     */
    private void removeAllFragment() {

        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
        if (viewPager != null) {
            UIHelper.unbindDrawables(viewPager);
        }
    }

    /**
     * Exit the photo viewer
     */
    private View.OnClickListener exitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The host must be a ProcessusActivity or the cast throws; it is told through
            // onCameraAddPicture, and then the back stack is popped immediately to close this
            // viewer.
            mNoPhotoTextView.setText(getString(R.string.photo_exit));
            removeAllFragment();

            ((ProcessusActivity) getActivity()).onCameraAddPicture();

            getFragmentManager().popBackStackImmediate();
        }
    };


    /**
     * In NC mode the count comes from the NC through the helper rather than from mFileList; in
     * control mode mControlResponseList must already be loaded.
     */
    private int getPictureListSize() {
        return mUpdateRecord ? NCInterneHelper.getSizePhotoNCInterne(mNCInterne) : mControlResponseList.size();
    }

    /**
     * Delete picture
     */
    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The delete acts on the page at mIndexFragmentShow only after confirmation; the
            // validate button deletes by mode and then rebuilds the pager, and cancel just
            // dismisses.
            AlertDialog.Builder builder = new AlertDialog.Builder((getActivity()));
            builder.setTitle(R.string.delete_response_title_photo);
            builder.setMessage(R.string.delete_response_alert_photo);
            builder.setPositiveButton(R.string.dialog_button_validate, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (mUpdateRecord) {
                        deletePhotoNcInterne();
                    } else {
                        deleteResponse();
                    }
                    refreshFragment();
                }
            });
            builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog aDialog = builder.create();
            aDialog.show();
        }
    };

    /**
     * Effacement d'une reponse simple
     */
    private void deleteResponse() {

        // After the response is removed from the control and deleted through ControlHelper, a
        // control left with no responses is reset to ONGOING with no end date and no user, then
        // saved. Errors are logged and the pager is refreshed anyway.
        ControlResponse controlResponse = mControlResponseList.get(mIndexFragmentShow);

        try {
            mControl.getResponses().remove(controlResponse);
            ControlHelper.deleteResponse(controlResponse);

            if (mControl.getResponses().isEmpty()) {
                mControl.setEndDate(null);
                ControlState state = ControlStateDAO.getInstance().findById(EnumControlState.ONGOING.getId());
                mControl.setState(state);
                mControl.setUser(null);
                ControlDAO.getInstance().createOrUpdate(mControl);
            }
        } catch (PlatformException e) {
            mLogger.error(getActivity(), "error during validation temperature", e);
        }
    }

    /**
     * Effacement d'une photo pour une NC Interne
     */
    private void deletePhotoNcInterne() {
        // The tag is derived from the file on the current page; the helper returns the updated NC,
        // which replaces mNCInterne so refreshFragment reloads its shorter photo list. On failure
        // mNCInterne is kept unchanged.
        String tag = NCInterneHelper.getTagNcInternePhoto(mFileList.get(mIndexFragmentShow), mNCInterne);

        try {
            mNCInterne = NCInterneHelper.deletePhotoNCInterne(tag, mNCInterne, mUser);
        } catch (PlatformException e) {
            mLogger.error(getActivity(), "error during delete photo nc interne", e);
        }
    }

    /**
     * Getter fileList
     *
     * @return the fileList
     */
    public ArrayList<File> getFileList() {
        return mFileList;
    }

    /**
     * Getter record
     *
     * @return the record
     */
    public RecordViewBean getRecord() {
        return mRecord;
    }

    public ArrayList<ControlResponse> getControlResponseList() {
        return mControlResponseList;
    }

    public Control getControl() {
        return mControl;
    }

    @Override
    public void onDestroy() {
        // Releases the pager like removeAllFragment, then nulls the reference so the destroyed
        // view is not reused.
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
        if (viewPager != null) {
            UIHelper.unbindDrawables(viewPager);
        }
        viewPager = null;
        super.onDestroy();
    }

    /**
     * Rotate the photo by 90 degrees and update its stored hash
     *
     * @param mIndex index of the photo in the pager
     */
    public void rotate(int mIndex) {
        // Both branches differ only in how the File bean is reached: directly from the record
        // adapter's data, or through the ControlResponse from the control adapter. Each rotates
        // the stored file on disk by 90 degrees, hashes the new bytes, marks the bean updated,
        // saves it and notifies the adapter so the page redraws.
        try {
            if (mUpdateRecord) {
                File fileBean = (File) ((PhotoViewRecordFullZoomableViewPagerAdapter) viewPager.getAdapter()).getData().get(mIndex);

                String dataFileName = fileBean.getPath();

                java.io.File file = FileHelper.getDataFile(dataFileName);
                BitmapHelper.rotate90DegreesFile(file);

                // The hash is recomputed from the rotated file because the content changed, so the
                // stored hash must describe the new bytes.
                String hash = HashHelper.hashFile(HashHelper.EnumHashAlgo.REQUEST_ALGO_HMAC_SHA2, file);
                fileBean.setHash(hash);
                fileBean.setUpdated(true);
                FileDAO.getInstance().createOrUpdate(fileBean);

                ((PhotoViewRecordFullZoomableViewPagerAdapter) viewPager.getAdapter()).notifyDataSetChanged();
            } else {
                ControlResponse controlResponse = (ControlResponse) ((PhotoViewControlFullZoomableViewPagerAdapter) viewPager.getAdapter()).getData().get(mIndex);
                File fileBean = controlResponse.getFile();

                String dataFileName = fileBean.getPath();

                java.io.File file = FileHelper.getDataFile(dataFileName);
                BitmapHelper.rotate90DegreesFile(file);

                String hash = HashHelper.hashFile(HashHelper.EnumHashAlgo.REQUEST_ALGO_HMAC_SHA2, file);
                fileBean.setHash(hash);
                fileBean.setUpdated(true);
                FileDAO.getInstance().createOrUpdate(fileBean);

                ((PhotoViewControlFullZoomableViewPagerAdapter) viewPager.getAdapter()).notifyDataSetChanged();
            }

        } catch (IOException e) {
            // IO and platform failures are both logged under FILE_READ_ERROR; when a step fails,
            // the steps after it do not run.
            mLogger.error("IOException during rotate picture", new PlatformException(CodeException.FILE_READ_ERROR, "IOException during rotate picture", e));
        } catch (PlatformException e) {
            mLogger.error("PlatformException during rotate picture", new PlatformException(CodeException.FILE_READ_ERROR, "PlatformException during rotate picture", e));
        }
    }

    /**
     * Rotate photo for modification
     */
    private View.OnClickListener rotateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rotates the page currently shown, as tracked by the page listener.
            rotate(mIndexFragmentShow);
        }
    };

    // ***** Methods of Buttons *****
    /**
     * Initialize buttons
     */
    private void initButtons() {
        //Click on the previous photo
        mPreviousPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No bounds check here; initChangePhoto hides this button on the first page, so
                // the target index is not below 0.
                viewPager.setCurrentItem(mIndexFragmentShow - 1);
            }
        });

        //Click on the next photo
        mNextPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Likewise hidden on the last page by initChangePhoto, so the target stays below
                // mElementsSize.
                viewPager.setCurrentItem(mIndexFragmentShow + 1);
            }
        });
    }

    /**
     * Management of buttons (display ON or OFF)
     */
    private void initChangePhoto() {
        // Worked cases: with 1 photo both arrows hide; with 3 photos, index 0 hides previous,
        // index 2 hides next, and index 1 shows both.
        if (mElementsSize == 1) {
            alonePhoto();
        } else if (mIndexFragmentShow - 1 < 0) {
            startPhoto();
        } else if (mIndexFragmentShow + 1 >= mElementsSize) {
            endPhoto();
        } else if (mIndexFragmentShow - 1 >= 0 && mIndexFragmentShow + 1 < mElementsSize) {
            middlePhoto();
        }
    }

    /**
     * Init buttons for the first photo of the queue
     */
    private void startPhoto() {
        mPreviousPhoto.setVisibility(View.GONE);
        mNextPhoto.setVisibility(View.VISIBLE);
    }

    /**
     * Init buttons for the middle photos
     */
    private void middlePhoto() {
        mPreviousPhoto.setVisibility(View.VISIBLE);
        mNextPhoto.setVisibility(View.VISIBLE);
    }

    /**
     * Init buttons for the last photo
     */
    private void endPhoto() {
        mPreviousPhoto.setVisibility(View.VISIBLE);
        mNextPhoto.setVisibility(View.GONE);
    }

    /**
     * Init buttons for the only photo in the queue
     */
    private void alonePhoto() {
        mPreviousPhoto.setVisibility(View.GONE);
        mNextPhoto.setVisibility(View.GONE);
    }

    /**
     * Image paging listener ViewPager
     */
    private ViewPager.OnPageChangeListener pagerOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            //Update the image source to be rotated according to the scroll
            //Adapted to two image sources, one of the NC and another of the record
            mIndexFragmentShow = position;
            initChangePhoto();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
