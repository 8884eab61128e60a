/*
 * Lists the ingredients of the current record's recipe for an ingredient control, and lets the
 * user fill a child record for each one through a paged ingredient dialog. The ingredient list and
 * a LinkedHashMap from each ingredient to its child RecordViewBean are kept in SessionApplication.
 * When the dialog is dismissed to display a photo and the activity may be recreated, onStart
 * restores both and showBackIngredientDialog reopens the dialog at the saved page. Dialog results
 * and history lookups both end in onReturnValue, which turns ingredient records into INGREDIENT
 * ResponseBeans for the inherited listener. The control's stored INGREDIENT responses are reloaded
 * into the adapter on start and on each footer refresh.
 */
package com.seltaren.eezytrace.app.fragment.control;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.adapter.IngredientsControlListAdapter;
import com.seltaren.eezytrace.app.asynctask.CreateRecordFromIngredientUsedTask;
import com.seltaren.eezytrace.app.fragment.dialog.MultiDialogFragment;
import com.seltaren.eezytrace.app.fragment.dialog.MultiIngredientsDialogFragment;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.app.widget.VerticalSpaceItemDecoration;
import com.seltaren.eezytrace.app.widget.utils.ItemClickSupport;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.recipe.IngredientDAO;
import com.seltaren.eezytrace.database.dao.recipe.IngredientUsedDAO;
import com.seltaren.eezytrace.database.dao.record.ControlDAO;
import com.seltaren.eezytrace.database.dao.record.ControlResponseDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeControlDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.recipe.Ingredient;
import com.seltaren.eezytrace.models.recipe.IngredientUsed;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Display the list of the ingredients which are
 * defined for generate recipe control
 */
public class IngredientsListFragment extends EezyTraceFragment implements MultiDialogFragment.DialogFragmentListener, IngredientsControlListAdapter.OnHistoryOrNewClickListener {

    /**
     * Shared logger; most error paths below log through it with the activity as context and carry
     * on instead of rethrowing.
     */
    public static final Logger mLogger = Logger.getLogger(IngredientsListFragment.class);

    /**
     * The view
     */
    private RecyclerView mRecyclerView;

    /**
     * The adapter
     */
    protected IngredientsControlListAdapter mIngredientsAdapter;

    /**
     * Array with the ingredients list
     */
    protected List<AbstractAuditedDataComponentEntity> mIngredientsList;

    /**
     * The dialog fragment when selecting an ingredient
     */
    MultiIngredientsDialogFragment multiDialogFragment;

    /**
     * True between onDismissToDisplayPhoto and the next showBackIngredientDialog; while it is
     * true, onDestroy keeps the activity's saved dialog page and tab tag so the dialog can be
     * reopened on the next start.
     */
    private boolean mDialogIsHiddenToDisplayPhoto;

    /**
     * map of child record
     */
    protected LinkedHashMap<AbstractAuditedDataComponentEntity, RecordViewBean> mElementRecordMap;

    /**
     * response
     */
    protected List<ControlResponse> mControlResponseList;

    /**
     * current ingredient selected
     */
    private Ingredient mCurrentIngredient;

    /**
     * progress dialog displayed  while loading information asynctask
     */
    private ProgressDialog progressDialog;
    /**
     * handler that called back the method to resume the process after the end of async task
     */
    protected CreateRecordFromIngredientUsedHandler mHandler = new CreateRecordFromIngredientUsedHandler();

    /**
     * Recipe quantity read from the parent record in initOnActivityCreated, 0 when absent; it is
     * passed to the adapter and the dialog and scales each ingredient quantity in the response
     * beans.
     */
    private float mQuantity;


    /**
     * Method called for initiate view holder
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_ctrl_ingredients_list;
    }


    /**
     * Get item's layout ressource ID
     *
     * @return the item's layout ressource ID
     */
    protected int getItemLayoutResourceId() {
        return R.layout.listitem_ctrl_ingredientlist;
    }


    /**
     * Init fragment's components
     */
    @Override
    protected void initOnCreateView() throws PlatformException {
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.ingredients_listview);
    }

    @Override
    protected boolean hideResultLayout() {
        return false;
    }

    /***
     * init components
     */
    @Override
    protected void initOnActivityCreated() throws PlatformException {

        // Reloads the type control from database by the id of the control bean's type, so its
        // controllable type record, name and subtitle are available to the later methods.
        mTypeControl = TypeControlDAO.getInstance().findById(mControlViewBean.getTypeControl().getId());
        ((ProcessusActivity)getActivity()).setResultTextWithState(getString(R.string.title_result), false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(3));
        // Read only once here, so the adapter and dialogs keep using the quantity the parent
        // record held at this point.
        mQuantity = getQuantityFromRecord();
    }

    /**
     * On each start, loads the ingredients and then either looks up their child records in the
     * background or takes the session's record map and reopens a dialog that was hidden for a
     * photo.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            // retrieve the list of ingredients of this recipe
            loadListIngredients();
        } catch (PlatformException e) {
            mLogger.error(getActivity(), "Error while retrieving control responses of ingredients " + e.toString());
        }
        // With no record map in session, the child records are looked up in database; otherwise
        // the map stored by onReturnValue or onDismissToDisplayPhoto is reused.
        if (SessionApplication.getInstance().getElementRecordMap() == null) {
            //retrieve the list of ingredients responses
            //and store them in a map
            initRecordAsyncTask = new InitRecordsData();
            // The serial executor runs this lookup after any task already queued on it; the task
            // fills mElementRecordMap in place and has no completion step, so the adapter is not
            // told when it ends.
            initRecordAsyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            //put values in the Map in field of this class
            mElementRecordMap = SessionApplication.getInstance().getElementRecordMap();
            if (getActivity() != null && !getActivity().isFinishing()) {
                showBackIngredientDialog();
            }
        }
    }


    /**
     * Reopens the ingredient dialog that was hidden, after refreshing the record of its ingredient
     */
    public void showBackIngredientDialog() {
        // currentOpenedViewOfDialogPager holds the page saved by onDismissToDisplayPhoto; -1 means
        // no dialog is waiting, so nothing happens.
        if (getActivity() != null && !getActivity().isFinishing() && ((ProcessusActivity)getActivity()).currentOpenedViewOfDialogPager != -1) {
            mElementRecordMap = SessionApplication.getInstance().getElementRecordMap();
            mIngredientsList = SessionApplication.getInstance().getCurrentElementList();
            // The refresh needs the session list, the session map and a non-null ingredient at the
            // saved page.
            if (mIngredientsList != null && mElementRecordMap != null && mIngredientsList.get(((ProcessusActivity)getActivity()).currentOpenedViewOfDialogPager) != null) {
                try {
                    mCurrentIngredient = (Ingredient) mIngredientsList.get(((ProcessusActivity)getActivity()).currentOpenedViewOfDialogPager);
                    // then get the data that put in database
                    // we have to retrieve again these data because the activity may have been destroyed just before
                    if (mElementRecordMap.get(mCurrentIngredient) != null) {
                        // The child record is read again by its tablet id, so the map holds what
                        // was saved in database while the dialog was hidden rather than the bean
                        // kept in session.
                        Record updatedRecord = RecordDAO.getInstance().findById(mElementRecordMap.get(mCurrentIngredient).getIdOnTablet());
                        RecordViewBean updatedRecordViewBean = new RecordViewBean();
                        updatedRecordViewBean.fill(updatedRecord);
                        // Replacing the value keeps the key at its place in the LinkedHashMap, so
                        // the dialog pages keep their order.
                        mElementRecordMap.put(mCurrentIngredient, updatedRecordViewBean);
                    }
                } catch (DatabaseException e) {
                    mLogger.error(getActivity(), "Error while refreshing data of record");
                }
            }
            // Reopens at the saved page even when the refresh above was skipped or failed;
            // afterwards the flag, the saved page and the tab tag are cleared so a later start
            // does not reopen it again.
            showIngredientFormDialog(((ProcessusActivity)getActivity()).currentOpenedViewOfDialogPager);
            mDialogIsHiddenToDisplayPhoto = false;
            ((ProcessusActivity)getActivity()).currentOpenedViewOfDialogPager = -1;
            ((ProcessusActivity)getActivity()).setCurrentTabToDisplayTag(null);
        }
    }

    /**
     * Loads the ingredients of the recipe, from the session if present, otherwise from database
     *
     * @throws PlatformException
     */
    private void loadListIngredients() throws PlatformException {
        // Without a recipe on the record nothing is loaded, and the adapter stays unset.
        if (mRecordViewBean != null && mRecordViewBean.getRecipe() != null) {
            // The session list is stored here on the first load and again by
            // onDismissToDisplayPhoto; once it is set, the database query is skipped.
            if (SessionApplication.getInstance().getCurrentElementList() == null) {
                try {
                    // retrieve the list ingredients used for this recipe
                    mIngredientsList = (List<AbstractAuditedDataComponentEntity>) IngredientDAO.getInstance().findIngredientsByRecipe(mRecordViewBean.getRecipe());
                    // A null result leaves the map and the adapter uncreated, but null is still
                    // stored in session, so the next start queries again.
                    if (mIngredientsList != null) {
                        initRecordMap();
                    }
                    SessionApplication.getInstance().setCurrentElementList(mIngredientsList);
                } catch (DatabaseException e) {
                    mLogger.error(getActivity(), "Error while requesting ingredients list");
                }
            } else {
                mIngredientsList = SessionApplication.getInstance().getCurrentElementList();
                // The record map is not rebuilt on this branch; onStart takes it from session
                // right after this call, or it keeps its current value.
                createListAdapter();
                refreshControlResponseList();
            }
        }
    }

    /**
     * init a new element record map with each ingredient, without record
     */
    private void initRecordMap() throws PlatformException {

        // Every ingredient starts with a null record, which InitRecordsData or dialog results fill
        // later. Equal ingredients share one key, so a list A, B, A gives the keys A then B.
        mElementRecordMap = new LinkedHashMap<AbstractAuditedDataComponentEntity, RecordViewBean>();
        for (AbstractAuditedDataComponentEntity ingredient : mIngredientsList) {
            if (!mElementRecordMap.isEmpty()) {
                if (!mElementRecordMap.containsKey(ingredient)) {
                    mElementRecordMap.put(ingredient, null);
                }
            } else {
                // put each ingredient used for creating this recipe in the map
                mElementRecordMap.put(ingredient, null);
            }
        }
        // The adapter is created before the refresh so that the reloaded responses are pushed into
        // it at once; the refresh skips the adapter while it is null.
        createListAdapter();
        refreshControlResponseList();
    }

    /**
     * Reloads the ingredient responses of the control and updates the result text and the adapter
     *
     * @throws PlatformException
     */
    private void refreshControlResponseList() throws PlatformException {
        // retrieve the list of response in condition of ingredient
        if (mControlViewBean != null && mControlViewBean.getIdOnTablet() != null) {
            // Responses are reloaded only once the control has a tablet id; otherwise the previous
            // list, possibly null, is kept and passed on.
            mControlResponseList = ControlResponseDAO.getInstance().findByControlAndType(mControlViewBean.getIdOnTablet(), TypeResponse.EnumTypeResponse.INGREDIENT);
        }
        // The text built from the control bean replaces the result title and is shown with state
        // true; when it is null, the earlier text stays.
        String value = ControlHelper.getResponseToString(getActivity(), mControlViewBean);
        if (value != null) {
            ((ProcessusActivity)getActivity()).setResultTextWithState(value, true);
        }
        if (mIngredientsAdapter != null) {
            mIngredientsAdapter.updateControlResponses(mControlResponseList);
        }
    }

    /**
     * create the adapter which loads the list of ingredients in the list view
     */
    private void createListAdapter() {
        // The adapter gets this fragment as its row button listener, so those buttons come back to
        // onHistoryClicked and onNewIngredientData, while a tap on the row itself opens the dialog
        // at that position.
        mIngredientsAdapter = new IngredientsControlListAdapter(getActivity(), mRecordViewBean, mIngredientsList, mControlResponseList, mQuantity, getItemLayoutResourceId(), this);
        mRecyclerView.setAdapter(mIngredientsAdapter);
        ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                showIngredientFormDialog(position);
            }
        });
    }

    /**
     * get the quantity of recipe from its parent record
     * @return the quantity, 0 if not found
     */
    private Float getQuantityFromRecord() {
        // Finds the parent record's control with the numeric recipe quantity format, reloads it by
        // tablet id and takes its numeric response. Any missing step or exception gives 0, and
        // then every scaled ingredient quantity becomes "0.0".
        try {
            ControlViewBean cv = ControlHelper.getControlFormat(mRecordViewBean, EnumFormat.NUMERIC_QUANTITY_RECIPE);
            if (cv != null && cv.getResponses() != null) {
                Control control = ControlDAO.getInstance().findById(cv.getIdOnTablet());
                ControlResponse response = ControlHelper.getControlResponse(control, TypeResponse.EnumTypeResponse.NUMERIC);
                if (response != null && response.getNumResponse() != null) {
                    return response.getNumResponse();
                }
            }
        } catch (DatabaseException e) {
            return 0.0f;
        } catch (PlatformException e) {
            return 0.0f;
        }
        return 0.0f;
    }

    /**
     * display the dialog with this ingredient
     * @param position position of the ingredient in the list
     */
    private void showIngredientFormDialog(int position) {
        // An unfinished record opens any row; a finished one opens only rows whose child record
        // has a response, and otherwise logs the ingredient_has_no_response message.
        if (getActivity() != null && !getActivity().isDestroyed() &&
                ((mRecordViewBean.isFinished() && checkIfRecordHasResponse((Ingredient) mIngredientsList.get(position)))
                        || !mRecordViewBean.isFinished())) {
            // The dialog gets the id of the type record for the child records; without one, no
            // dialog is opened.
            if (mTypeControl.getTypeRecordControllable() != null) {
                multiDialogFragment = new MultiIngredientsDialogFragment();
                Bundle args = new Bundle();
                // transmit the list of ingredients with results
                args.putSerializable("FragmentElementRecordMap", mElementRecordMap);
                // transmit the list of ingredients
                args.putSerializable("FragmentElements", (Serializable) mIngredientsList);
                // transmit the current position of the item
                args.putInt("FragmentElementPosition", position);
                // transmit the boolean isFinished to the fragment
                args.putBoolean("record_is_finished", mRecordViewBean.isFinished());
                // transmit the quantity of recipe to ingredients
                args.putFloat("ingredient_quantity", mQuantity);
                // transmit the id of the controllable type record
                args.putLong("ingredient_child_record", mTypeControl.getTypeRecordControllable().getId());
                multiDialogFragment.setArguments(args);
                // Request code 1 and the parent listener both point to this fragment, so the
                // dialog can call back the listener methods implemented here.
                multiDialogFragment.setTargetFragment(this, 1);
                multiDialogFragment.setParentFragmentListener(this);
                // Shown through the activity's fragment manager, not a child manager, under a
                // fixed tag.
                multiDialogFragment.show(getActivity().getFragmentManager(), "MultiFragmentDialogIngredients");
            } else {
                mLogger.error(getActivity(), "No type record Controllable for this ingredient");
            }
        }
        else {
            mLogger.error(getActivity(), getActivity().getString(R.string.ingredient_has_no_response));
        }
    }

    /**
     * Check if the record of this ingredient has a response
     **/
    private boolean checkIfRecordHasResponse(Ingredient ingredient) {
        // True only when the record is finished, the ingredient has a child record in the map and
        // that record's ingredient form control holds at least one response; lookup errors are
        // logged and count as no response.
        if (mRecordViewBean.isFinished() && mElementRecordMap.get(ingredient) != null) {
            try {
                ControlViewBean cvb = ControlHelper.getControlFormat(mElementRecordMap.get(ingredient), EnumFormat.INGREDIENT_FORM);
                if (cvb != null && cvb.getResponses() != null && cvb.getResponses().size() > 0) {
                    return true;
                }
            } catch (DatabaseException e) {
                mLogger.error(getActivity(), "No response set for this ingredient");
            } catch (PlatformException pe) {
                mLogger.error(getActivity(), "error when we try to get controlbean ");
            }
        }
        return false;
    }

    /**
     * Returns the title of use when displaying the fragment
     *
     * @return the title of the fragment
     */
    @Override
    protected String getTitleFragment() {
        return mTypeControl.getName();
    }

    /**
     * Get the subtitle displayed on the screen
     *
     * @return the subtitle
     */
    @Override
    protected String getSubtitleFragment() throws PlatformException {
        // A null type control or a blank subtitle such as "  " both give null, so no subtitle is
        // shown.
        if (mTypeControl == null || mTypeControl.getSubtitle() == null || mTypeControl.getSubtitle().trim().isEmpty()) {
            return null;
        } else {
            return mTypeControl.getSubtitle();
        }
    }

    /**
     * Indicates if the control should display the form footer
     *
     * @return true if the control should display the form footer, false otherwise
     */
    @Override
    protected boolean showFooterBar() {
        return true;
    }

    /**
     * Merges the returned records into the map and builds one INGREDIENT ResponseBean per returned
     * ingredient that has a usable record. It then hands them to the inherited listener and stores
     * the map in session. When called with the whole map, as by the history handler or
     * onDismissToDisplayPhoto, beans are built for every ingredient; nothing happens while the map
     * is null.
     */
    @Override
    public void onReturnValue(HashMap<AbstractAuditedDataComponentEntity, RecordViewBean> result) {
        if (mElementRecordMap != null) {
            // A fresh list on each call, so no beans carry over from an earlier call.
            responseBeans = new ArrayList<ResponseBean>();
            // Update the content of the mElementRecordMap map.
            for (AbstractAuditedDataComponentEntity element : result.keySet()) {
                mElementRecordMap.put((Ingredient) element, result.get(element));
                manageResponsesOfIngredients((Ingredient) element, result.get(element));
            }
            mListener.onItemSelected(mControlViewBean, this, responseBeans);
            SessionApplication.getInstance().setCurrentElementsRecords(mElementRecordMap);
        }
    }

    /**
     * Beans collected by manageResponsesOfIngredients during one onReturnValue call.
     */
    private List<ResponseBean> responseBeans = new ArrayList<ResponseBean>();

    /**
     * Adds a bean only when the record is non-null and has an ingredient form control; that
     * control's date response, if any, becomes the expiry date, otherwise the date stays null and
     * the bean is still added.
     */
    private void manageResponsesOfIngredients(Ingredient element, RecordViewBean recordVB) {
        if (recordVB != null) {
            try {
                ControlViewBean cv = ControlHelper.getControlFormat(recordVB, EnumFormat.INGREDIENT_FORM);
                if (cv != null) {
                    Date expDate = null;

                    if (cv.getResponses() != null && cv.getResponses().size() > 0) {
                        expDate = (Date) ControlHelper.getResponse(cv, TypeResponse.EnumTypeResponse.DATE);
                    }
                    if (recordVB != null) {
                        addControlResponseForThisIngredient(element, recordVB, expDate);
                    }
                }
            } catch (DatabaseException e) {
                mLogger.error(getActivity(), "Error while retrieving child control of this ingredient " + element.getId() + "   " + e.toString());
            } catch (PlatformException e) {
                mLogger.error(getActivity(), "Error while retrieving child control response of this ingredient " + element.getId() + "   " + e.toString());
            }
        }
    }

    /**
     * Builds the bean's map from the ingredient itself, its record, the expiry date and the scaled
     * quantity; a null ingredient adds nothing.
     */
    private void addControlResponseForThisIngredient(Ingredient element, RecordViewBean recordVB, Date expDate) {
        if (element != null) {
            Map<String, Object> resp = new HashMap<String, Object>();
            resp.put("ingredient_id", element);
            resp.put("ingredient_record", recordVB);
            resp.put("ingredientDLC", expDate);
            // Recipe quantity times ingredient quantity, formatted with one decimal and a comma
            // separator turned into a dot: 2.0 × 1.25 = 2.5, which a comma locale formats as "2,5"
            // and this turns into "2.5".
            resp.put("ingredient_quantity", String.format("%.1f", mQuantity * element.getQuantity().doubleValue()).replace(",", "."));
            ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.INGREDIENT, resp);
            responseBeans.add(responseBean);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving for any reason other than the photo dismissal clears the saved page and tab tag,
        // so showBackIngredientDialog does nothing on the next start; after a photo dismissal they
        // are kept.
        if (!mDialogIsHiddenToDisplayPhoto && getActivity() != null && !getActivity().isFinishing()) {
            ((ProcessusActivity)getActivity()).currentOpenedViewOfDialogPager = -1;
            ((ProcessusActivity)getActivity()).setCurrentTabToDisplayTag(null);
        }
    }

    /**
     * Called when the dialog is hidden to display a photo. It copies the dialog's records into the
     * map and emits responses through onReturnValue. It then saves the list and map in session and
     * records the page and the control's tab tag on the activity, for onStart and
     * showBackIngredientDialog to read back.
     */
    @Override
    public void onDismissToDisplayPhoto(int position, Ingredient ingredient, LinkedHashMap<AbstractAuditedDataComponentEntity, RecordViewBean> ingredientsRecordMap) {
        mDialogIsHiddenToDisplayPhoto = true;
        mCurrentIngredient = ingredient;
        for (AbstractAuditedDataComponentEntity element : ingredientsRecordMap.keySet()) {
            mElementRecordMap.put((Ingredient) element, ingredientsRecordMap.get(element));
        }

        onReturnValue(mElementRecordMap);

        if (getActivity() != null && !getActivity().isFinishing()) {
            SessionApplication.getInstance().setCurrentElementsRecords(mElementRecordMap);
            SessionApplication.getInstance().setCurrentElementList(mIngredientsList);
            ((ProcessusActivity)getActivity()).currentOpenedViewOfDialogPager = position;
            ((ProcessusActivity)getActivity()).setCurrentTabToDisplayTag(ControlHelper.getTabTag(mControlViewBean));
        }
    }

    /**
     * After the inherited footer refresh, reloads the ingredient responses; failures there are
     * logged rather than thrown, though the superclass call can still throw.
     */
    @Override
    public void refreshFooter() throws PlatformException {
        super.refreshFooter();
        try {
            refreshControlResponseList();
        } catch (PlatformException e) {
            mLogger.error(getActivity(), "Error while refreshing control responses of ingredients " + e.toString());
        }
    }

    /**
     * Kept only so that onStart can start the record lookup.
     */
    private InitRecordsData initRecordAsyncTask;

    /**
     * For each listed ingredient, finds the record whose ingredient id and parent record id match
     * the session record, wraps it in a RecordViewBean and puts it in the map; ingredients without
     * one keep their value. It writes mElementRecordMap from the background thread, and its
     * progress and completion hooks do nothing.
     */
    private class InitRecordsData extends AsyncTask<Void, Integer, Void> {

        private InitRecordsData() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Nothing to look up when loadListIngredients left the list or the map unset, for
                // example when the record has no recipe.
                if (mIngredientsList == null || mElementRecordMap == null) {
                    return null;
                }
                // The tablet id of this session record is the parent id that each ingredient
                // record is looked up by.
                RecordViewBean recordViewBean = RecordHelper.getRecordWithSession(true);
                int i = 0;
                for (AbstractAuditedDataComponentEntity element : mIngredientsList) {
                    Ingredient ingredient = (Ingredient) element;
                    Record ingredRecord = RecordDAO.getInstance().findByIngredientAndParentRecordId(ingredient.getId(), recordViewBean.getIdOnTablet());
                    if (ingredRecord != null) {
                        RecordViewBean recordVB = new RecordViewBean();
                        recordVB.fill(ingredRecord);
                        mElementRecordMap.put(ingredient, recordVB);
                    }
                    // Progress is the index of the ingredient just handled, 0 for the first.
                    publishProgress(i);
                    i++;
                }
            } catch (PlatformException e) {
                mLogger.error(getActivity(), "Error while retrieving record depending of an ingredient " + e.toString());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... currentPosition) {
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * Loads the last use of the ingredient and builds a record from it in a background task whose
     * result comes back through mHandler. The progress dialog is dismissed by the handler when the
     * task reports back, and here on errors or when no history exists, which shows a toast.
     */
    @Override
    public void onHistoryClicked(int position) {
        try {
            // Indeterminate and not cancelable, so the user waits until it is dismissed.
            progressDialog = ProgressDialog.show(getActivity(), null, "Chargement des infos de l'ingredient", true, false);
            Ingredient element = (Ingredient) mIngredientsList.get(position);
            IngredientUsed ingredientUsed = IngredientUsedDAO.getInstance().findLastIngredientWithId(element);
            if (ingredientUsed != null) {
                try {
                    // The child type record is reloaded from database by the controllable type id
                    // and given to the task to build the ingredient record.
                    TypeRecord typeRecordIngredient = TypeRecordDAO.getInstance().findById(mTypeControl.getTypeRecordControllable().getId());
                    CreateRecordFromIngredientUsedTask getRecordTask = new CreateRecordFromIngredientUsedTask(getActivity(), null, ingredientUsed, element, typeRecordIngredient, mHandler);
                    getRecordTask.execute();
                } catch (PlatformException e) {
                    mLogger.error(getActivity(), "Error while requesting last ingredient control ", e);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
            else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getActivity(), "NO INGREDIENT HISTORY FOUND FOR THIS INGREDIENT", Toast.LENGTH_LONG).show();


            }
        }
        catch (DatabaseException e){
            mLogger.error(getActivity(), "Error while requesting last ingredient used to history", e);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

    }

    /**
     * The row's new data button opens the same dialog as a tap on the row.
     */
    @Override
    public void onNewIngredientData(int position) {
        showIngredientFormDialog(position);
    }


    /**
     * handle the result of getting ingredient history
     */
    public class CreateRecordFromIngredientUsedHandler extends Handler {
        /**
         * Dismisses the progress dialog first, even when no map comes back. msg.obj must be a map
         * with "ingredient_id" and "ingredient_record" keys; the record replaces that ingredient's
         * entry, and onReturnValue then rebuilds the responses for the whole map.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Map<String, Object> map = (Map<String, Object>) msg.obj;
            if (map != null) {
                mElementRecordMap.put((Ingredient)map.get("ingredient_id"), (RecordViewBean)map.get("ingredient_record"));
                onReturnValue(mElementRecordMap);
            }
        }
    }
}
