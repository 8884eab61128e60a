/*
 * Shows one recipe ingredient (label, scaled quantity, percentage) and records its expiry date and
 * lot number as responses on the ingredient's control, through an embedded ActionsIngredients
 * widget. When there is no record yet and the parent record is open, createRecord runs
 * InitRecordTask on the thread pool to build and save one, then passes it to the base class's
 * handler and listener. The footer button loads the ingredient's last use through
 * CreateRecordFromIngredientUsedTask, whose result reaches CreateRecordFromIngredientUsedHandler
 * and replaces mRecord and mControl; the button then switches to a clear action that deletes the
 * responses. saveResponse turns the held date and lot number into responses and picks the control
 * state.
 */
package com.seltaren.eezytrace.app.fragment.dialog;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.asynctask.CreateRecordFromIngredientUsedTask;
import com.seltaren.eezytrace.app.fragment.dialog.utils.EezyTraceFragmentDialog;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.app.widget.ActionsIngredients;
import com.seltaren.eezytrace.beans.record.ControlResponseViewBean;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumConformityLevel;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.common.ControlStateDAO;
import com.seltaren.eezytrace.database.dao.recipe.IngredientUsedDAO;
import com.seltaren.eezytrace.database.dao.record.ControlDAO;
import com.seltaren.eezytrace.database.dao.record.ControlResponseDAO;
import com.seltaren.eezytrace.helper.FormaterHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.common.ControlState;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.recipe.Ingredient;
import com.seltaren.eezytrace.models.recipe.IngredientUsed;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.record.Record;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Also serves as a pager page: refreshActionIngredientWhenBecameVisible reloads record and control
 * data when this page is shown.
 */
public class IngredientFormFragmentDialog extends EezyTraceFragmentDialog implements MultiIngredientsDialogFragment.ActionIngredientRefreshInterface {

    private final static Logger mLogger = Logger.getLogger(IngredientFormFragmentDialog.class);

    ///////////////////////////////
    // Private attributes
    ///////////////////////////////

    private Date mCurrentSelectedDate = null;

    /**
     * Read from the "FragmentElement" argument; while null, the header labels are left unset.
     */
    private Ingredient mIngredient;
    /**
     * Multiplier applied to the ingredient's own quantity for the displayed amount.
     */
    private float mQuantity;
    /**
     * Pager position of this page, passed on when the dialog is dismissed to show a photo.
     */
    private int mCurrentPosition;
    /**
     * Last lot number typed; null or empty makes saveResponse delete an existing lot-number
     * response.
     */
    private String mLotNumberText;
    /**
     * When true, no record is created and the footer button gets no click listener.
     */
    private boolean mParentRecordClosed;
    ////////////////////////////
    //   Graphical elements
    ////////////////////////////
    private TextView mIngredientTitle;
    private TextView mIngredientPercentage;
    private TextView mIngredientQuantity;
    private ActionsIngredients mIngredientsActions;
    private RelativeLayout mTextResultLayout;
    private TextView mTextResult;
    private FrameLayout mHistoryOrNewButton;
    private ImageView mHistoryOrNewImg;
    /**
     * Kept so a pending creation task can be cancelled before a new one starts.
     */
    private InitRecordTask initRecordTask;

    ///////////////////////////////
    // Listeners
    ///////////////////////////////
    private ActionsIngredients.ActionsListener actionsListener = new ActionsIngredients.ActionsListener() {
        @Override
        public void onAddDate(Date date) {

            // saveResponse turns a non-null mCurrentSelectedDate into a DATE response and a
            // SUCCESS state.
            mCurrentSelectedDate = date;
            //Save into ingredientDLC
            try {
                updateControl();
                // The result label is updated only after updateControl returns; on
                // PlatformException the error is logged and the label stays as it was.
                String dateResponse = FormaterHelper.getShortDate(getActivity(), date);
                setResultTextWithState(dateResponse);
            } catch (PlatformException e) {
                mLogger.error(getActivity(), "Error while saving date response " + e.toString());
            }
        }

        @Override
        public void onAddLotNumber(String lotNumber) {
            // An empty string is kept as is, so the next save removes a stored lot-number
            // response.
            mLotNumberText = lotNumber;
            try {
                updateControl();
            } catch (PlatformException e) {
                mLogger.error(getActivity(), "Error while saving lot Number response " + e.toString());
            }

        }

        @Override
        public void onDismisDialogToDisplayPhoto() {
            // Forwards this page's position and ingredient to the base class's dialog listener.
            mDialogListener.onDismisDialogToDisplayPhoto(mCurrentPosition, mIngredient);

        }
    };
    /**
     * Cached response beans whose tablet ids are used to load and update the stored responses
     * rather than create new ones.
     */
    private ControlResponseViewBean mDateResponse;
    private ControlResponseViewBean mLotNumberResponse;
    private ArrayList mPhotosResponses;
    /**
     * Shared by both click listeners and the handler; each dismisses any dialog already shown
     * before going on.
     */
    private ProgressDialog progressDialog;
    /**
     * Clears this ingredient: deletes every response of mControl and the DATE response on the
     * parent record's INGREDIENT_FORM control, saves the record, reloads the control, notifies the
     * listener, redraws and puts the history button back.
     */
    private View.OnClickListener clearResponseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                //remove response
                mControl = ControlHelper.deleteAllResponsesOfControl(mControl);

                // remove response date :-)
                ControlViewBean control = ControlHelper.getControlFormat(mRecord.getRecordParent(), EnumFormat.INGREDIENT_FORM);
                // Guards against a missing parent control or a null or empty response list.
                if (control != null && control.getResponses() != null && control.getResponses().size() > 0) {
                    //Date response
                    ControlResponse ctrlResponse = null;
                    ctrlResponse = (ControlResponse) ControlHelper.getResponse(control, TypeResponse.EnumTypeResponse.DATE);
                    if (ctrlResponse != null) {
                        ControlHelper.deleteResponse(ctrlResponse);
                    }

                }
                // mControl is then taken from the record returned by the save, not from the value
                // set before it.
                mRecord = RecordHelper.launchSaveRecords(mRecord);
                mControl = getControlFromRecord(mRecord);
                if (mFragmentDialogListener != null) {
                    mFragmentDialogListener.onElementChange(mIngredient, mRecord);
                }
                initViewWithControlData();
                displayHistoryButton();


            } catch (PlatformException e) {
                mLogger.error(getActivity(), "Error while deleting control responses of ingredient control");
            }
        }
    };

    /**
     * Loads the last use of this ingredient; the lookup runs on the calling thread and the record
     * is built by the async task, which reports to mHandler.
     */
    private View.OnClickListener historyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Shown indeterminate and not cancelable, so every exit path must dismiss it; the
                // handler does so when the task reports back.
                progressDialog = ProgressDialog.show(getActivity(), null,
                        "Chargement des infos de l'ingredient", true, false);
                // A null result means the ingredient was never used before; the dialog is closed
                // and a toast is shown instead.
                IngredientUsed ingredientUsed = IngredientUsedDAO.getInstance().findLastIngredientWithId((Ingredient) mElement);
                if (ingredientUsed != null) {
                    // A task still running is cancelled before being replaced.
                    if (mCreateRecordFromIngredientUsedTask != null) {
                        mCreateRecordFromIngredientUsedTask.cancel(true);
                    }
                    mCreateRecordFromIngredientUsedTask = new CreateRecordFromIngredientUsedTask(getActivity(), mRecord, ingredientUsed, (Ingredient) mElement, mTypeRecord, mHandler);
                    mCreateRecordFromIngredientUsedTask.execute();

                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    Toast.makeText(getActivity(), "NO INGREDIENT HISTORY FOUND FOR THIS INGREDIENT", Toast.LENGTH_LONG).show();
                }


            } catch (DatabaseException e) {
                // Without this dismiss the non-cancelable dialog would stay on screen after a
                // failed lookup.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                mLogger.error(getActivity(), "Error while finding last ingredient used ", e);
            }
        }
    };
    private CreateRecordFromIngredientUsedTask mCreateRecordFromIngredientUsedTask;
    ///////////////////////////////
    // UI Thread
    ///////////////////////////////
    protected CreateRecordFromIngredientUsedHandler mHandler = new CreateRecordFromIngredientUsedHandler();


    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_form_ingredient_dialog;
    }

    @Override
    protected void onRecordCreated() {
        // TODO add specfic case for ingredient action and callback
        Log.i("TAG", "onRecordCreated");

    }

    @Override
    protected void initOnCreateView() throws PlatformException {
        // Only binds views here; their content is filled in initOnActivityCreated.
        mIngredientTitle = (TextView) mRootView.findViewById(R.id.ingredient_title);
        mIngredientPercentage = (TextView) mRootView.findViewById(R.id.ingredient_percentage);
        mIngredientQuantity = (TextView) mRootView.findViewById(R.id.ingredient_quantity);
        mTextResultLayout = (RelativeLayout) mRootView.findViewById(R.id.resultLayout);
        mTextResult = (TextView) mRootView.findViewById(R.id.result);
        mHistoryOrNewButton = (FrameLayout) mRootView.findViewById(R.id.history_or_new_button);
        mHistoryOrNewImg = (ImageView) mRootView.findViewById(R.id.history_or_new_img);

    }

    @Override
    protected void initOnActivityCreated() throws PlatformException {
        // Each key is read only when present, so missing keys leave the defaults false, null and
        // 0.
        if (getArguments() != null) {
            if (getArguments().get("record_is_finished") != null) {
                mParentRecordClosed = getArguments().getBoolean("record_is_finished");
            }
            if (getArguments().getSerializable("FragmentElement") != null) {
                mIngredient = (Ingredient) getArguments().getSerializable("FragmentElement");
            }
            if (getArguments().getSerializable("FragmentElement") != null) {
                mQuantity = getArguments().getFloat("ingredient_quantity");
            }
            if (getArguments().getSerializable("FragmentElementPosition") != null) {
                mCurrentPosition = getArguments().getInt("FragmentElementPosition");
            }
        }

        if (mIngredient != null) {
            mIngredientTitle.setText(mIngredient.getLabel());
            // For example a multiplier of 2 and an ingredient quantity of 1.5 give 3.0, shown with
            // one decimal in the default locale's format.
            double res = mQuantity * mIngredient.getQuantity();
            mIngredientQuantity.setText(String.format(getString(R.string.user_fullname), String.format("%.1f", res), mIngredient.getUnit()));
            // Built from the raw per-unit quantity, the unit and the percentage with "%" appended.
            mIngredientPercentage.setText(String.format(getString(R.string.recipe_ingredient_detail_percentage), String.valueOf(mIngredient.getQuantity()), mIngredient.getUnit(), mIngredient.getPercentage() + "%"));
        }

        // add actions fragment
        mIngredientsActions = new ActionsIngredients(getActivity(), mIngredient, actionsListener, mParentRecordClosed, mCurrentPosition);
        FrameLayout actionIngredientsFrameLayout = (FrameLayout) mRootView.findViewById(R.id.actions_ingredient_layout);
        actionIngredientsFrameLayout.addView(mIngredientsActions);
        initControlResponses();
    }

    /**
     * Sorts mControl's responses by type id: DATE into mDateResponse, TEXT into
     * mLotNumberResponse, PHOTO into mPhotosResponses. For repeated DATE or TEXT responses the
     * last one wins; responses with no type are skipped; a null mControl leaves all three
     * unchanged.
     */
    private void initControlResponses() {
        if (mControl != null) {
            for (ControlResponseViewBean response : mControl.getResponses()) {
                if (response.getTypeResponse() != null && response.getTypeResponse().getId() == TypeResponse.EnumTypeResponse.DATE.getId()) {
                    mDateResponse = response;
                } else if (response.getTypeResponse() != null && response.getTypeResponse().getId() == TypeResponse.EnumTypeResponse.TEXT.getId()) {
                    mLotNumberResponse = response;

                } else if (response.getTypeResponse() != null && response.getTypeResponse().getId() == TypeResponse.EnumTypeResponse.PHOTO.getId()) {
                    if (mPhotosResponses == null) {
                        mPhotosResponses = new ArrayList();
                    }
                    mPhotosResponses.add(response);

                }


            }
        }
    }

    /**
     * Passes a Record model built from mRecord, together with the current control, to the widget;
     * the widget is null until initOnActivityCreated has run.
     */
    @Override
    protected void initLayoutValue(AbstractAuditedDataComponentEntity element) throws PlatformException {

        Record record = mRecord.create();
        if (mIngredientsActions != null){
            mIngredientsActions.setRecord(record);
            mIngredientsActions.setCurrentControl(mControl);
        }

    }

    /**
     * Each block loads the Control entity by tablet id, copies the view bean into it, writes the
     * response, copies it back with fill and refreshes the cached bean, so the next save updates
     * instead of inserting. Both blocks share resp: with a date and lot "A12" set, the TEXT call
     * receives both the ingredientDLC and ingredientLotNumber keys.
     */
    @Override
    protected ControlState saveResponse() throws PlatformException {

        // Control state to save at the control level
        ControlState state = null;

        Map<String, Object> resp = new HashMap<String, Object>();
        if (mCurrentSelectedDate != null) {
            Control control = ControlDAO.getInstance().findById(mControl.getIdOnTablet());
            mControl.update(control);
            resp.put("ingredientDLC", FormaterHelper.getUTCDate(mCurrentSelectedDate));
            ControlResponse controlResponse = null;
            if (mDateResponse != null) {
                controlResponse = ControlResponseDAO.getInstance().findById(mDateResponse.getIdOnTablet());
            }
            ControlHelper.createOrUpdateResponse(control, controlResponse, TypeResponse.EnumTypeResponse.DATE, resp);
            mControl.fill(control);
            mDateResponse = findControlResponse(TypeResponse.EnumTypeResponse.DATE);

        }
        if (mLotNumberText != null && mLotNumberText.length() > 0) {
            resp.put("ingredientLotNumber", mLotNumberText);
            Control control = ControlDAO.getInstance().findById(mControl.getIdOnTablet());
            mControl.update(control);

            ControlResponse controlResponse = null;
            if (mLotNumberResponse != null) {
                controlResponse = ControlResponseDAO.getInstance().findById(mLotNumberResponse.getIdOnTablet());
            }
            ControlHelper.createOrUpdateResponse(control, controlResponse, TypeResponse.EnumTypeResponse.TEXT, resp);
            mControl.fill(control);
            mLotNumberResponse = findControlResponse(TypeResponse.EnumTypeResponse.TEXT);

        } else if (mLotNumberResponse != null) {
            // cas si l'on supprime un LotNumber on supprime bien l'entrée dans la base.
            mControl.getResponses().remove(mLotNumberResponse);
            ControlHelper.deleteResponse(mLotNumberResponse.create());

        }
        // ONGOING by default; any chosen date gives SUCCESS whatever the conformity level; with no
        // date, a NC_MINOR conformity level gives FAILURE.
        state = ControlStateDAO.getInstance().findById(EnumControlState.ONGOING.getId());
        if (mCurrentSelectedDate != null) {
            state = ControlStateDAO.getInstance().findById(EnumControlState.SUCCESS.getId());
        } else if (mControl.getConformityLevel() == EnumConformityLevel.NC_MINOR) {
            state = ControlStateDAO.getInstance().findById(EnumControlState.FAILURE.getId());

        }


        return state;

    }

    /**
     * Returns the last response of the given type in mControl, or null when none matches.
     */
    private ControlResponseViewBean findControlResponse(TypeResponse.EnumTypeResponse type) {
        ControlResponseViewBean found = null;
        for (ControlResponseViewBean response : mControl.getResponses()) {
            if (response.getTypeResponse() != null && response.getTypeResponse().getId() == type.getId()) {
                found = response;
            }
        }
        return found;
    }

    public static IngredientFormFragmentDialog newInstance() {
        return new IngredientFormFragmentDialog();
    }


    @Override
    public void refreshActionIngredientWhenBecameVisible(int currentPosition) {
        // Stores the position in the base class field before reloading, so the reload sees the
        // page now shown.
        mCurrentPagerPosition = currentPosition;
        initRecordAndControlData();

    }

    public void setResultTextWithState(String label) {

        // The null checks allow calls before initOnCreateView has bound the views.
        if (mTextResultLayout != null) {
            mTextResultLayout.setVisibility(View.VISIBLE);
        }
        if (mTextResult != null) {
            mTextResult.setText(label);
            mTextResult.setSelected(true);
            mTextResult.setActivated(false);
            mTextResult.setEnabled(false);

        }
    }


    /**
     * Three cases: no record and open parent starts InitRecordTask; no record and closed parent
     * greys the page and clears the widget; an existing record reloads the control and view. The
     * returned mRecord is still null when a task was started, since the record arrives later
     * through the handler.
     */
    @Override
    protected RecordViewBean createRecord(AbstractAuditedDataComponentEntity element, InitRecordHandler initRecordHandler) throws PlatformException {
        if (mRecord == null) {
            if (!mParentRecordClosed){
                displayHistoryButton();
                if (initRecordTask != null) {
                    initRecordTask.cancel(true);
                }
                initRecordTask = new InitRecordTask(element, initRecordHandler);
                initRecordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                enableOrDisableIngredient();
                if (mIngredientsActions != null){
                    mIngredientsActions.setRecord(null);
                    mIngredientsActions.setCurrentControl(null);
                }
            }

        } else {
            mControl = getControlFromRecord(mRecord);
            initViewWithControlData();
            // When the widget reports its clicks disabled, the footer shows the clear action;
            // otherwise it shows history.
            if (!mIngredientsActions.hasEnableClicks()){
                displayClearResponseButton();
            } else {
                displayHistoryButton();
            }
            enableOrDisableIngredient();

        }

        return mRecord;
    }

    private void enableOrDisableIngredient() {
        // Greys the labels and hides the button only on a closed parent with no control or an
        // empty response list; a null response list leaves the page as is.
        if (mParentRecordClosed && (mControl == null || (mControl != null  && mControl.getResponses() != null && mControl.getResponses().isEmpty()))){
            mIngredientTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.eezyGrayLight));
            mIngredientPercentage.setTextColor(ContextCompat.getColor(getActivity(), R.color.eezyGrayLight));
            mIngredientQuantity.setTextColor(ContextCompat.getColor(getActivity(), R.color.eezyGrayLight));
            mHistoryOrNewButton.setVisibility(View.GONE);
        }
    }

    private void displayHistoryButton() {
        // Only the look changes on a closed parent; no listener is attached then, so the button
        // keeps any listener set before.
        mHistoryOrNewButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.footer_button_next_selector));
        mHistoryOrNewImg.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.history));
        if (!mParentRecordClosed) {
            mHistoryOrNewButton.setOnClickListener(historyClickListener);
        }
    }

    private void displayClearResponseButton() {
        // Same pattern as displayHistoryButton, with the clear background, icon and listener.
        mHistoryOrNewButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.barcode_tab_bg_right_selector));
        mHistoryOrNewImg.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.garbage));
        if (!mParentRecordClosed) {
            mHistoryOrNewButton.setOnClickListener(clearResponseClickListener);
        }
    }

    /**
     * Receives the record built by CreateRecordFromIngredientUsedTask after the history
     * button is clicked, and refreshes the view with the last responses of this ingredient
     */
    private class CreateRecordFromIngredientUsedHandler extends Handler {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Expects the task's map with "ingredient_record" for the new record and
                // "ingredient_id" for the ingredient reported to the listener.
                if (msg.obj != null) {
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    if (map != null) {

                        mRecord = (RecordViewBean) map.get("ingredient_record");
                        mControl = getControlFromRecord(mRecord);
                        // notifie change
                        if (mFragmentDialogListener != null) {
                            mFragmentDialogListener.onElementChange((Ingredient) map.get("ingredient_id"), mRecord);
                        }
                        initViewWithControlData();
                        displayClearResponseButton();

                    }

                }
            } catch (PlatformException e) {
                mLogger.error(getActivity(), "Erreur while retrieving control from Handler", e);
            }
        }
    }


    /**
     * Callback for hosts that close this dialog to show the photo of the ingredient at a given
     * position.
     */
    public interface OnIngredientActionsListener {
        void onDismisDialogToDisplayPhoto(int position, Ingredient ingredient);
    }

    /**
     * Create the record Asynchronously and send a notification after a record has
     * been created and persisted
     */
    public class InitRecordTask extends AsyncTask<Void, Void, RecordViewBean> {

        private AbstractAuditedDataComponentEntity mElement;
        private InitRecordHandler mInitRecordHandler;

        public InitRecordTask(AbstractAuditedDataComponentEntity element,
                              InitRecordHandler initRecordHandler) {
            super();
            mElement = element;
            mInitRecordHandler = initRecordHandler;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Builds a record for the element with the current session, attaches the ingredient, then
         * adds controls and saves. On PlatformException the result is whatever was assigned before
         * it: null if initRecord failed, the initRecord result if the later call failed.
         */
        @Override
        protected RecordViewBean doInBackground(Void... params) {
            RecordViewBean recordViewBean = null;
            try {
                recordViewBean = RecordHelper.initRecord(mTypeRecord, mElement, RecordHelper.getRecordWithSession(true));
                recordViewBean.setIngredient((Ingredient) mElement);
                recordViewBean = RecordHelper.addControlsAndSaveRecord(recordViewBean, true);
            } catch (PlatformException e) {
                mLogger.error(getActivity(), "Error while getting record associated with this ingredient  " + mElement.getLabel(), e);
            }
            return recordViewBean;
        }


        /**
         * Runs on the main thread: sets mRecord, even to null, before sending it to the base
         * handler and listener, then applies the greyed state.
         */
        @Override
        protected void onPostExecute(RecordViewBean record) {
            super.onPostExecute(record);

            mRecord = record;
            onRecordCreated();
            if (mInitRecordHandler != null) {
                Message message = new Message();
                message.obj = record;
                mInitRecordHandler.sendMessage(message);
            }

            // return new or updated record
            if (mFragmentDialogListener != null) {
                mFragmentDialogListener.onElementChange(mElement, mRecord);
            }

            enableOrDisableIngredient();

        }
    }
}
