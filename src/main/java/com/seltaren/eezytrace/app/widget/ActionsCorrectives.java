/*
 * Shows and edits the corrective-action part of an internal nonconformity record: a free-text
 * "other actions" note, three treatment-state buttons and three photo slots. setSession loads the
 * current user and whether they may validate, and should run before setRecord, because setRecord
 * reads that right to decide which buttons and slots become editable. setRecord takes the
 * NCInterne from the record, then setTreatmentState and refreshGridLayout draw the state and
 * photos. Each user edit saves the NCInterne through NCInterneHelper and is reported to the
 * ActionsCorrectivesListener, and setActivity or setFragment chooses how the photo screens are
 * opened.
 */
package com.seltaren.eezytrace.app.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltaren.eezyandroidlib.fragment.dialog.TextEntryDialog;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.app.helper.NCInterneHelper;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.app.helper.UIHelper;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumConformityLevel;
import com.seltaren.eezytrace.common.enums.EnumTreatmentState;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.core.FileDAO;
import com.seltaren.eezytrace.database.dao.record.NCInterneDAO;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.core.File;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.record.NCInterne;

/**
 * Layout with the actions correctives fields.
 *
 */
public class ActionsCorrectives extends RelativeLayout {

    // **********************************************************************************
    // ** Constants
    // **********************************************************************************
    private static final Logger mLogger = Logger.getLogger(ActionsCorrectives.class);

    // **********************************************************************************
    // ** Members
    // **********************************************************************************
	// Session
	private SessionApplication mSession;

    /**
     * Must be set before the user interacts, because the click, long-click and dialog handlers
     * call it without checking for null.
     */
    protected ActionsCorrectivesListener mListener = null;

	// layout elements
	private ImageButton mOtherActionButton;
	private TextView mOtherActionText;
    /**
     * Each state button carries its EnumTreatmentState as its tag (set in initLayout), so one
     * shared click listener can read the chosen state from the clicked view.
     */
    private Button mStateToProcess;
    private Button mStateInProcess;
    private Button mStateProcessed;
	/**
	 * The three photo slots map to file1, file2 and file3 of the NCInterne; their view tags
	 * ("photo1" to "photo3") are what the modify and delete handlers use to find the slot's file.
	 */
	private PhotoView mPhoto1;
	private PhotoView mPhoto2;
	private PhotoView mPhoto3;
	// Activity
	private Activity mContext;
    private Activity mActivity;
    private Fragment mFragment;
	// Data
	private NCInterne mNCInterne;
	private User mCurrentUser;
	private RecordViewBean mRecord;
	/**
	 * Slot that was last clicked or long-pressed; the delete confirmation callback reads its tag
	 * after the dialog closes, and cancelling resets it to null.
	 */
	private PhotoView mCurrentPhotoViewSelected;
	/**
	 * Stays false until setSession finds a local user who may validate nonconformities; with
	 * false, a finished record awaiting validation is read-only.
	 */
	private boolean userCanValidateNC = false;

	// **********************************************************************************
	// ** Constructor
	// **********************************************************************************
    /**
     * Create the layout.
     *
     * @param context the context
     */
    public ActionsCorrectives(Activity context) {
        super(context);
        this.mContext = context;
        initLayout();
    }

	// **********************************************************************************
	// ** Methods private
	// **********************************************************************************
	private void initLayout() {
        // Inflates the layout directly into this RelativeLayout, so the findViewById calls below
        // search its children.
        inflate(getContext(), R.layout.layout_actions_correctives, this);
		GridLayout mContent = (GridLayout) findViewById(R.id.content);
		mOtherActionButton = (ImageButton) findViewById(R.id.otherActionButton);
		mOtherActionText = (TextView) findViewById(R.id.otherActionText);
        mStateToProcess = (Button) findViewById(R.id.valueToProcess);
        mStateToProcess.setTag(EnumTreatmentState.A_TRAITER);
        mStateInProcess = (Button) findViewById(R.id.valueInProcess);
        mStateInProcess.setTag(EnumTreatmentState.EN_COURS);
        mStateProcessed = (Button) findViewById(R.id.valueProcessed);
        mStateProcessed.setTag(EnumTreatmentState.TRAITE);
		mPhoto1 = (PhotoView) findViewById(R.id.photo1);
		mPhoto2 = (PhotoView) findViewById(R.id.photo2);
		mPhoto3 = (PhotoView) findViewById(R.id.photo3);
		// initialisation des listeners
		mContent.setFocusable(true);
		mContent.setFocusableInTouchMode(true);
		// The note text is always clickable, unlike the "other action" button, which setRecord
		// wires only for editable records; the dialog then receives isModify, so a read-only
		// record opens it without editing.
		mOtherActionText.setOnClickListener(otherActionClickListener);
	}

    /**
     * Resets all three slots and gives them the add-photo listener only when the record is
     * editable: either not finished, or awaiting validation and the user may validate.
     * addPhotoToPhotoView runs afterwards, so a slot that holds a stored file has its add listener
     * replaced by the modify listener. mNCInterne must be non-null here.
     */
    private void refreshGridLayout() throws DatabaseException{
		mPhoto1.initView();
		mPhoto2.initView();
		mPhoto3.initView();
		if (mRecord != null
                && (!mRecord.isFinished() || (mRecord.isToValidate() && userCanValidateNC))) {
			mPhoto1.setOnClickListener(mAddPhotoClickListener);
			mPhoto2.setOnClickListener(mAddPhotoClickListener);
			mPhoto3.setOnClickListener(mAddPhotoClickListener);
		}

		addPhotoToPhotoView(mNCInterne.getFile1(), "photo1");
        addPhotoToPhotoView(mNCInterne.getFile2(), "photo2");
        addPhotoToPhotoView(mNCInterne.getFile3(), "photo3");
	}

    /**
     * The tag selects the slot, and any other tag does nothing, as does a null photo. The file is
     * looked up again by its tablet id. If the database no longer has it, the slot's reference on
     * the NCInterne is cleared and the NCInterne saved, so the slot stays in add mode. Otherwise
     * the slot opens the viewer on click, allows delete on long press when editable, and shows the
     * image when a record is set.
     */
    private void addPhotoToPhotoView(File photo, String tag) throws DatabaseException {
		if (photo != null) {
			File photo1 = FileDAO.getInstance().findById(photo.getIdOnTablet());
			if ("photo1".equals(tag)) {
                if (photo1 == null) {
                    try {
						// A failed save is only logged; the slot is left empty on screen either
						// way.
						mNCInterne.setFile1(null);
						NCInterneDAO.getInstance()
								.createOrUpdate(mNCInterne);

					} catch (DatabaseException e) {
						mLogger.debug("error during update ncInterne", e);
					}
                } else {
                    mPhoto1.setOnClickListener(mModifyClickListener);
                    if (mRecord != null
                            && (!mRecord.isFinished()
                            || (mRecord.isToValidate() && userCanValidateNC))) {
                        // Deleting follows the same editable rule as adding, so read-only records
                        // can be viewed but not emptied.
                        mPhoto1.setOnLongClickListener(mDeleteLongClickListener);
                    }
                    if (mRecord != null) {
                        // The stored path is resolved to a data file; a null result leaves the
                        // slot without an image but still clickable.
                        java.io.File aFile = FileHelper
                                .getDataFile(photo1
                                        .getPath());
                        if (aFile != null) {
                            mPhoto1.showPhoto(aFile, tag);
                        }
                    }
                }
            } else if ("photo2".equals(tag)) {
                // Same handling as the first slot, applied to file2 and mPhoto2.
                if (photo1 == null) {
                    try {
						mNCInterne.setFile2(null);
						NCInterneDAO.getInstance()
								.createOrUpdate(mNCInterne);

					} catch (DatabaseException e) {
						mLogger.debug("error during update ncInterne", e);
					}
                } else {
                    mPhoto2.setOnClickListener(mModifyClickListener);
                    if (mRecord != null
                            && (!mRecord.isFinished()
                            || (mRecord.isToValidate() && userCanValidateNC))) {
                        mPhoto2.setOnLongClickListener(mDeleteLongClickListener);
                    }
                    if (mRecord != null) {
                        java.io.File aFile = FileHelper
                                .getDataFile(photo1
                                        .getPath());
                        if (aFile != null) {
                            mPhoto2.showPhoto(aFile, tag);
                        }
                    }
                }
            } else if ("photo3".equals(tag)) {
                // Same handling as the first slot, applied to file3 and mPhoto3.
                if (photo1 == null) {
                    try {
						mNCInterne.setFile3(null);
						NCInterneDAO.getInstance()
								.createOrUpdate(mNCInterne);

					} catch (DatabaseException e) {
						mLogger.debug("error during update ncInterne", e);
					}
                } else {
                    mPhoto3.setOnClickListener(mModifyClickListener);
                    if (mRecord != null
                            && (!mRecord.isFinished()
                            || (mRecord.isToValidate() && userCanValidateNC))) {
                        mPhoto3.setOnLongClickListener(mDeleteLongClickListener);
                    }
                    if (mRecord != null) {
                        java.io.File aFile = FileHelper
                                .getDataFile(photo1
                                        .getPath());
                        if (aFile != null) {
                            mPhoto3.showPhoto(aFile, tag);
                        }
                    }
                }
            }
        }
	}

    /**
     * Set the value of the treatment state field, depending the ncInterne.
     */
    private void setTreatmentState() {
        // Selects exactly the button whose state matches and clears the other two; a null state
        // leaves the buttons as they were.
        EnumTreatmentState treatmentState = mNCInterne.getTreatmentState();
        if (treatmentState != null) {
            if (treatmentState.compareTo(EnumTreatmentState.A_TRAITER) == 0) {
                mStateToProcess.setSelected(true);
                mStateInProcess.setSelected(false);
                mStateProcessed.setSelected(false);
            } else if (treatmentState.compareTo(EnumTreatmentState.EN_COURS) == 0) {
                mStateInProcess.setSelected(true);
                mStateToProcess.setSelected(false);
                mStateProcessed.setSelected(false);
            } else if (treatmentState.compareTo(EnumTreatmentState.TRAITE) == 0) {
                mStateProcessed.setSelected(true);
                mStateToProcess.setSelected(false);
                mStateInProcess.setSelected(false);
            }
        }
    }

    /**
     * get current user
     * @throws DatabaseException
     */
    private void getUserProfile() throws DatabaseException {
        // Read from the SessionApplication singleton rather than from the session passed to
        // setSession; with no local user, userCanValidateNC keeps its previous value.
        mCurrentUser = SessionApplication.getInstance().getUserLocal();
        if (mCurrentUser != null)
            userCanValidateNC = RecordHelper.isUserCanValidateNC(this.mCurrentUser.getId());
    }

	// **********************************************************************************
	// ** Methods public
	// **********************************************************************************
	public SessionApplication getSession() {
		return mSession;
	}

	public void setSession(SessionApplication session) {
		this.mSession = session;
		try {
			// A database failure is only logged, which leaves the validation right false unless it
			// was set earlier.
			getUserProfile();
		} catch (DatabaseException e) {
			   mLogger.error(mContext,"Error during retrieving user profile",e);
		}
	}

	public NCInterne getNCInterne() {
		return mNCInterne;
	}

	public void setNCInterne(NCInterne ncInterne) {
		// setRecord overwrites this value when the record carries its own NCInterne; otherwise
		// this is the one drawn.
		this.mNCInterne = ncInterne;
	}

	public RecordViewBean getRecord() {
		return mRecord;
	}

	/**
	 * The editable rule is checked once here; listeners are only added, never removed, so a later
	 * call with a read-only record leaves earlier listeners in place. Exceptions from drawing the
	 * photos are caught and only logged.
	 */
	public void setRecord(RecordViewBean record, EnumConformityLevel enumConformityLevel) {
		this.mRecord = record;

        try {
            if (mRecord != null
                    && (!mRecord.isFinished()
                    || (mRecord.isToValidate() && userCanValidateNC))) {
				mOtherActionButton.setOnClickListener(otherActionClickListener);
				mStateProcessed.setOnClickListener(mStateClickListener);
				mStateInProcess.setOnClickListener(mStateClickListener);
				mStateToProcess.setOnClickListener(mStateClickListener);
            }

            if (mRecord != null && mRecord.getNcInterne() != null) {
                mNCInterne = mRecord.getNcInterne();
                String otherAction = mNCInterne.getOtherActions();

                // The button is shown by default; a non-empty note swaps it for the text view. For
                // example, a note of "" keeps the button, while "replace seal" shows that text
                // instead.
                mOtherActionButton.setVisibility(VISIBLE);
                mOtherActionText.setVisibility(GONE);
                if (otherAction != null && !otherAction.isEmpty()) {
                    mOtherActionButton.setVisibility(GONE);
                    mOtherActionText.setText(otherAction);
                    mOtherActionText.setVisibility(VISIBLE);
                }
            }
            // Runs even when the record is null, in which case it draws the NCInterne given
            // through setNCInterne.
            setTreatmentState();
            refreshGridLayout();
        } catch (PlatformException e) {
            mLogger.debug(this.mContext, "Error during update of record",e);
        }

	}
    /**
     * Set the activity.
     *
     * @param activity the activity.
     */
    public void setActivity(Activity activity) {
        // When set, this activity takes precedence over the fragment in the add-photo handler.
        mActivity = activity;
    }
    /**
     * Set the fragment/dialog used.
     *
     * @param fragment the fragment used.
     */
    public void setFragment(Fragment fragment) {
        // Used only when no activity is set: the listener's onDismisDialog is called first, then
        // the capture screen opens from the fragment's activity.
        mFragment = fragment;
    }

    public void setActionsCorrectivesListener(ActionsCorrectivesListener listener) {
        this.mListener = listener;
    }

	// **********************************************************************************
	// ** private class
	// **********************************************************************************
	private OnClickListener mAddPhotoClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// Photos may be added only after a corrective action exists: a non-empty
			// corrective-action list, or other-action text that is not blank after trimming.
			// Otherwise a toast explains why nothing opens.
			if ((mNCInterne != null && mNCInterne.getNcInterneActionCorrectives() != null && !mNCInterne
					.getNcInterneActionCorrectives().isEmpty())
					|| (mNCInterne.getOtherActions() != null && !mNCInterne
							.getOtherActions().trim().isEmpty())) {
                if (mActivity != null) {
                    // UIHelper.isBigScreen picks the webcam capture intent on big screens and the
                    // camera intent otherwise; the activity path passes true and the fragment path
                    // passes false.
                    if (!UIHelper.isBigScreen(mActivity)) {
                        IntentHelper.getCameraMultipleRecordUpdateIntent(mActivity,
                                mRecord.getIdOnTablet(), true);
                    } else {
                        IntentHelper.getWebcamMultipleRecordUpdateIntent(mActivity,
                                mRecord.getIdOnTablet(), true);
                    }
                } else if (mFragment != null) {
                    mListener.onDismisDialog();
                    if (!UIHelper.isBigScreen(mFragment.getActivity())) {
                        IntentHelper.getCameraMultipleRecordUpdateIntent(mFragment.getActivity(),
                                mRecord.getIdOnTablet(), false);
                    } else {
                        IntentHelper.getWebcamMultipleRecordUpdateIntent(mFragment.getActivity(),
                                mRecord.getIdOnTablet(), false);
                    }
                }else {
                    // With neither activity nor fragment set, nothing opens and only a debug
                    // message is logged.
                    try {
                        throw new PlatformException(CodeException.UI_OBJECT_UNKNOWN, "You might forget to set the activity or fragment");
                    } catch (PlatformException e) {
                        mLogger.debug(mContext , "You might forget to set the activity or fragment") ;
                    }
                }
            } else if (mContext != null && !mContext.isFinishing()) {
                Toast.makeText(mContext,
                        mContext.getString(R.string.actions_correctives_no_action), Toast.LENGTH_LONG)
                        .show();
            }
        }
    };

    private OnClickListener mModifyClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The slot's tag finds its file on the NCInterne, and the viewer opens with that
            // file's name, or with an empty name when no file is found.
            mCurrentPhotoViewSelected = (PhotoView) v;
            try {
                File photo = NCInterneHelper.getPhotoInPhotoViewNCInterne(
                        (String) mCurrentPhotoViewSelected.getTag(), mNCInterne);
				// In dialog mode (fragment set, no activity) the dialog is dismissed before the
				// viewer opens.
				if (mActivity == null && mFragment != null) {
                    mListener.onDismisDialog();
                }
				if (photo != null) {
					IntentHelper.getPhotoViewerRecordIntent(mContext,
							mRecord.getIdOnTablet(), true, false,
							photo.getName());
                } else {
					IntentHelper.getPhotoViewerRecordIntent(mContext,
							mRecord.getIdOnTablet(), true, false, "");
				}
            } catch (DatabaseException e) {
				mLogger.error(mContext, "Error during search file", e);
			}
		}
	};

    private View.OnLongClickListener mDeleteLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {

            mCurrentPhotoViewSelected = (PhotoView) v;
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
            builder.setTitle(R.string.dialog_delete_photo_title);
            builder.setMessage(R.string.dialog_delete_photo_alert);

            builder.setPositiveButton(R.string.dialog_button_validate,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
								// The delete helper returns the updated NCInterne, which replaces
								// the field before the slots are redrawn, so the emptied slot
								// returns to add mode.
								mNCInterne = NCInterneHelper.deletePhotoNCInterne(
										(String) mCurrentPhotoViewSelected.getTag(), mNCInterne, mCurrentUser);

								refreshGridLayout();
								dialog.dismiss();
							} catch (PlatformException e) {
								mLogger.debug(mContext,"Error during delete photo",e);
                            }
                        }
                    });

            builder.setNegativeButton(R.string.dialog_button_cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            mCurrentPhotoViewSelected = null;
                            dialog.dismiss();
                        }
                    });

            android.app.AlertDialog aDialog = builder.create();
            aDialog.show();
			// Called as soon as the confirmation dialog is shown, before the user confirms or
			// cancels.
			mListener.onDeletePhoto();
            // Returning true consumes the long press, so no click, and so no viewer, follows it.
            return true;
        }
    };

    /************************************************************************************************/
    private OnClickListener otherActionClickListener = new OnClickListener() {
        @Override
		public void onClick(View arg0) {
			// The dialog is shown through the application's current activity's fragment manager
			// rather than through mContext.
			final EezyTraceApplication app = (EezyTraceApplication) mContext
					.getApplicationContext();
			String rem = null;

            if (mOtherActionText.getText() != null)
                rem = mOtherActionText.getText().toString();
            Activity currentActivity = app.getCurrentActivity();
            FragmentManager fragmentManager = currentActivity.getFragmentManager();

            Bundle bundle = new Bundle();
            bundle.putString("noteString", rem);
            // isModify uses the same editable rule as the rest of the layout, so mRecord must be
            // set before this listener fires.
            bundle.putBoolean("isModify", !mRecord.isFinished() || (mRecord.isToValidate() && userCanValidateNC));
            bundle.putBoolean("isLimit", false);
			TextEntryDialog dialog = new TextEntryDialog();
			dialog.setArguments(bundle);
			dialog.setTitleBar(mContext
					.getString(R.string.actions_correctives_popup_comments_title));
            dialog.setListenerClose(mCloseListener);
			dialog.show(fragmentManager, "TextEntryDialog");
		}
	};

    private TextEntryDialog.CloseListener mCloseListener = new TextEntryDialog.CloseListener() {
        @Override
        public void onOkClicked(String info) {
            // Text from the dialog is ignored for read-only records. Otherwise it is saved on the
            // NCInterne, and the button and text view are swapped as in setRecord: empty text
            // brings the button back.
            if (mRecord != null
                    && (!mRecord.isFinished()
                    || (mRecord.isToValidate() && userCanValidateNC))) {
                mOtherActionText.setText(info);
                mNCInterne.setOtherActions(info);
                mNCInterne = NCInterneHelper.updateNCInterne(mNCInterne, mCurrentUser);
                if (!info.isEmpty()) {
                    mOtherActionButton.setVisibility(GONE);
                    mOtherActionText.setVisibility(VISIBLE);
                } else {
                    mOtherActionButton.setVisibility(VISIBLE);
                    mOtherActionText.setVisibility(GONE);
                }
                mListener.onTextChanged(info);
            }
        }
    };

    private OnClickListener mStateClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set in initLayout gives the new state, which is saved before the buttons are
            // reselected and the listener is told.
            EnumTreatmentState treatmentState = (EnumTreatmentState) v.getTag();
            mNCInterne.setTreatmentState(treatmentState);
            mNCInterne = NCInterneHelper.updateNCInterne(mNCInterne,
                    mCurrentUser);
            setTreatmentState();
            mListener.onStateTreatmentChanged(treatmentState);

        }
    };


    /**
     * Interface to fill basic event in the ActionsCorrectives layout
     *
     */
    public interface ActionsCorrectivesListener {

        /**
         * Fired when the delete confirmation dialog opens.
         */
        void onDeletePhoto();

        /**
         * Fired with the new "other actions" text after it has been saved.
         */
        void onTextChanged(String text);

        /**
         * Fired after a state button click has been saved and shown.
         */
        void onStateTreatmentChanged(EnumTreatmentState state);

        /**
         * Asked to close the hosting dialog before another screen opens, when working through a
         * fragment.
         */
        void onDismisDialog();

    }

}
