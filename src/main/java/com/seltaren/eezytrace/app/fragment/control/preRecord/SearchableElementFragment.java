/*
 * Shows a searchable, pageable list of elements for the current control type, with a text field
 * that filters the list as the user types. Each keystroke simplifies the text, stores it as the
 * label in the shared mConditions, and reloads the total count and the first page through
 * TypeControlHelper. When the control type allows it, a footer row lets the typed text be proposed
 * as a new element. Item selection, cancel and new-element choices go to the host activity only
 * when it is a ProcessusActivity. initOnActivityCreated must build mConditions before any count or
 * list query runs, because those queries write into it.
 */
package com.seltaren.eezytrace.app.fragment.control.preRecord;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.adapter.ElementListsAdapter;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceSingleAdapter;
import com.seltaren.eezytrace.app.asynctask.LoadTypeRecordsOnScrollAsyncTask;
import com.seltaren.eezytrace.app.helper.TypeControlHelper;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.QueryCondition;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.core.User;
import com.seltaren.eezytrace.models.filter.Filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchableElementFragment extends ElementListSingleFragment {

    /**
     * Background loader that onDestroy cancels if it has not finished.
     */
    LoadTypeRecordsOnScrollAsyncTask asyncTask;

    /**
     * Simplified search text used as the query label, or null when the field is empty so queries
     * apply no label.
     */
    protected String mTextSearch;

    /** user object for suggestion list */
    protected User mUser;

    /** profiles object for filter list */
    protected List<Profile> mProfiles;

    /** search edit text */
    protected EditText searchEditText;
    /**
     * Records whether the footer is attached to the list, so it is added only once however many
     * keystrokes follow.
     */
    protected boolean footerIsVisible = false;
    /**
     * Inflated only when canHadObject allows new elements and null otherwise, which is why every
     * use checks for null.
     */
    protected View mFooterList;

    /**
     * method for initialize the fragement
     * @param control ref to control
     * @return instance of the SearchableElementFragment
     */
    public static SearchableElementFragment newInstance(ControlViewBean control) {

        SearchableElementFragment searchableElementFragment = new SearchableElementFragment();

        Bundle arguments = new Bundle();

        //control
        arguments.putParcelable("Control", control);

        //fragement arguments
        searchableElementFragment.setArguments(arguments);

        return searchableElementFragment;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_search_element;
    }

    @Override
    protected Integer getAnimationRefreshListId(){
        return R.id.swipyrefreshlayout;
    }

    @Override
    protected void initOnCreateView() throws PlatformException {

        //init search edit
        searchEditText = mRootView.findViewById(R.id.search);
        // The text watcher reloads the list on every change, so queries can run as soon as text is
        // typed.
        searchEditText.addTextChangedListener(searchEditTextListener);

        //show cancel
        ImageView mCancelButton = mRootView.findViewById(R.id.cancel);
        mCancelButton.setOnClickListener(mCancelClickListener);

        //show clear text
        ImageView mClearText = mRootView.findViewById(R.id.clear_search);
        mClearText.setOnClickListener(mClearTextClickListener);
    }

    @Override
    protected void initOnActivityCreated() throws PlatformException {

        // Parent setup runs first; the list view it provides is used below.
        super.initOnActivityCreated();

        //if list can have object
        if(canHadObject()) {

            //get footer
            mFooterList = getActivity().getLayoutInflater().inflate(R.layout.listitem_footer_elementlist, getListView(), false);
            mFooterList.setOnClickListener(mFooterClickListener);

            //set list view
            getListView().setStackFromBottom(false);
        }

        //item click handler
        getListView().setOnItemClickListener(mEltListClickedHandler);

        //condition for infinte list view
        mConditions = new QueryCondition();

        //filters
        List<Filter> filters = null;

        // The filter list stays null without mFilter, otherwise it holds only that filter.
        if(mFilter != null) {
            //create filter list
            filters = new ArrayList<>();
            filters.add(mFilter);
        }
        // These conditions are shared by every later count and page query and keep the offset
        // current at the time this runs.
        mConditions.setFilters(filters);
        mConditions.setOffset(mOffset);
        mConditions.setLimit(Constants.LIMIT);
    }

    @Override
    protected Long getCountTotalElements() throws PlatformException{
        // A null label counts every element, with no text filter applied.
        return countListObjects(null);
    }

    @Override
    protected String getTitleFragment(){
        return null;
    }

    @Override
    protected String getSubtitleFragment(){
        return null;
    }

    @Override
    protected boolean showFooterBar(){
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.FINISHED)
            asyncTask.cancel(true);
    }

    /**
     * Sets the label on the shared mConditions as a side effect, so the list query that follows
     * uses the same label.
     */
    protected long countListObjects(String textSearch) throws PlatformException{

        //set label for filter into query condition
        mConditions.setLabel(textSearch);

        //return
        return TypeControlHelper.getCountListElements(mTypeControl, null, mConditions);
    }

    protected boolean canHadObject(){

        return TypeControlHelper.canHadElementSearch(mTypeControl);

    }

    @Override
    protected EezyTraceSingleAdapter createListAdapter() throws PlatformException {

        //get profiles if null
        if(mProfiles == null)
            mProfiles = SessionApplication.getInstance().getProfile() != null ? Collections.singletonList(SessionApplication.getInstance().getProfile()) : null;

        return new ElementListsAdapter<>(getActivity(), R.layout.listitem_elementlist, mListElements,mTypeRecord,mRecordViewBean,null, mProfiles);
    }

    /**
     * Makes typed text comparable: "  a   b`c " becomes "a b`c" after trim and collapsing spaces,
     * then "a b'c".
     */
    private String simplifyText(String text){

        //trim, collapse repeated spaces and replace backquotes by quotes
        return text.trim().replaceAll(" +", " ").replace("`", "'");
    }

    private final AdapterView.OnItemClickListener mEltListClickedHandler  = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> l, View v, int position, long id) {

            // The item comes from mAdapter, which is assumed to be an ElementListsAdapter here.
            AbstractAuditedDataComponentEntity elt = ((ElementListsAdapter)mAdapter).getItem(position);

            //set the item is check
            ((EezyTraceSingleAdapter)mAdapter).setSelectedPosition(position);
            getListView().setItemChecked(position, true);

            //hide keyboard
            hideKeyboard();

            if(getActivity() != null && getActivity() instanceof ProcessusActivity) {
                ((ProcessusActivity) getActivity()).onSearchableElementSelected(elt);
            }
        }
    };

    protected List<AbstractAuditedDataComponentEntity> getListOffsetLimitFilter(String textSearch) throws PlatformException{

        //set label for filter into query condition
        mConditions.setLabel(textSearch);

        //return
        return TypeControlHelper.getListElementsOffsetLimitFilter(mTypeControl, null, mConditions);

    }

    private TextWatcher searchEditTextListener = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Every change restarts paging from offset 0 and replaces the adapter contents with the
        // first page for the new text.
        public void onTextChanged(CharSequence s, int start, int before, int count) {


            //init offset
            mOffset = 0L;

            // An empty field hides the clear button, detaches the footer and drops the label, so
            // the next queries cover all elements.
            if(searchEditText.getText().length() == 0){

                //update clear_search
                mRootView.findViewById(R.id.clear_search).setVisibility(View.GONE);

                //remove footer visibility
                if(mFooterList != null) {
                    getListView().removeFooterView(mFooterList);
                }
                footerIsVisible = false;

                //remove search text
                mTextSearch = null;

            }else{

                mTextSearch = simplifyText(searchEditText.getText().toString());

                //update clear_search
                mRootView.findViewById(R.id.clear_search).setVisibility(View.VISIBLE);

                //set footer visibility
                if(!footerIsVisible && mFooterList != null){
                    getListView().addFooterView(mFooterList, null, true);
                    footerIsVisible = true;
                }
            }

            // The count and the page are both queried with the same label; the offset then moves
            // past the loaded page so the next page continues from there.
            try{

                //set new count total element
                mCountTotalElements = SearchableElementFragment.this.countListObjects(mTextSearch);

                //get new list object elements
                mListElements = getListOffsetLimitFilter(mTextSearch);

                //set new offset
                mOffset = mOffset + Constants.LIMIT;

                //clear list object elements
                ((EezyTraceSingleAdapter)mAdapter).clear();
                //add objet to adapter
                ((EezyTraceSingleAdapter)mAdapter).addAll(mListElements);
                //notify dataSetClickChanged
                ((EezyTraceSingleAdapter)mAdapter).notifyDataSetChanged();

            }catch(PlatformException e){
                // On a query failure the error is logged and the adapter keeps its previous
                // contents.
                mLogger.error("error while setting edited date", e);
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };

    private void hideKeyboard(){
        // Does nothing until the search field has been bound; it uses that field's window token.
        if(searchEditText!=null){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }

    private final View.OnClickListener mClearTextClickListener  = new View.OnClickListener() {
        // Setting empty text fires onTextChanged, which resets the list and removes the footer.
        public void onClick(View v) {
            //clear search text
            if(searchEditText != null)
                searchEditText.setText("");
        }
    };

    private final View.OnClickListener mCancelClickListener  = new View.OnClickListener() {
        // Hides the keyboard, then reports the cancel to the host activity when it is a
        // ProcessusActivity.
        public void onClick(View v) {

            //hide keyboard
            hideKeyboard();

            if(getActivity() != null && getActivity() instanceof ProcessusActivity) {
                ((ProcessusActivity)getActivity()).onSearchableElementCancel();
            }
        }
    };

    private final View.OnClickListener mFooterClickListener  = new View.OnClickListener() {
        public void onClick(View v) {

            // Proposes the simplified search text as a new element; blank text is ignored.
            String newElement = simplifyText(searchEditText.getText().toString());

            if(!newElement.isEmpty()) {

                ElementListsAdapter adapter = (ElementListsAdapter)getListAdapter();

                //check if already exist
                boolean alreadyExists = adapter.containsElement(newElement);

                if(alreadyExists){
                    Toast.makeText(getActivity(), R.string.search_element_already_exist, Toast.LENGTH_LONG).show();
                }else {

                    //select footer (add new element)
                    mFooterList.setSelected(true);

                    //hide keyboard
                    hideKeyboard();

                    if (getActivity() != null && getActivity() instanceof ProcessusActivity) {
                        ((ProcessusActivity) getActivity()).onSearchableElementNewElementSelected(newElement);
                    }
                }
            }
        }
    };
}
