package com.seltaren.eezytrace.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceMainFragment;
import com.seltaren.eezytrace.app.helper.AnomalySheetHelper;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.app.widget.FooterBar;
import com.seltaren.eezytrace.app.widget.HelpLayout;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.common.ProcessusDAO;
import com.seltaren.eezytrace.database.dao.record.AnomalySheetDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.Processus;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.record.AnomalySheet;
import com.seltaren.eezytrace.models.supplier.Supplier;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Incident sheet page 1/2 used to set the state and store that the record is in incident sheet mode.
 */
public class AnomalySheetOneFragment extends EezyTraceMainFragment {

	/** Logger */
	private final static Logger mLogger = Logger.getLogger(AnomalySheetOneFragment.class);

	/** Current section */
	private Section mSection;

	/** Current user logged */
	private User mUser;

	/** Record currently observed */
	private RecordViewBean mRecord;

	/** Incident sheet attached to the current record */
	private AnomalySheet mAnomalySheet;

	/** Layout inflater to inflate dynamically custom view */
	private LayoutInflater mLayoutInflater;

	/** List of results showed */
	private LinearLayout mContent;

	/** Help button */
	private ImageView mHelpButton;

	/** Help layout */
	private HelpLayout mHelpLayout;

	/** Title view */
	private LinearLayout mTitlePageLayout;

	/** Title textview */
	private TextView mTextTitle;

	/** Accept the record */
	private TextView mTextAccepted;

	/** Refuse the record */
	private TextView mTextRefused;

	/** Flag the failure as temporary */
	private TextView mTextToRecover;

	/** Flag the failure as definitive */
	private TextView mTextReturned;


	/**
	 * Defines a click listener for the help button
	 */
	private OnClickListener mHelpClickedHandler = new OnClickListener() {
		@Override
		public void onClick(View v) {
			setHelpVisibility();
		}
	};

	/**
	 * Defines a click listener for the next button
	 */
	private OnClickListener mNextClickedHandler = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {

				// Create an anomaly sheet
                if(!mRecord.isFinished()) {
                    // A finished record is read-only, so the sheet is saved only while the record
                    // is still open. When saving fails, the exception skips the navigation below
                    // and the user stays on this page.
                    AnomalySheetHelper.createOrUpdateInTransaction(mAnomalySheet);
                }
				AnomalySheetTwoFragment fragment = AnomalySheetTwoFragment.newInstance();
				// Request code REQUESTCODE_FINISH_RECORD comes back through getTargetRequestCode() when
				// page two reports its result. The same value is passed to the activity from the back
				// handler and from onActivityResult, so all three must stay equal.
				fragment.setTargetFragment(AnomalySheetOneFragment.this, Constants.REQUESTCODE_FINISH_RECORD);
				// The page is added to the back stack so that page two's popBackStackImmediate()
				// returns here, and this fragment receives the result.
				getFragmentManager().beginTransaction()
								.replace(R.id.extern_view_container, fragment, "anomaly_sheet_two_fragment")
								.addToBackStack(null)
								.commitAllowingStateLoss();
			} catch (DatabaseException e) {
				mLogger.error(getActivity(), "Error during the update of incident sheet", e);
			}
		}
	};

	/**
	 * Defines a click listener for the back button
	 */
	private OnClickListener mBackClickedHandler = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
                if(!mRecord.isFinished()) {
                    // The current choice is saved before the activity is told that the sheet was
                    // cancelled.
                    AnomalySheetHelper.createOrUpdateInTransaction(mAnomalySheet);
                }
				((ProcessusActivity)getActivity()).setResultCancelFromAnomalySheetOne(Constants.REQUESTCODE_FINISH_RECORD);
			} catch (DatabaseException e) {
				mLogger.error(getActivity(), "Error during the update of incident sheet", e);
			}
		}
	};

	/**
	 * Defines a click listener for the reason button
	 */
	private OnClickListener mReasonClickedHandler = new OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean selectMode;

            // Select the current choice
            if (getString(R.string.incident_sheet_reason_toRecover).contentEquals(((TextView) v).getText())) {
                selectMode = true;
            } else {
                selectMode = false;
            }
            setReasonSelection(selectMode);
            // This changes only the in-memory sheet. It is written to the database when the user
            // taps back or next.
            if (mAnomalySheet != null) {
                mAnomalySheet.setToRecover(selectMode);
            }
        }
    };

	/**
	 * Creates a new instance of fragment with parameters
	 * @return A new instance of fragment AnomalySheetOneFragment
	 */
	public static AnomalySheetOneFragment newInstance() {

		AnomalySheetOneFragment fragment = new AnomalySheetOneFragment();

		return fragment;
	}

	/**
	 * Constructor
	 */
	public AnomalySheetOneFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_incident_sheet_one;
	}

	@Override
	protected void initOnCreateView() throws PlatformException {
		// Init UI elements
		initUI();
	}

	@Override
	protected void initOnActivityCreated() throws PlatformException {
		// Not used in that fragment
	}

	@Override
	protected String getTitleFragment() throws PlatformException {
		return null;
	}

	@Override
	protected String getSubtitleFragment() throws PlatformException {
		return null;
	}

	@Override
	protected boolean showFooterBar() {
		return true;
	}

	/**
	 * Perform some initialization of UI components and set focusable of the main view
	 * @throws PlatformException
	 */
	protected void initUI() throws PlatformException {

		// Inflater to inflate custom view
		mLayoutInflater = LayoutInflater.from(getActivity());

		// Container for the generated view
		mContent = (LinearLayout)mRootView.findViewById(R.id.content);

		// Retrieve the current record
		mRecord = RecordHelper.getRecordWithSession(true);

		// Get the processus of the record
		Processus proc = ProcessusDAO.getInstance().findById(mRecord.getTypeRecord().getProcessus().getId());

		// Set the color of the title header
		mTitlePageLayout = (LinearLayout)mRootView.findViewById(R.id.titleLayout);
		String color = proc.getColor();
		// Color.parseColor throws on an unrecognised string. A null or empty colour keeps the
		// layout's default background.
		if ((color != null) && (!color.isEmpty())) {
			mTitlePageLayout.setBackgroundColor(Color.parseColor(color));
		}

		// Set the title
		mTextTitle = (TextView)mRootView.findViewById(R.id.control_title);
		mTextTitle.setText(R.string.incident_sheet_title);

		// Hide the container of the result icon
		mRootView.findViewById(R.id.resultLayout).setVisibility(View.GONE);

		// Hide the description if not provided
		if (getSubtitleFragment() == null) {
			mRootView.findViewById(R.id.control_desc).setVisibility(View.GONE);
		}

		// Display the help layout and setup the visibility of the help button
		mHelpButton = (ImageView)mRootView.findViewById(R.id.helpTitle);
		mHelpLayout = new HelpLayout(mRootView);
		// When the help starts hidden, the button is hidden and gets no listener, so
		// setHelpVisibility() is never reached from it.
		if (mHelpLayout.getHelpVisibility() == View.GONE) {
			mHelpButton.setVisibility(View.GONE);
		} else {
			mHelpButton.setOnClickListener(mHelpClickedHandler);
		}

		// Fill the view with custom view
		inflateHour();

		// Setup the supplier
		inflateSupplier();

		// Init components
		mTextAccepted = (TextView)mRootView.findViewById(R.id.accepted);
		mTextRefused = (TextView)mRootView.findViewById(R.id.refused);

		// The reason selection defaults to "to recover" and is switched to "returned" only for the
		// refused states below. For a state in neither group, accept and refuse both keep their
		// layout default.
		boolean selectMode = true;
		// Set the accept button selected following the previous state of the record
		if ((mRecord.getState().getId() == EnumRecordState.ONGOING_SUCCESS_WITH_INCIDENT_SHEET
				.getId()) ||
						(mRecord.getState().getId() == EnumRecordState.SUCCESS_WITH_INCIDENT_SHEET
								.getId())) {
			mTextAccepted.setSelected(true);
			mTextRefused.setSelected(false);
		// Set the refuse button selected following the previous state of the record
		} else if ((mRecord.getState().getId() == EnumRecordState
				.ONGOING_FAILURE_WITH_INCIDENT_SHEET.getId()) ||
				(mRecord.getState().getId() == EnumRecordState.FAILURE.getId()) ||
				(mRecord.getState().getId() == EnumRecordState
						.ONGOING_MINOR_FAILURE_WITH_INCIDENT_SHEET.getId()) ||
						(mRecord.getState().getId() == EnumRecordState
								.FAILURE_MINOR.getId())) {
			mTextAccepted.setSelected(false);
			mTextRefused.setSelected(true);
			selectMode= false;
		}

		// Set id of the reason buttons
		mTextToRecover = (TextView)mRootView.findViewById(R.id.toRecover);
		mTextReturned = (TextView)mRootView.findViewById(R.id.returned);

		// Set listeners for reason buttons
        if(!mRecord.isFinished()) {
            mTextToRecover.setOnClickListener(mReasonClickedHandler);
            mTextReturned.setOnClickListener(mReasonClickedHandler);
        }
		// If anomaly sheet is provided, set the state following the sheet
		if (mRecord.hasAnomalySheet()) {

			AnomalySheet anomaly = mRecord.getAnomalySheet();

			// The sheet is reloaded from the database by its tablet id. If the record has no
			// sheet, mAnomalySheet stays null.
			mAnomalySheet = AnomalySheetDAO.getInstance().findById(anomaly.getIdOnTablet());

			// isToRecover() returns a Boolean that may be null. The check avoids unboxing null,
			// and in that case the default taken from the record state is kept.
			if (mAnomalySheet.isToRecover() != null) {
				selectMode = mAnomalySheet.isToRecover();
			}
		}

		// Set the state of the reason buttons
		setReasonSelection(selectMode);

		// Init the footer bar with auto generated touch listeners
		initFooterBar();
	}

	@Override
	public void initFooterBar() throws PlatformException {

		mFooterBar = new FooterBar(getActivity(), mRootView);

		// Set the back button label and set listener
		mFooterBar.getGoBackButton().setOnClickListener(mBackClickedHandler);
		mFooterBar.getGoBackButtonTitle().setText(R.string.footer_button_back);

		// Set the next button label and set listener
		mFooterBar.getGoNextButton().setOnClickListener(mNextClickedHandler);
		mFooterBar.getGoNextButtonTitle().setText(R.string.footer_button_next);
	}

	/**
	 * Dynamically inflate a custom view to add a view which shows the creation date
	 */
	private void inflateHour() {

		View resultView = mLayoutInflater.inflate(R.layout.listitem_validation, mContent, false);

		mContent.addView(resultView);

		ControlHelper.setBackground(resultView, null);

		// The date pattern comes from a string resource and is applied in the device's default
		// locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string
														.incident_sheet_date_format),
														Locale.getDefault());

		ControlHelper.setValidationView(getActivity(), resultView, R.drawable
							.clock, dateFormat.format(mRecord.getCreationDate()), null);
	}

	/**
	 * Dynamically inflate a custom view to add a view with supplier details
	 */
	private void inflateSupplier() {

		Supplier supplier = mRecord.getSupplier();

		// Check if a supplier has been defined
		if (supplier  != null) {

			View resultView = mLayoutInflater.inflate(R.layout.listitem_validation, mContent, false);

			mContent.addView(resultView);

			ControlHelper.setBackground(resultView, null);

			ControlHelper.setValidationView(getActivity(), resultView, R.drawable
					.supplier, supplier.getLabel(), null);
		}
	}

	/**
	 * Change the visibility state of the help
	 */
	private void setHelpVisibility() {

		// Display the button and set selected
		if (mHelpLayout.getHelpVisibility() == View.GONE) {
			mHelpLayout.setHelpVisibility();
			mHelpButton.setSelected(true);
		// Hide the button and set selected
		} else {
			mHelpLayout.setHelpVisibility();
			mHelpButton.setSelected(false);
		}
	}

	/**
	 * Select the desired id
	 * @param selectMode Define if flag as temporary or return to user
	 */
	private void setReasonSelection(boolean selectMode) {
		// Exactly one of the two reason buttons is ever selected.
		mTextReturned.setSelected(!selectMode);
		mTextToRecover.setSelected(selectMode);
	}

	/**
	 * Dispatch incoming result to the correct fragment
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Set the result of the fragment here
		if (resultCode == Activity.RESULT_OK) {
			((ProcessusActivity)getActivity()).setResultFromAnomalySheetOne(Constants.REQUESTCODE_FINISH_RECORD, Constants.RESULTCODE_FINISH_RECORD);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
