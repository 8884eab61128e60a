package com.seltaren.eezyandroidlib.fragment.utils;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltaren.eezyandroidlib.EezySessionApplication;
import com.seltaren.eezyandroidlib.R;
import com.seltaren.eezyandroidlib.adapter.EezyArrayAdapter;
import com.seltaren.eezyandroidlib.bean.IEezyBean;
import com.seltaren.eezyandroidlib.exception.PlatformException;
import com.seltaren.eezyandroidlib.exception.SessionException;
import com.seltaren.eezyandroidlib.fragment.IFragment;
import com.seltaren.eezyandroidlib.log.Logger;

/**
 * List variant of the base fragment. T is the bean type of the list items. It adds the footer bar
 * and reloads the adapter once the activity is created.
 */
public abstract class EezyListFragment<T extends IEezyBean> extends ListFragment implements IFragment {

    //------------------------------ Attributes ------------------------------

    /**
     * Logger
     */
    protected static final Logger mLogger = Logger.getLogger(EezyListFragment.class);

    /**
     * RootView of the fragment (usefull for findViewById method for example)
     */
    protected View mRootView;

    /**
     * Session
     */
    protected EezySessionApplication mSession;

    /**
     * Listener
     */
    protected OnItemSelectedListener mListener;

    //------------------------------ Overrided methods ------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutResourceId(), container, false);

        try {
            initSessionApplication();

            initOnCreateView();

        } catch (SessionException e) {
            mLogger.debug(e.getMessage(), e);
        } catch (PlatformException e) {
            mLogger.error(getActivity(), getString(R.string.error_global), e);
            getActivity().finish();
        } catch (Exception e) {
            // Unlike the other wrapper, this PlatformException carries neither the cause nor its
            // stack trace.
            mLogger.error(getActivity(), getString(R.string.error_global), new PlatformException(1, "standard exception"));
            redirectionActivity();
        }

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            initOnActivityCreated();

            // Steps run in this order: title, footer bar, then adapter. If one step throws, the
            // later steps are skipped.
            mListener.onLoadingFragment(getTitleFragment());
            if(showFooterBar()) {
                initFooterBar(getView());
            }
            reloadAdapter();
        } catch (SessionException e) {
            mLogger.debug(e.getMessage(), e);
        } catch (PlatformException e) {
            mLogger.error(getActivity(), getString(R.string.error_global), e);
            getActivity().finish();
        } catch (Exception e) {
            // The original stack trace is copied onto the wrapper so the log shows where the
            // failure happened, even though the cause is not chained.
            PlatformException ex = new PlatformException(1, "standard exception");
            ex.setStackTrace(e.getStackTrace());
            mLogger.error(getActivity(), getString(R.string.error_global), ex);
            redirectionActivity();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnItemSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + OnItemSelectedListener.class);
        }
    }

    //------------------------------ Protected methods ------------------------------

    /**
     * Get layout resource id
     *
     * @return layout resource id
     */
    protected abstract int getLayoutResourceId();

    /**
     * Create session if not exist and link session application with fragment attributes
     */
    protected abstract void initSessionApplication();

    /**
     * Init onCreateView
     *
     * @throws PlatformException error platform
     */
    protected abstract void initOnCreateView() throws PlatformException;

    /**
     * Init onActivityCreated
     *
     * @throws PlatformException error platform
     */
    protected abstract void initOnActivityCreated() throws PlatformException;

    /**
     * Redirection to another activity if error
     */
    protected abstract void redirectionActivity();


    /**
     * Return true if you need to show footerBarView of the fragment
     *
     * @return boolean
     */
    protected abstract boolean showFooterBar();

    /**
     * Create ListAdapter of the fragment
     *
     * @return LisAdapter
     */
    protected abstract EezyArrayAdapter createListAdapter() throws PlatformException;

    /**
     * Return title of the fragment
     *
     * @return String
     */
    protected abstract String getTitleFragment();

    /**
     * Return the item of the list to select
     *
     * @return selected item
     */
    protected abstract T getSelectedItem() throws PlatformException;

    /**
     * Define an result when item is selected
     *
     * @param item
     */
    protected abstract void setResult(T item);

    /**
     * Init the footer bar
     *
     * @param root root view of the fragment
     */
    protected abstract void initFooterBar(View root) throws PlatformException;


    /**
     * Called when the list is empty
     */
    protected abstract void showIfEmptyList();

    /**
     * Create a new ArrayAdapter and define the selected item
     */
    protected void reloadAdapter() throws PlatformException {

        EezyArrayAdapter adapter = createListAdapter();
        // A null adapter is handled like an empty one: the list is hidden and showIfEmptyList is
        // called.
        if (adapter != null && !adapter.isEmpty()) {
            getListView().setVisibility(View.VISIBLE);
            // The adapter must be set before the selected item is looked up and checked in the
            // ListView.
            setListAdapter(adapter);

            T selectedItem = getSelectedItem();
            // The selection is shown in both the adapter highlight and the ListView checked state,
            // then reported through setResult. Nothing is reported when getSelectedItem returns
            // null.
            if (selectedItem != null) {
                // Select the item in the list
                int posSelected = adapter.getPosition(selectedItem);
                adapter.setSelectedPosition(posSelected);
                getListView().setItemChecked(posSelected, true);
                setResult(selectedItem);
            }
        } else {
            getListView().setVisibility(View.GONE);
            showIfEmptyList();
        }

    }


}
