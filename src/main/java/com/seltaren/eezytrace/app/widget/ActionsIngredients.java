/*
 * Builds the per-ingredient panel used inside a multi-ingredient dialog: a horizontal strip of
 * photo slots, a batch (lot) number field and a calendar, all filled from the responses of a
 * ControlViewBean. The expected order is construction, then setRecord so photo clicks can open the
 * camera or viewer, then setCurrentControl. setCurrentControl decides whether editing is allowed
 * and then calls initIngredientView to fill the field, the calendar and the strip. Lot numbers and
 * dates are handed out through ActionsListener, while photo deletion goes to the database through
 * ControlHelper. mPhotoControls and the adapter slots share one index order, and the picture
 * callbacks rely on it.
 */
package com.seltaren.eezytrace.app.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.adapter.IngredientMediasListAdapter;
import com.seltaren.eezytrace.app.fragment.dialog.MultiIngredientsDialogFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.app.helper.UIHelper;
import com.seltaren.eezytrace.beans.record.ControlResponseViewBean;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.record.ControlResponseDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.common.TypeResponse.EnumTypeResponse;
import com.seltaren.eezytrace.models.recipe.Ingredient;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.record.Record;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ActionsIngredients extends RelativeLayout {

	// ----- CONSTANTS -----//
	
	/** Log */
	private static final Logger mLogger = Logger.getLogger(ActionsIngredients.class);

	/** REFERENCES **/
	private IngredientMediasListAdapter mIngredientsMediasAdapter;
	private RecyclerView mHorizontal_medias_list;
	private EditText mLotNumberText;
	private MaterialCalendarView mCalendarView;
	/**
	 * Set through setRecord; while it is null the add-photo click only logs, and the photo viewer
	 * needs its tablet id.
	 */
	private Record mRecord;
	/**
	 * PHOTO responses loaded from the database and rebuilt by refreshGridLayout in the same order
	 * as the adapter slots, so a slot index is also an index here; stays null until the first
	 * PHOTO response is found.
	 */
	private List<ControlResponse> mPhotoControls;
	private ControlViewBean mControl;
	private FrameLayout mAddBatchNumber;
	private FrameLayout mAddNewPhoto;
	/**
	 * mEnableClicks is computed by enableOrDisableClicksOnView and gates every editing listener;
	 * mTextHasChanged is set by the lot number watcher and checked when the field loses focus.
	 */
	private boolean mEnableClicks, mTextHasChanged;
	private TextWatcher mLotNumberWatcher;

	// ----- ATTRIBUTES -----//

		// Parent Activity
	private Activity mContext;
	/**
	 * Compared with the dialog fragment's mPosition so that only the panel matching the dialog's
	 * current ingredient fills itself.
	 */
	private int ingredientPosition;
	private Ingredient mIngredient;
	/**
	 * When true, enableOrDisableClicksOnView makes the panel read-only whatever the control holds.
	 */
	private boolean mParentIsClosed = false;


	 /* Listeners ----- */
	protected ActionsListener mListener = null;

	/**
	 * Minimum number of slots in the photo strip; slots without a photo get empty placeholders.
	 */
	private int NB_DEFAULT_IMG_IN_GALLERY = 4;

	/**
	 * Date shown in the calendar, reset and recomputed on each getCalendarResponse call.
	 */
	private Date mDateSelected = null;

	/**
	 * Callbacks from the photo adapter; both read the clicked view's tag as an Integer slot index
	 * into mPhotoControls.
	 */
	private IngredientMediasListAdapter.OnPictureActionsListener listener = new IngredientMediasListAdapter.OnPictureActionsListener() {
		@Override
		public void onPictureLongClicked(final View v) {

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(R.string.delete_response_title);
			builder.setMessage(R.string.delete_response_alert);

			builder.setPositiveButton(R.string.dialog_button_validate, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// delete the response
					deleteResponse(mPhotoControls.get((Integer) v.getTag()));
					// The strip is rebuilt from mControl's responses, so the photo disappears only
					// if deleteResponse managed to remove it from mControl.
					try {
						refreshGridLayout();

					} catch (DatabaseException e) {
						mLogger.error(mContext, "Error while refreshing images Grid after long click");
					}
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			AlertDialog aDialog = builder.create();
			aDialog.show();
		}

		@Override
		public void onPictureModifyClicked(View v) {
			// close the dialog first
			hideKeyboard();
			mListener.onDismisDialogToDisplayPhoto();

			// A tag of -1 or a response without a file shows a toast instead of opening the
			// viewer; the -1 test comes first so get is never called with it.
			if (((Integer) v.getTag()) != -1 && mPhotoControls.get((Integer) v.getTag()).getFile() != null) {
				IntentHelper.getPhotoViewerControlIntent(mContext, mRecord.getIdOnTablet(),
						mControl.getIdOnTablet(), mPhotoControls.get((Integer) v.getTag()).getIdOnTablet(), false);
			} else {
				Toast.makeText(mContext, "File not exists", Toast.LENGTH_LONG).show();
			}
		}
	};

	//------------- CONSTRUCTORS -------------//
	/**
	 * ActionsIngredient
	 * @param context
	 * @param listener
	 */
	public ActionsIngredients(Activity context, Ingredient ingredient, ActionsListener listener, boolean isParentRecordClosed, int position) {
		super(context);
		mContext = context;
		mIngredient = ingredient;
		mListener = listener;
		this.ingredientPosition = position;
		mParentIsClosed = isParentRecordClosed;
		initLayout();
	}

	//------------- INITIALIZATION -------------//

	/**
	 * initLayout
	 */
	private void initLayout() {
		// Inflates into this layout itself, so the findViewById calls below search the inflated
		// children.
		inflate(getContext(), R.layout.layout_actions_ingredients, this);
		// Setup actions grid buttons
		mAddNewPhoto = (FrameLayout) findViewById(R.id.addNewPhoto);

		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
		mHorizontal_medias_list = (RecyclerView) findViewById(R.id.horizontal_medias_list);
		mHorizontal_medias_list.setLayoutManager(layoutManager);
		mHorizontal_medias_list.addItemDecoration(new HorizontalSpaceItemDecoration(3));
		mHorizontal_medias_list.setHasFixedSize(true);
		mLotNumberText = (EditText) findViewById(R.id.lot_number_edittext);
		// The lot number field starts disabled and is only enabled by a tap on the add batch
		// number button, which is wired only when clicks are enabled.
		mLotNumberText.setEnabled(false);
		mCalendarView = (MaterialCalendarView) findViewById(R.id.calendarView);
		mCalendarView.requestFocus();

		mIngredientsMediasAdapter = new IngredientMediasListAdapter(mContext);
		mIngredientsMediasAdapter.setPictureListener(listener);

		mHorizontal_medias_list.setAdapter(mIngredientsMediasAdapter);

		/*** We need to have a default number of images to show **/
		completeEmptyViews(0);

	}

	/**
     * Shows the keyboard
     */
	private void showKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Service.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/** Hide keyboard **/
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Service.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mLotNumberText.getWindowToken(), 0);
	}

	private void initCalendar() {
		Calendar calendar = GregorianCalendar.getInstance();
		// Today becomes the earliest selectable date, so past days cannot be picked; the value
		// returned by getCalendarResponse is ignored here.
		mCalendarView.state().edit().setMinimumDate(calendar).commit();// Set the minimum date
		getCalendarResponse();
	}

	/**
	 * Init the response value of the calendar
	 */
	private Calendar getCalendarResponse() {
		// Returned only when a stored DATE response is found; the DLC fallback selects a date but
		// still returns null.
		Calendar calendar = null;
        mDateSelected = null;
		try {
			// Set the response value of the control : date selected
			if (mControl != null && mControl.getResponses() != null && !mControl.getResponses().isEmpty()) {
				// If the control already has responses but none is a DATE, no date is selected and
				// the DLC fallback below is not tried.
				Date date = (Date) ControlHelper.getResponse(mControl , EnumTypeResponse.DATE);
				if (date != null) {
					mDateSelected = date;
					calendar = Calendar.getInstance();
					calendar.setTime(date);
				}
			}
			else if(mControl != null && mIngredient.getDlc() != null && mEnableClicks == true){
                // Fallback for an editable control with no responses: the ingredient's DLC is a
                // day offset from today, e.g. DLC 3 on the 10th selects the 13th; read-only panels
                // skip this.
                Calendar cal = GregorianCalendar.getInstance();
                // we set the DateSelected to DLC date
                cal.add(Calendar.DATE, mIngredient.getDlc());
                mDateSelected = cal.getTime();
            }
            // A chosen date is pushed to the calendar and reported through onAddDate, so the
            // listener gets the stored or default date each time the view is filled.
            if (mDateSelected != null) {
                mCalendarView.setSelectedDate(mDateSelected);
                mCalendarView.setCurrentDate(mDateSelected);
				// we need to add the calendar date in the controlResponse
				mListener.onAddDate(mDateSelected);
            }
            else {
                // With no date, any earlier selection is cleared, matching the reset of
                // mDateSelected at the start.
                mCalendarView.clearSelection();
            }
        } catch (PlatformException e) {
			mLogger.error("Error during set response date (calendar).", e);
		}
		return calendar;
	}

	public boolean hasEnableClicks() {
		return mEnableClicks;
	}

	//------------- METHODS -------------//

	/**
	 * initialize the layout of the IngredientView
	 * (Records Controls Ingredients Layout)
	 */
	public void initIngredientView() {
		// We need to refresh the view only if the dialog is the good one
		MultiIngredientsDialogFragment ingredientsMultiDialogFragment =
				(MultiIngredientsDialogFragment)  mContext.getFragmentManager().findFragmentByTag
						("MultiFragmentDialogIngredients");
		// The view fills itself only when the dialog tagged MultiFragmentDialogIngredients exists
		// and its mPosition equals this panel's position; otherwise setCurrentControl leaves the
		// field, calendar and strip untouched.
		if (ingredientsMultiDialogFragment != null
				&& ingredientsMultiDialogFragment.mPosition == ingredientPosition) {
			if (mEnableClicks) {
				// The batch button is looked up and wired only here and only when editable;
				// setCurrentControl clears its listener when clicks are disabled and it was found
				// before.
				mAddBatchNumber = (FrameLayout) findViewById(R.id.addBatchNumber);
				mAddBatchNumber.setOnClickListener(mAddBatchNumberClickListener);
			}
			try {
				if (mControl != null) {
					// Set the response value of the control : batch number
					String lotNumber = (String) ControlHelper.getResponse(mControl, EnumTypeResponse.TEXT);
					// A stored TEXT response is shown and reported at once through onAddLotNumber;
					// without one the field is emptied.
					if (lotNumber != null) {
						mLotNumberText.setText(lotNumber);
						mListener.onAddLotNumber(lotNumber);
					}
					else {
						mLotNumberText.setText("");
					}
					if (mEnableClicks) {
						mLotNumberText.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {

							@Override
							public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
								// DONE and NEXT both submit the current text, hide the keyboard
								// and lock the field again; other actions return false and get the
								// default handling.
								if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
									if (mLotNumberText.getText() != null) {
										mListener.onAddLotNumber(mLotNumberText.getText().toString());
									}
									hideKeyboard();
									mLotNumberText.setEnabled(false);
									return true;
								}
								return false;
							}
						});
						// The previous watcher is removed first so repeated calls to this method
						// do not stack watchers on the field.
						if (mLotNumberWatcher != null) {
							mLotNumberText.removeTextChangedListener(mLotNumberWatcher);
						}
						mLotNumberWatcher = new TextWatcher() {
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {

							}

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								// Any edit marks the text as changed for the focus listener below.
								mTextHasChanged = true;
							}

							@Override
							public void afterTextChanged(Editable s) {

							}
						};
						mLotNumberText.addTextChangedListener(mLotNumberWatcher);
						mLotNumberText.setOnFocusChangeListener(new OnFocusChangeListener() {
							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								// On focus loss the text is reported only if it was edited, and
								// the field is locked again in every case.
								if (!hasFocus) {
									if (getLotNumberValue() != null && mTextHasChanged == true) {
										// maybe the value has changed
										mListener.onAddLotNumber(mLotNumberText.getText().toString());
									}
									mLotNumberText.setEnabled(false);
								}
							}
						});
					}

					// Calendar and photo strip are refreshed only when a control is set.
					initCalendar();
					refreshGridLayout();
				}
			} catch (PlatformException pe) {
				//TODO ERROR CODE
				mLogger.error("error during refreshing Images", pe);
			}
		}
	}

	/**
	 * Each PHOTO response is loaded by its tablet id and placed at slots 0, 1, 2 and so on, in
	 * response order. The remaining slots up to NB_DEFAULT_IMG_IN_GALLERY are emptied, and those
	 * beyond are dropped.
	 */
	private void refreshGridLayout() throws DatabaseException {

		if (mHorizontal_medias_list != null) {
			int nbElt = 0;
			if (mPhotoControls != null) {
				mPhotoControls.clear();
			}

			if (mControl != null && mControl.getResponses() != null && !mControl.getResponses().isEmpty()) {

				for (ControlResponseViewBean response : mControl.getResponses()) {
					if (response.getTypeResponse().getId() == EnumTypeResponse.PHOTO.getId()) {
						// Associate response to control
						if (mPhotoControls == null) {
							mPhotoControls = new ArrayList<ControlResponse>();
						}
						ControlResponse controlResponse = ControlResponseDAO.getInstance().findById(response.getIdOnTablet());
						mPhotoControls.add(controlResponse);
						mIngredientsMediasAdapter.addControlResponse(controlResponse, nbElt);
						nbElt ++;
					}
				}
			}
			/** We fill the remaining slots with emptyViews **/
			completeEmptyViews(nbElt);
			// E.g. 2 photos: slots 0 and 1 hold them, 2 and 3 become empty, and removal starts at
			// 4; with 5 photos no empties are added and removal starts at 5.
			mIngredientsMediasAdapter.removeControlResponsesFrom(Math.max(nbElt, NB_DEFAULT_IMG_IN_GALLERY));
		}
	}

	private void completeEmptyViews(int nbElt) {
		for (int i = nbElt ; i < NB_DEFAULT_IMG_IN_GALLERY ; i++) {
			mIngredientsMediasAdapter.addControlResponse(null ,  i);
		}
	}

	/**
	 * Delete one item and update the ui
	 * @param response
	 */
	protected void deleteResponse(ControlResponse response) {
		// The response leaves the in-memory list only once the database delete succeeds.
		try {
			ControlHelper.deleteResponse(response);
			mControl.removeResponse(response);
		} catch (PlatformException pe) {
			//TODO : HANDLE ERROR
			mLogger.error(mContext, "Error while deleting photo response " + pe.toString());
		}
	}

	public Record getRecord() {
		return mRecord;
	}

	public void setRecord(Record record) {
		mRecord = record;
		mIngredientsMediasAdapter.setRecord(mRecord);
	}

	public void setCurrentControl(ControlViewBean control) {
		// A null control keeps the previous one, but clicks are still recomputed and the view
		// refreshed.
		if (control != null) {
			mControl=control;
		}
		enableOrDisableClicksOnView();
		if (mEnableClicks) {
			mAddNewPhoto.setOnClickListener(mAddPhotoClickListener);
			mCalendarView.setEnabled(true);
			mCalendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
			// Single selection mode plus this listener lets each calendar tap report a date.
			mCalendarView.setOnDateChangedListener(new DateChangeListener());
		}
		else {
			mAddNewPhoto.setOnClickListener(null);
			if (mAddBatchNumber != null) {
				mAddBatchNumber.setOnClickListener(null);
			}
			// Read-only: every input is detached or disabled, and the batch button only if
			// initIngredientView found it earlier.
			mCalendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_NONE);
			mCalendarView.setEnabled(false);
			mLotNumberText.setEnabled(false);
		}
		initIngredientView();
	}

	public String getLotNumberValue() {
		// An empty field yields an empty string, not null, so the null test in the focus listener
		// only guards a missing view or text.
		return mLotNumberText != null && mLotNumberText.getText() != null ? mLotNumberText.getText().toString(): null;
	}

	public void enableOrDisableClicksOnView() {
		try {
			// Grouped as (control set and holding an INGREDIENT response) or parent closed, so a
			// closed parent disables clicks even with no control; if the lookup throws,
			// mEnableClicks keeps its previous value.
			if (mControl != null &&
					(ControlHelper.getResponse(mControl, EnumTypeResponse.INGREDIENT) != null) ||
					mParentIsClosed) {
				mEnableClicks = false;
			}
			else {
				mEnableClicks = true;
			}
		} catch (PlatformException e) {
			mLogger.error(getContext(), "Error while getting response From ingredient");
		}
	}

	//------------- LISTENERS -------------//
	public interface ActionsListener {

		/** Dismiss the dialog before a photo is displayed **/
		void onDismisDialogToDisplayPhoto();

		/**
		 * Receives the lot number when it is loaded, when it is submitted with DONE or NEXT, and
		 * when an edited field loses focus.
		 */
		void onAddLotNumber(String batchNumber);
		/**
		 * Receives the stored or DLC-based date when the view is filled, and each date tapped in
		 * the calendar.
		 */
		void onAddDate(Date date);
	}

	//------------- ON CLICK LISTENERS -------------//

	/**
	 * Add batch number layout click
	 */
	private View.OnClickListener mAddBatchNumberClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mContext != null) {
				// The field is focused and enabled before the keyboard is forced open so typing
				// goes into it.
				mLotNumberText.requestFocus();
				mLotNumberText.setEnabled(true);
				showKeyboard();
			}
		}
	};

	/**
	 * Add photo click
	 */
	private View.OnClickListener mAddPhotoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// mRecord must have been set with setRecord; mControl is read below and must be set
			// too.
			if (mContext != null && mRecord != null) {
				// close the dialog first
				hideKeyboard();
                mListener.onDismisDialogToDisplayPhoto();
				// Small screens open the camera screen and big screens the webcam one, both for
				// the current control's tablet id.
				if (!UIHelper.isBigScreen(mContext)) {
					IntentHelper.getCameraMultipleControlUpdateIntent(mContext, mControl.getIdOnTablet());
				} else {
					IntentHelper.getWebcamMultipleControlUpdateIntent(mContext, mControl.getIdOnTablet());
				}
			} else {
				try {
					// The exception is thrown and caught at once, only to log at debug level.
					throw new PlatformException(CodeException.UI_OBJECT_UNKNOWN,
							"You might forget to set the activity or fragment");
				} catch (PlatformException e) {
					mLogger.debug(mContext, "You might forget to set the activity or fragment");
				}
			}
		}
	};

	private class DateChangeListener implements OnDateSelectedListener {

		@Override
		public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
			if (mListener != null) {
				// Each calendar tap is forwarded as is; mDateSelected is not updated here.
				mListener.onAddDate(date.getDate());
			}
		}
	}
}
