package com.seltaren.eezytrace.app.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceMainFragment;
import com.seltaren.eezytrace.app.helper.AnomalySheetHelper;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.app.widget.FooterBar;
import com.seltaren.eezytrace.app.widget.HelpLayout;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.anomalyReason.AnomalyReasonDAO;
import com.seltaren.eezytrace.database.dao.common.ProcessusDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.anomalyReason.AnomalyReason;
import com.seltaren.eezytrace.models.common.Processus;
import com.seltaren.eezytrace.models.common.TypeAnomalyReason;
import com.seltaren.eezytrace.models.record.AnomalySheet;

import java.util.ArrayList;
import java.util.List;

/**
 * Incident sheet page 2/2 used to set reasons and description.
 */
public class AnomalySheetTwoFragment extends EezyTraceMainFragment {

	/** Logger */
	private final static Logger mLogger = Logger.getLogger(AnomalySheetTwoFragment.class);

	/** Record currently observed */
	private RecordViewBean mRecord;

	/** Incident sheet attached to the current record */
	private AnomalySheet mAnomalySheet;

	/** Edittext for user custom comment */
	private EditText mOtherReason;

	/** Help button */
	private ImageView mHelpButton;

	/** Help layout */
	private HelpLayout mHelpLayout;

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
	 * Defines a click listener for the back button
	 */
	private OnClickListener mBackClickedHandler = new OnClickListener() {
		@Override
		public void onClick(View v) {
            try {

                // Empty text leaves the stored other reason unchanged, so clearing the field does
                // not erase text saved earlier.
                if (mOtherReason.getText().length() > 0) {
                    mAnomalySheet.setOtherReason(mOtherReason.getText().toString());
                }

                // Save the current selected reasons
                if(!mRecord.isFinished()) {
                    AnomalySheetHelper.createOrUpdateInTransaction(mAnomalySheet);
                }
                // RESULT_CANCELED makes page one pass the call to its default handling instead of
                // finishing the sheet.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, getActivity().getIntent());
				getTargetFragment().getFragmentManager().popBackStackImmediate();
            } catch (DatabaseException e) {
                mLogger.error(getActivity(), "Error during the update of incident sheet", e);
            }

		}
	};

	/**
	 * Defines a click listener for the next button
	 */
	private OnClickListener mNextClickedHandler = new OnClickListener() {
		@Override
		public void onClick(View v) {
            if(!mRecord.isFinished()) {
                // Terminating requires at least one selected reason or some free text. Otherwise a
                // toast is shown and nothing is saved.
                if (mAnomalySheet.getReasons().isEmpty() && mOtherReason.getText().length() == 0) {
                    Toast.makeText(getActivity(), getString(R.string.no_reason), Toast
                            .LENGTH_LONG).show();
                } else {
                    mAnomalySheet.setOtherReason(mOtherReason.getText().length() > 0 ? mOtherReason.getText().toString() : null);

                    try {
                        AnomalySheetHelper.createOrUpdateInTransaction(mAnomalySheet);
                    } catch (DatabaseException e) {
                        mLogger.error(getActivity(), "Error during create or update anomalySheet", e);
                        // A save failure returns early, so the page is not closed and no
                        // result is sent.
                        return;
                    }

                    // The pop happens before the result is delivered, so page one is back in place
                    // when it forwards RESULT_OK to the activity. The back handler sends its
                    // result first and pops afterwards.
                    getTargetFragment().getFragmentManager().popBackStackImmediate();
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                }
            } else {
                // A finished record is not saved again. The page just closes and reports success.
                getTargetFragment().getFragmentManager().popBackStackImmediate();
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
            }
		}
	};

	/**
	 * Defines a click listener for the reason button
	 */
	private OnClickListener mReasonClickedHandler = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reasons on a finished record cannot be toggled.
            if (!mRecord.isFinished()) {
                // The tag is the AnomalyReason set on each item when the grid is built.
                AnomalyReason reason = (AnomalyReason) v.getTag();

                if (v.isSelected()) {
                    v.setSelected(false);
                    mAnomalySheet.removeReason(reason);
                } else {
                    v.setSelected(true);
                    mAnomalySheet.addReason(reason);
                }

                // Next stays enabled, the next handler checks for a reason or free text.
                mFooterBar.getGoNextButton().setEnabled(true);
            }
        }
	};

	/**
	 * Creates a new instance of fragment with parameters
	 * @return A new instance of fragment AnomalySheetTwoFragment
	 */
	public static AnomalySheetTwoFragment newInstance() {

		AnomalySheetTwoFragment fragment = new AnomalySheetTwoFragment();

		return fragment;
	}

	/**
	 * Constructor
	 */
	public AnomalySheetTwoFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_incident_sheet_two;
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
		LayoutInflater mLayoutInflater = LayoutInflater.from(getActivity());

		// Container for the generated view
		GridLayout mContent = (GridLayout)mRootView.findViewById(R.id.content);

		// Retrieve the current record
		mRecord = RecordHelper.getRecordWithSession(true);

		// A missing record aborts with code 50 before any of its fields are read.
		if (mRecord == null) {
			throw new PlatformException(CodeException.UI_NOT_NULL, "Record not found cause null");
		}

		// Get the processus of the record
		Processus proc = ProcessusDAO.getInstance().findById(mRecord.getTypeRecord()
				.getProcessus().getId());

		// Set the color of the title header
		LinearLayout mTitlePageLayout = (LinearLayout)mRootView.findViewById(R.id.titleLayout);
		String color = proc.getColor();
		if ((color != null) && (!color.isEmpty())) {
			mTitlePageLayout.setBackgroundColor(Color.parseColor(color));
		}

		// Set the title
		TextView mTextTitle = (TextView)mRootView.findViewById(R.id.control_title);
		mTextTitle.setText(R.string.incident_sheet_title);

		mOtherReason = (EditText)mRootView.findViewById(R.id.otherReason);

		// Hide the container of the result icon
		mRootView.findViewById(R.id.resultLayout).setVisibility(View.GONE);

		// Hide the description if not provided
		if (getSubtitleFragment() == null) {
			mRootView.findViewById(R.id.control_desc).setVisibility(View.GONE);
		}

		mHelpLayout = new HelpLayout(mRootView);

		// Display the help layout and setup the visibility of the help button
		mHelpButton = (ImageView)mRootView.findViewById(R.id.helpTitle);
		if (mHelpLayout.getHelpVisibility() == View.GONE) {
			mHelpButton.setVisibility(View.GONE);
		} else {
			mHelpButton.setOnClickListener(mHelpClickedHandler);
		}

		// The reason type depends on the record state. For any other state, typeEnum stays null
		// and is passed as-is to findByType.
		TypeAnomalyReason.EnumTypeAnomalyReason typeEnum = null;
		if ((mRecord.getState().getId() == EnumRecordState
				.ONGOING_FAILURE_WITH_INCIDENT_SHEET.getId()) ||
				(mRecord.getState().getId() == EnumRecordState
						.ONGOING_MINOR_FAILURE_WITH_INCIDENT_SHEET.getId())) {
			typeEnum = TypeAnomalyReason.EnumTypeAnomalyReason.REFUSAL;
		} else if (mRecord.getState().getId() == EnumRecordState
				.ONGOING_SUCCESS_WITH_INCIDENT_SHEET.getId()) {
			typeEnum = TypeAnomalyReason.EnumTypeAnomalyReason.WITH_CAUTION;
		}

		List<AnomalyReason> sheetReasons = new ArrayList<>();
		// Without a sheet, mAnomalySheet stays null and no reason is preselected.
		if ((mRecord != null) && (mRecord.hasAnomalySheet())) {

			mAnomalySheet = mRecord.getAnomalySheet();
			sheetReasons = AnomalyReasonDAO.getInstance().getReasons(mAnomalySheet);
			mOtherReason.setText(mAnomalySheet.getOtherReason());
		}

		// The reasons are looked up by type and by the current section, and the sheet's reasons
		// are passed along.
		List<AnomalyReason> allReasons = AnomalyReasonDAO.getInstance().findByType
				(typeEnum, SessionApplication.getInstance().getSection(), sheetReasons);

		for (int i = 0; i < allReasons.size(); i++) {

			AnomalyReason reason = allReasons.get(i);

			TextView aTextView = (TextView) mLayoutInflater.inflate(R.layout.reason_item,
					mContent, false);
			aTextView.setVisibility(View.VISIBLE);
			aTextView.setText(reason.getLabel());
			aTextView.setTag(reason);
			aTextView.setOnClickListener(mReasonClickedHandler);
			mContent.addView(aTextView);

			// A reason is preselected when it equals one already attached to the sheet.
			for (AnomalyReason sheetReason : sheetReasons) {
				if (sheetReason.equals(reason)) {
					aTextView.setSelected(true);
				}
			}
		}

		mContent.setFocusable(true);

		mContent.setFocusableInTouchMode(true);

		// On a finished record, the comment box is shown but cannot be edited.
		if ((mRecord != null) && (mRecord.isFinished())) {
			mOtherReason.setEnabled(false);
			mOtherReason.setFocusable(false);
		}
		// Init the footer bar with auto generated touch listeners
		initFooterBar();
	}

	@Override
	public void initFooterBar() throws PlatformException {

		mFooterBar = new FooterBar(getActivity(), mRootView);

		// Set the back button label and set listener
		mFooterBar.getGoBackButton().setOnClickListener(mBackClickedHandler);
		mFooterBar.getGoBackButtonTitle().setText(R.string.footer_button_previous);

		// Set the next button label and set listener
		if ((mRecord != null) && (!mRecord.isFinished())) {
			mFooterBar.getGoNextButton().setOnClickListener(mNextClickedHandler);
			mFooterBar.getGoNextButtonTitle().setText(R.string.footer_button_terminate);
			mFooterBar.getGoNextButtonTitle().setTextAppearance(getActivity(),
					R.style.EezyTraceTheme_Footer_ActionButtonTwoLinesText);
		} else {
			mFooterBar.getGoNextButton().setVisibility(View.INVISIBLE);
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
}
