/*
 * Lists product tracking records in a paged, searchable list and lets the user open a closing
 * dialog for one of them. The adapter is first built from the fragment's type-record argument, the
 * current search text and the current offset. Later pages and search reloads run
 * ProductTrackingScrollAsyncTask, which reports back through a static handler that updates the
 * offset and the no-more-scroll flag and then refreshes the list. Tapping a row opens
 * ProductTrackingDialogFragment when the type record has exactly one CONTROL type control of
 * format CLOSE_PRODUCT_TRACKING. Each dialog result updates a list of trackings to close, which is
 * handed to mListener.
 */
package com.seltaren.eezytrace.app.fragment.multi;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.adapter.holder.ProductTrakingViewHolder;
import com.seltaren.eezytrace.app.adapter.multi.ProductTrackingsAdapter;
import com.seltaren.eezytrace.app.asynctask.ProductTrackingScrollAsyncTask;
import com.seltaren.eezytrace.app.fragment.EezyTraceMultiRecordMainFragment;
import com.seltaren.eezytrace.app.fragment.dialog.ProductTrackingDialogFragment;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.enums.EnumProductTrackingState;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.productTracking.ProductTrackingDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeControlDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.productTracking.ProductTracking;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives row taps from the view holder through onLayoutClicked and dialog results through
 * onReturnValue.
 */
public class ProductTrackingFragment extends EezyTraceMultiListFragment implements ProductTrakingViewHolder.ViewHolderListener, ProductTrackingDialogFragment.DialogFragmentListener {

    private final static Logger mLogger = Logger.getLogger(ProductTrackingFragment.class);

    protected TypeControl mTypeControl;
    protected TypeRecord mTypeRecord;

    /**
     * Backing list handed straight to the adapter; it is created once and then only appended to,
     * so the adapter and this field share the same instance.
     */
    private List<ProductTracking> mProductTrackings;
    /**
     * Total for the session's section, compared with mOffset in loadElements to decide whether
     * another page exists.
     */
    private long mCountTotalProductTrackings = 0;
    /**
     * Holds each returned tracking whose state is not ON_GOING, at most once per equal element;
     * the whole list is sent to mListener after every dialog result.
     */
    private List<ProductTracking> mProductTrackingsToClose = new ArrayList<ProductTracking>();
    ProductTrackingDialogFragment multiDialogFragment;
    private RelativeLayout mSearch_layout;
    private EditText mSearch_field;
    /**
     * Cleared when a dialog is requested and set again in onReturnValue.
     */
    private boolean canOpenDialog=true;
    /**
     * Bound to the looper of the thread that creates the fragment; the runnable below reloads the
     * list from its first page with the current search text.
     */
    private final Handler mSearchHandler = new Handler();
    private final Runnable mSearchRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshData();
        }
    };

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_product_tracking;
    }

    @Override
    protected Integer getAnimationRefreshListId() {
        return R.id.swipyrefreshlayout;
    }

    @Override
    protected void initOnCreateView() throws PlatformException {
        // Hides the tab bar only when the main container currently holds
        // EezyTraceMultiRecordMainFragment; any other fragment there is left alone.
        Fragment f = getActivity().getFragmentManager().findFragmentById(R.id.frame_main_container);

        if (f instanceof EezyTraceMultiRecordMainFragment) {
            EezyTraceMultiRecordMainFragment phaseMainFragment = (EezyTraceMultiRecordMainFragment) f;
            phaseMainFragment.hideTabBar();
        }
    }

    @Override
    protected void initOnActivityCreated() throws PlatformException {
        // The search views are assigned here, so they are still null before this runs; the
        // keyboard helpers check for null for that reason.
        LinearLayout search_button = (LinearLayout) mRootView.findViewById(R.id.search_button);
        ImageView clear_search = (ImageView) mRootView.findViewById(R.id.clear_search);
        mSearch_layout = (RelativeLayout) mRootView.findViewById(R.id.search_layout);
        mSearch_field = (EditText) mRootView.findViewById(R.id.search_edittext);

        mSearch_field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change reschedules a single refresh 200 ms later, cancelling the
                // pending one, so typing several characters quickly triggers only one refresh.
                mSearchHandler.removeCallbacks(mSearchRefreshRunnable);
                mSearchHandler.postDelayed(mSearchRefreshRunnable, 200);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        search_button.setOnClickListener(searOnClickListener);
        clear_search.setOnClickListener(clearOnClickListener);
    }

    /**
     * Setting the text to empty fires the text watcher, which schedules a refresh, so clearing
     * also reloads the list without a filter after the delay.
     */
    private View.OnClickListener clearOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            mSearch_field.setText("");
            mSearch_layout.setVisibility(View.INVISIBLE);
            hideKeyBoard();
        }
    };

    private View.OnClickListener searOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            showFilterText(true);
        }
    };

    private void hideKeyBoard() {
        if (mSearch_field != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(mSearch_field.getWindowToken(), 0);
        }
    }

    /**
     * Shows the search bar and focuses the field. The search-action listener is installed only
     * when showKeyboard is true; it hides the keyboard and consumes only IME_ACTION_SEARCH,
     * returning false for other actions.
     */
    private void showFilterText(boolean showKeyboard) {
        mSearch_layout.setVisibility(View.VISIBLE);
        mSearch_field.requestFocus();

        if (showKeyboard) {
            showKeyBoard();
            mSearch_field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        hideKeyBoard();
                        handled = true;
                    }
                    return handled;
                }
            });
        }
    }

    private void showKeyBoard() {
        if (mSearch_field != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.showSoftInput(mSearch_field, 0);
        }
    }

    @Override
    protected ProductTrackingsAdapter createListAdapter() throws PlatformException {
        List<ProductTracking> tmpProductTrackings;

        // Must run before the adapter is built so that mTypeRecord, passed to the adapter below,
        // is loaded from the arguments.
        getTypeRecordArguments();

        // Fetches one page of at most Constants.LIMIT rows starting at mOffset, filtered by the
        // current search text.
        tmpProductTrackings = ProductTrackingDAO.getInstance().findOpenedOffsetLimit(mSearch_field.getText().toString(), mOffset, Constants.LIMIT);

        // The list is created lazily and extended rather than replaced, so a repeated call keeps
        // rows added earlier.
        if (mProductTrackings == null) {
            mProductTrackings = new ArrayList<ProductTracking>();
        }

        if (tmpProductTrackings != null && !tmpProductTrackings.isEmpty()) {
            mProductTrackings.addAll(tmpProductTrackings);
        }

        mCountTotalProductTrackings = ProductTrackingDAO.getInstance().countAllOpened(SessionApplication.getInstance().getSection());

        ProductTrackingsAdapter adapter = new ProductTrackingsAdapter(getActivity(), R.layout.listitem_product_tracking, mProductTrackings, null, mTypeRecord,null);
        adapter.setListener(this);

        return adapter;
    }

    /**
     * Reads "FragmentTypeRecordID"; a missing key or a value of 0 leaves mTypeRecord unchanged. A
     * record not found throws a PlatformException inside the try, which the second catch only
     * logs, so for an unknown id such as 5 mTypeRecord ends up null and no exception escapes. A
     * DatabaseException, by contrast, is rethrown as a PlatformException to the caller.
     */
    private void getTypeRecordArguments() throws PlatformException {
        Bundle bundle;
        long typeRecordID = 0;

        // Load arguments and restore fields

        bundle = getArguments();

        if (bundle != null) {
            try {
                typeRecordID = bundle.getLong("FragmentTypeRecordID");

                if(typeRecordID>0) {
                    mTypeRecord = TypeRecordDAO.getInstance().findById(typeRecordID);

                    if (mTypeRecord == null) {
                        throw new PlatformException(CodeException.UI_NOT_NULL, "TypeRecord with id '" + typeRecordID + "' not found");
                    }

                    setTitle();
                }

            } catch (DatabaseException e) {
                throw new PlatformException(CodeException.UI_NOT_NULL, "TypeRecord with id '" + typeRecordID + "' not found");

            } catch (PlatformException e) {
                mLogger.error( "error while getting typerecord", e);
            }
        }
    }

    /**
     * Shows the name of the type record's CONTROL type control as the title, only when there is
     * exactly one; database errors are logged and the title is left as it was.
     */
    private void setTitle() {
        TextView control_title;

        try {
            control_title = (TextView) mRootView.findViewById(R.id.control_title);
            List<TypeControl> typeControlList;

            typeControlList = TypeControlDAO.getInstance().findByTypeRecord(mTypeRecord, EnumPhaseTypeControl.CONTROL);

            if (typeControlList != null && !typeControlList.isEmpty() && typeControlList.size() <= 1 && typeControlList.get(0) != null) {
                control_title.setText(typeControlList.get(0).getName());

            }
        } catch (DatabaseException e) {
            mLogger.error(getActivity(), "error during load title", e);
        }
    }

    @Override
    public void onLayoutClicked(int position) {
        ProductTrackingsAdapter adapter;

        // Cleared here and set again in onReturnValue, so further taps are ignored while the
        // dialog is shown.
        if(canOpenDialog || multiDialogFragment == null || !multiDialogFragment.isAdded()) {
            canOpenDialog = false;

            adapter = (ProductTrackingsAdapter) mAdapter;

            try {
                showDialogFragment(adapter.getItem(position));
            } catch (DatabaseException e) {
                // A lookup failure shows a toast and leaves the gate cleared; the next tap still
                // passes because the previous dialog, if any, is not added.
                Toast.makeText(getActivity(), R.string.error_unmanaged_format_type_control, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void loadElements() throws IllegalStateException {
        // Starts a page load only past the first page and while rows remain. With mOffset 20 and a
        // total of 45 a load starts; with a total of 20 nothing happens. The task receives the
        // current offset, search text and adapter, and its handler later stops the refresh
        // indicator cycle through refreshElements.
        if (mOffset > 0 && mCountTotalProductTrackings > mOffset) {
            mSwipyRefreshLayout.setRefreshing(true);
            mLoadElements = false;

            ProductTrackingScrollAsyncTask asyncTask = new ProductTrackingScrollAsyncTask(mOffset, mSearch_field.getText().toString(), mAdapter);
            asyncTask.setHandler(new MultiProductTrackingFragmentHandler(this));

            asyncTask.execute();
        }
    }

    /**
     * Resets paging to the first page and empties the adapter before loading. loadElements cannot
     * do this because it requires mOffset greater than 0.
     */
    private void refreshData() {
        mLoadElements = false;
        noMoreScroll = false;
        mOffset = 0L;
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();

        ProductTrackingScrollAsyncTask asyncTask = new ProductTrackingScrollAsyncTask(mOffset, mSearch_field.getText().toString(), mAdapter);
        asyncTask.setHandler(new MultiProductTrackingFragmentHandler(this));
        asyncTask.execute();
    }

    /**
     * With more than one CONTROL type control, typeControl stays null, so the user sees the
     * only-one toast and then the unmanaged-format toast. A dialog opens only for a single control
     * of format CLOSE_PRODUCT_TRACKING, with the tracking serialized under "FragmentElement".
     */
    private void showDialogFragment(ProductTracking productTracking) throws DatabaseException {
        List<TypeControl> typeControls;
        TypeControl typeControl;
        Bundle bundle;

        typeControl = null;

        // Check and get TypeControl

        typeControls = TypeControlDAO.getInstance().findByTypeRecord(mTypeRecord, EnumPhaseTypeControl.CONTROL);

        if (typeControls != null && !typeControls.isEmpty()) {

            if (typeControls.size() <= 1) {
                typeControl = typeControls.get(0);
            } else {
                Toast.makeText(getActivity(), R.string.error_only_one_type_control, Toast.LENGTH_LONG).show();
            }
        }

        if (typeControl != null && typeControl.getFormat() == EnumFormat.CLOSE_PRODUCT_TRACKING) {

            multiDialogFragment = new ProductTrackingDialogFragment();
            bundle = new Bundle();
            bundle.putSerializable("FragmentElement", productTracking);

            multiDialogFragment.setArguments(bundle);

            // On versions newer than KITKAT the dialog is attached to the child fragment manager;
            // otherwise it goes to the fragment's own manager.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
                multiDialogFragment.show(getChildFragmentManager(), "ProductTrackingDialog");
            } else {
                multiDialogFragment.show(getFragmentManager(), "ProductTrackingDialog");
            }

        } else {
            Toast.makeText(getActivity(), R.string.error_unmanaged_format_type_control, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows again the last dialog instance created by showDialogFragment, with the same arguments;
     * it does nothing if no dialog has been created yet.
     */
    public void  showDialogBackFromGallery(){
        if (multiDialogFragment!=null) {
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
                multiDialogFragment.show(getChildFragmentManager(), "ProductTrackingDialog");
            } else {
                multiDialogFragment.show(getFragmentManager(), "ProductTrackingDialog");
            }
        }
    }

    @Override
    public void onReturnValue(ProductTracking result) {
        ProductTrackingsAdapter adapter;

        adapter = (ProductTrackingsAdapter) mAdapter;

        adapter.notifyDataSetChanged();

        // Removing before the state check keeps one entry per tracking. A tracking returned as not
        // ON_GOING is added, and if it later returns as ON_GOING it is dropped. Both steps rely on
        // ProductTracking equality.
        if (mProductTrackingsToClose.contains(result)) {
            mProductTrackingsToClose.remove(result);
        }

        if (result.getState() != EnumProductTrackingState.ON_GOING) {
            mProductTrackingsToClose.add(result);
        }

        // Sends the whole accumulated list each time, not just the latest result.
        mListener.onReturnList(mProductTrackingsToClose);

        canOpenDialog = true;
    }

    @Override
    public void onResume() {

        // Uses the current meals' client code as the search filter, falling back to its label.
        // Setting the text fires the text watcher, so a filtered refresh follows 200 ms later. The
        // search bar is shown without opening the keyboard.
        if (SessionApplication.getInstance().getCurrentMeals()!=null){
            showFilterText(false);

            String filterText = null;

             if(SessionApplication.getInstance().getCurrentMeals().getCodeClient()!=null){
                 filterText = SessionApplication.getInstance().getCurrentMeals().getCodeClient();
             }

            if(filterText == null && SessionApplication.getInstance().getCurrentMeals().getLabel()!=null){
                 filterText = SessionApplication.getInstance().getCurrentMeals().getLabel();
            }

            if(filterText!=null){
                mSearch_field.setText(filterText);

            }
        }

        super.onResume();
    }

    /**
     * Static, and holds the fragment only weakly, so a message delivered after the fragment is
     * released does nothing instead of keeping the fragment alive.
     */
    public static class MultiProductTrackingFragmentHandler extends Handler {
        private final WeakReference<ProductTrackingFragment> mFragment;

        public MultiProductTrackingFragmentHandler(ProductTrackingFragment fragment){
            mFragment = new WeakReference<ProductTrackingFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            Long tmpOffset;
            int result;
            ProductTrackingFragment multiProductTrackingFragment;

            super.handleMessage(msg);

            if(mFragment != null) {
                multiProductTrackingFragment = mFragment.get();

                // msg.obj carries the next offset, which may be null, and arg1 the number of rows
                // just loaded.
                tmpOffset = (Long) msg.obj;
                result = msg.arg1;

                // The fragment may already have been released
                if (multiProductTrackingFragment == null) {
                    return;
                }

                // Scrolling is marked exhausted whenever the last load returned fewer than
                // Constants.LOAD_LIMIT rows.
                multiProductTrackingFragment.noMoreScroll = (result<Constants.LOAD_LIMIT);

                // The offset is kept when the task reports none.
                if (tmpOffset != null) {
                    multiProductTrackingFragment.setOffset(tmpOffset);
                }

                multiProductTrackingFragment.refreshElements(true);
            }
        }
    }
}
