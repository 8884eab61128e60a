/*
 * Offers six day-offset buttons, from today to five days ahead, for answering a date control, with
 * each button's label built from its computed date. initOnCreateView binds the views.
 * initOnActivityCreated then picks the base date, labels the buttons, attaches the click listener
 * while the record is open, and restores any stored DATE answer by highlighting the matching
 * button. Clicks update the host ProcessusActivity's result bar and send one DATE ResponseBean to
 * mListener. mSelectedButton holds the one highlighted button, and an optional control can be
 * cleared by pressing the highlighted button again.
 */
package com.seltaren.eezytrace.app.fragment.control;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeControlDAO;
import com.seltaren.eezytrace.helper.FormaterHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Fragment for adding day.
 * -> Day add buttons.
 * -> Current button selected.
 */
public class AddMoreDayFragment extends EezyTraceFragment {
	/**
	 * Log
	 */
	private static final Logger mLogger = Logger.getLogger(AddMoreDayFragment.class);

	/**
	 * Mandatory control
	 */
	private boolean mMandatory;
	/**
	 * Date format
	 */
	private SimpleDateFormat mDateFormat;
	/**
	 * The layout of the description
	 */
	private LinearLayout mDescriptionLayout;
	/**
	 * TypeControl descriptions
	 */
	private TextView mDescriptionTypeControl;
	/**
	 * Creation Date
	 */
	private Date mCreationDate;
	/**
	 * TypeControl object from database
	 */
	private TypeControl mTypeControl;
	/**
	 * Add day button today
	 */
	private Button mDayToday;
	/**
	 * Add day button added 1
	 */
	private Button mDayAdd1;
	/**
	 * Add day button added 2
	 */
	private Button mDayAdd2;
	/**
	 * Add day button added 3
	 */
	private Button mDayAdd3;
	/**
	 * Add day button added 4
	 */
	private Button mDayAdd4;
	/**
	 * Add day button added 5
	 */
	private Button mDayAdd5;
	/**
	 * Button selected
	 */
	private View mSelectedButton;
	/**
	 * Fragment Click listener
	 */
	private View.OnClickListener mAddDayClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// Each tag must parse as an integer offset for FormaterHelper.getNextDays, or
			// Integer.valueOf throws NumberFormatException before the try block.
			String tagDay = v.getTag().toString();
			Date nextDay = FormaterHelper.getNextDays(mCreationDate, Integer.valueOf(tagDay));
			try {
				// Optional controls toggle. Pressing the highlighted button clears the answer, and
				// pressing any other button sets it.
				if (!mMandatory) {
					// Tag equality against the current selection identifies a repeated press on
					// the same button.
					if (mSelectedButton != null && mSelectedButton.getTag().equals(tagDay)) {
						setResult(null);
						try {
							// Clearing errors are only logged, so the highlight is still removed
							// afterwards.
							reinitControl();
						} catch (PlatformException x) {
							mLogger.error(getActivity(), "Error during delete control", x);
						}
						if (mSelectedButton != null) {
							mSelectedButton.setSelected(false);
						}
						mSelectedButton = null;
					} else {
						// The result bar is updated before the listener call, so the display
						// changes even if updateControl fails and is logged.
						setResult(nextDay);
						
						try {
							updateControl(nextDay);
						} catch (PlatformException x) {
							mLogger.error(getActivity(), "Error during update control", x);
						}
						
						if (mSelectedButton != null) {
							mSelectedButton.setSelected(false);
						}
						mSelectedButton = v;
						mSelectedButton.setSelected(true);
					}
				} else {
					// In the mandatory path the result bar changes before the stored answer is
					// read, so a failing getResponse leaves a new display but sends no update and
					// keeps the old highlight.
					setResult(nextDay);
					
					Date tmpResponse = (Date) ControlHelper.getResponse(mControlViewBean, TypeResponse.EnumTypeResponse.DATE);
					if (tmpResponse != null) {
						// Date.equals compares exact milliseconds, so pressing the button for the
						// already-stored date sends nothing.
						if (!tmpResponse.equals(nextDay)) {
							updateControl(nextDay); // Update control						
						}						
					} else {
						updateControl(nextDay); // Update control
					}

					// The old highlight is cleared before v becomes the selection, which keeps
					// exactly one button marked.
					if (mSelectedButton != null) {
						mSelectedButton.setSelected(false);
					}
					mSelectedButton = v;
					mSelectedButton.setSelected(true);
				}
			} catch (PlatformException x) {
				// Catches failures from getResponse and from the mandatory-branch updateControl
				// calls, and logs them without the activity context.
				mLogger.error("Error during update control", x);
			}
		}
	};
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.fragment_ctrl_add_more_day;
	}

	@Override
	protected boolean hideResultLayout() {
		return false;
	}

	@Override
	protected void initOnCreateView() throws PlatformException {
		mDateFormat = new SimpleDateFormat(getString(R.string.date_short_format), Locale.getDefault());
		mDescriptionLayout = (LinearLayout) mRootView.findViewById(R.id.descriptionLayout);
		mDescriptionTypeControl = (TextView) mRootView.findViewById(R.id.descriptionTypeControl);
		mDayToday = (Button) mRootView.findViewById(R.id.dateDayAddToday);
		mDayAdd1 = (Button) mRootView.findViewById(R.id.dateDayAdd1);
		mDayAdd2 = (Button) mRootView.findViewById(R.id.dateDayAdd2);
		mDayAdd3 = (Button) mRootView.findViewById(R.id.dateDayAdd3);
		mDayAdd4 = (Button) mRootView.findViewById(R.id.dateDayAdd4);
		mDayAdd5 = (Button) mRootView.findViewById(R.id.dateDayAdd5);
	}

	@Override
	protected void initOnActivityCreated() throws PlatformException {
		mTypeControl = TypeControlDAO.getInstance().findById(mControlViewBean.getTypeControl().getId());
		mMandatory = mTypeControl.isMandatory();
		
		// The control's creation date is the base only when a record bean exists without a recipe.
		// Otherwise, including when there is no record bean, the base is the current time, so the
		// button dates move with the clock.
		if (mRecordViewBean != null && mRecordViewBean.getRecipe() == null) {
			mCreationDate = mControlViewBean.getCreationDate();
		} else {
			mCreationDate = Calendar.getInstance().getTime();
		}
		
		// Each label is the formatted offset date, a newline, then a fixed resource label; for
		// example, today's button shows the date for its tag offset above the today text.
		mDayToday.setText(String.format("%s\n%s", mDateFormat.format(FormaterHelper.getNextDays(mCreationDate, Integer.valueOf(mDayToday.getTag().toString()))), getResources().getString(R.string.date_day_today)));
		mDayAdd1.setText(String.format("%s\n%s", mDateFormat.format(FormaterHelper.getNextDays(mCreationDate, Integer.valueOf(mDayAdd1.getTag().toString()))), getResources().getString(R.string.date_day_add_1)));
		mDayAdd2.setText(String.format("%s\n%s", mDateFormat.format(FormaterHelper.getNextDays(mCreationDate, Integer.valueOf(mDayAdd2.getTag().toString()))), getResources().getString(R.string.date_day_add_2)));
		mDayAdd3.setText(String.format("%s\n%s", mDateFormat.format(FormaterHelper.getNextDays(mCreationDate, Integer.valueOf(mDayAdd3.getTag().toString()))), getResources().getString(R.string.date_day_add_3)));
		mDayAdd4.setText(String.format("%s\n%s", mDateFormat.format(FormaterHelper.getNextDays(mCreationDate, Integer.valueOf(mDayAdd4.getTag().toString()))), getResources().getString(R.string.date_day_add_4)));
		mDayAdd5.setText(String.format("%s\n%s", mDateFormat.format(FormaterHelper.getNextDays(mCreationDate, Integer.valueOf(mDayAdd5.getTag().toString()))), getResources().getString(R.string.date_day_add_5)));
		
		// Buttons stay inert for a missing, finished or finalizing record, so the labels show but
		// nothing can be chosen.
		if (mRecordViewBean != null && !mRecordViewBean.isFinished() && !mRecordViewBean.isBeingFinalized()) {
			mDayToday.setOnClickListener(mAddDayClickListener);
			mDayAdd1.setOnClickListener(mAddDayClickListener);
			mDayAdd2.setOnClickListener(mAddDayClickListener);
			mDayAdd3.setOnClickListener(mAddDayClickListener);
			mDayAdd4.setOnClickListener(mAddDayClickListener);
			mDayAdd5.setOnClickListener(mAddDayClickListener);
		}
		
		// The stored answer is looked up by the DATE response type, and the result bar and
		// highlight are restored only when it is non-null.
		if (mControlViewBean.getResponses() != null && !mControlViewBean.getResponses().isEmpty()) {
			Date response = (Date) ControlHelper.getResponse(mControlViewBean, TypeResponse.EnumTypeResponse.DATE);
			
			if ( response != null ) {
				Calendar cal = GregorianCalendar.getInstance();
				cal.setTime(response);
				setResult(cal.getTime());
				// A stored date matches a button only when it equals that button's computed date
				// exactly, so with a current-time base a date saved earlier may match none.
				setButtonSelected(cal);
			}
		}
		
		// The description panel is shown only for non-blank text and only when the layout contains
		// it.
		if (mTypeControl.getDescription() != null && !mTypeControl.getDescription().trim().isEmpty() && mDescriptionLayout != null) {
			mDescriptionLayout.setVisibility(View.VISIBLE);
			mDescriptionTypeControl.setText(mTypeControl.getDescription());
		}
	}

	@Override
	protected String getTitleFragment() throws PlatformException {
		return mControlViewBean.getTypeControl().getName();
	}

	@Override
	protected String getSubtitleFragment() throws PlatformException {
		// Blank or missing subtitles yield null instead of an empty string.
		return (mControlViewBean != null && mControlViewBean.getTypeControl() != null 
				&& mControlViewBean.getTypeControl().getSubtitle() != null && !mControlViewBean.getTypeControl().getSubtitle().trim().isEmpty()) 
				? mControlViewBean.getTypeControl().getSubtitle() : null;
	}

	@Override
	protected boolean showFooterBar() {
		return true;
	}

	/**
	 * Define string result value
	 * @param responseDate the response date, or null to reset the result
	 */
	private void setResult(Date responseDate) {
		// A null date resets the bar to the default title with state false, and a date is shown
		// formatted with state true; both are skipped once the activity is gone or finishing.
		if (responseDate != null) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				((ProcessusActivity) getActivity()).setResultTextWithState(mDateFormat.format(responseDate), true);
			}
		} else {
			if (getActivity() != null && !getActivity().isFinishing()) {
				((ProcessusActivity) getActivity()).setResultTextWithState(getString(R.string.title_result), false);
			}
		}
	}

	/**
	 * Set button state
	 * @param calendar The calendar to search
	 */
	private void setButtonSelected(Calendar calendar) {
		// Only touchables under R.id.buttonLayout are scanned, and every Button there needs an
		// integer tag. Any button whose date equals the target is selected, and the last match is
		// kept in mSelectedButton.
		ArrayList<View> allButtons = mRootView.findViewById(R.id.buttonLayout).getTouchables();
		
		Iterator<View> i = allButtons.iterator();
		while (i.hasNext()) {
			View button = i.next();
			if (button instanceof Button) {
				Date buttonDate = FormaterHelper.getNextDays(mCreationDate, Integer.valueOf(button.getTag().toString()));
				if (buttonDate.compareTo(calendar.getTime()) == 0) {
					button.setSelected(true);
					mSelectedButton = button;
				}
			}
		}
	}
	
	private void reinitControl() throws PlatformException {
		// The answer is cleared by sending one unanswered DATE response with a null value.
		ResponseBean responseBean = new ResponseBean(false, TypeResponse.EnumTypeResponse.DATE, null);
		
		List<ResponseBean> responseBeans = new ArrayList<ResponseBean>();
		responseBeans.add(responseBean);
		
		mListener.onItemSelected(mControlViewBean, this, responseBeans);
	}
	
	protected void updateControl(Date responseDate) throws PlatformException {
		// The chosen date is converted with FormaterHelper.getUTCDate before being sent as the
		// only answered DATE response.
		ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.DATE, FormaterHelper.getUTCDate(responseDate));
		
		List<ResponseBean> responseBeans = new ArrayList<ResponseBean>();		
		responseBeans.add(responseBean);
		
		mListener.onItemSelected(mControlViewBean, this, responseBeans);
	}
}
