package com.seltaren.eezytrace.app.fragment.utils;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.SessionException;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceAdapter;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.IEezyEntity;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

/**
 * Customizes {@link ListFragment} to perform custom loading and to display label for no record.
 * {@link #loadElements()} is called once in {@link #onActivityCreated(Bundle)} and again
 * when the list is scrolled near its end.
 *
 * @param <T> the model type to handle in items list
 */
public abstract class EezytraceAlertListFragment<T extends IEezyEntity> extends ListFragment {

    /**
     * Used to log to logcat.
     */
    protected static final Logger mLogger = Logger.getLogger(EezytraceAlertListFragment.class);
    /**
     * Held per fragment instance. Once set, scrolling to
     * the end turns the spinner off and disables pull-to-refresh instead of loading. It is cleared
     * only in onDestroy.
     */
    protected boolean noMoreScroll = false;
    protected Long mOffset;
    protected EezyTraceAdapter mAdapter;
    protected View mRootView;
    protected TextView mNoAlertText;
    protected SwipyRefreshLayout mSwipyRefreshLayout;
    protected SessionApplication mSession;
    private T mSelectedItem = null;
    /**
     * When false, the scroll listener ignores every scroll event, so no further pages are
     * requested.
     */
    protected boolean mLoadElements = true;

    protected AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (!mLoadElements) {
                return;
            }

            int itemsLastIndex = getListView().getCount();
            // Loads when the list comes to rest with the last visible row within 10 of the count.
            // For example, with 50 rows, reaching position 40 triggers a load but position 39 does
            // not.
            if (scrollState == SCROLL_STATE_IDLE && getListView().getLastVisiblePosition() >= itemsLastIndex - 10) {
                if (!noMoreScroll) {
                    try {
                        // An IllegalStateException here is only logged at debug level, and the
                        // spinner is not switched on.
                        loadElements();


                        // The selection is re-applied after each load. It is cleared only once the
                        // item is found in the adapter, so later loads keep retrying.
                        if (mSelectedItem != null) {
                            int posSelected = mAdapter.getPosition(mSelectedItem);

                            if (posSelected != AbsListView.INVALID_POSITION) {
                                mAdapter.setSelectedPosition(posSelected);
                                mSelectedItem = null;
                            }
                        }

                        // The spinner stays on until setLoadElements or the refresh listener's
                        // delayed reset turns it off.
                        mSwipyRefreshLayout.setRefreshing(true);
                    } catch (IllegalStateException e) {
                        mLogger.debug(getActivity().getApplicationContext(), "error while loading elements on scroll");
                    }
                } else {
                    mSwipyRefreshLayout.setRefreshing(false);
                    mSwipyRefreshLayout.setEnabled(false);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mRootView = inflater.inflate(getLayoutResourceId(), container, false);
        mNoAlertText = (TextView) mRootView.findViewById(R.id.noAlertText);
        try {
            mSession = SessionApplication.getInstance();
            initOnCreateView();

        } catch (SessionException e) {
            mLogger.debug(e.getMessage(), e);

        } catch (PlatformException e) {
            mLogger.error(getActivity(), getString(R.string.error_global), e);
            getActivity().finish();

        } catch (Exception e) {
            mLogger.error(getActivity(), getString(R.string.error_global), new PlatformException(CodeException.STANDARD_EXCEPTION, getString(R.string.error_global), e));
            startActivity(IntentHelper.getUsersIntent(getActivity(), false));
            getActivity().finish();
        }

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Paging restarts from offset 0 each time the activity is created.
            mOffset = 0L;

            // A null id means the layout has no refresh view, and mSwipyRefreshLayout stays unset.
            if (getAnimationRefreshListId() != null) {
                mSwipyRefreshLayout = (SwipyRefreshLayout) mRootView.findViewById(getAnimationRefreshListId());
                mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh(SwipyRefreshLayoutDirection direction) {
                        // Pull-to-refresh reloads nothing. It only hides the spinner after 2000
                        // ms. The null check covers a fragment detached during that delay.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSwipyRefreshLayout.setRefreshing(false);
                                        }
                                    });
                                }
                            }
                        }, 2000);
                    }
                });
            }


            // Subclass setup runs before createListAdapter, so the adapter can use what it
            // prepares.
            initOnActivityCreated();

            getListView().setEmptyView(mRootView.findViewById(R.id.noAlertText));

            mAdapter = createListAdapter();
            setListAdapter(mAdapter);
            // The first load runs only after the adapter is attached, so loaded items have a
            // target.
            loadElements();

        } catch (SessionException e) {
            mLogger.debug(e.getMessage(), e);

        } catch (PlatformException e) {
            mLogger.error(getActivity(), getString(R.string.error_global), e);
            getActivity().finish();

        } catch (Exception e) {
            mLogger.error(getActivity(), getString(R.string.error_global), new PlatformException(CodeException.STANDARD_EXCEPTION, getString(R.string.error_global), e));
            startActivity(IntentHelper.getUsersIntent(getActivity(), false));
            getActivity().finish();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Selects the first item after the header views
        getListView().setSelectionAfterHeaderView();

    }

    /**
     * Resets the end-of-list flag.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // This lets this fragment instance page again if it is reused.
        noMoreScroll = false;
    }

    /**
     * Sets the offset loading value.
     *
     * @param offset the offset value
     */
    public void setOffset(final Long offset) {
        mOffset = offset;
    }

    /**
     * Expects mAdapter and mSwipyRefreshLayout to be set, so it must not be called before
     * onActivityCreated has run.
     */
    public void setLoadElements (boolean loadElements){
        this.mLoadElements = loadElements;
        this.mAdapter.notifyDataSetChanged();
        this.mSwipyRefreshLayout.setRefreshing(false);
        this.changeVisibilityNoItem();
    }

    /**
     * Doesn't display label if there are items to display. Displays label if list is empty
     */
    private void changeVisibilityNoItem() {
        // A null adapter hides the label, the same as a non-empty list.
        if (mAdapter != null && mAdapter.getCount() == 0) {
            mNoAlertText.setVisibility(View.VISIBLE);
            mNoAlertText.setText(R.string.no_record_text);
        } else {
            mNoAlertText.setVisibility(View.GONE);
        }
    }

    /**
     * Loads elements.
     *
     * @throws IllegalStateException the illegal state exception
     */
    protected abstract void loadElements() throws IllegalStateException;

    /**
     * Gets the layout id using by this fragment.
     *
     * @return The fragment layout
     */
    protected abstract int getLayoutResourceId();

    /**
     * Init on create view.
     *
     * @throws PlatformException the platform exception
     */
    protected abstract void initOnCreateView() throws PlatformException;

    /**
     * Init on activity created.
     *
     * @throws PlatformException the platform exception
     */
    protected abstract void initOnActivityCreated() throws PlatformException;

    /**
     * Returns  the adapter to use to display items into a list view.
     *
     * @return the list adapter
     * @throws PlatformException the platform exception
     */
    protected abstract EezyTraceAdapter createListAdapter() throws PlatformException;

    /**
     * Gets the animation refresh list id if exists.
     *
     * @return the animation refresh list id (null if not)
     */
    protected abstract Integer getAnimationRefreshListId();

}
