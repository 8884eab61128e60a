/*
 * Shows a scrollable, paged list of the filters that belong to the filter list of the current type
 * record's main element-list control, and records the tapped filter as the session filter.
 * onCreateView resolves that filter list. onActivityCreated counts the matching filters, loads the
 * first page at offset 0 and installs the adapter, then loadElements hands later pages to a
 * background task. The task reports back through a weakly held handler that moves mOffset forward
 * and re-enables loading, while mLoadElements stops a second page request from starting while one
 * is running. The selected filter is shared through SessionApplication: onResume reads it and
 * setResult writes it.
 */
package com.seltaren.eezytrace.app.fragment.control.preRecord;

import android.app.ListFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.SessionException;
import com.seltaren.eezytrace.app.adapter.FiltersAdapter;
import com.seltaren.eezytrace.app.asynctask.LoadFiltersOnScrollAsyncTask;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceListFragment;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.app.helper.TypeControlHelper;
import com.seltaren.eezytrace.app.widget.FooterBar;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.QueryCondition;
import com.seltaren.eezytrace.database.dao.filter.FilterDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedEntity;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.models.filter.FilterList;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class EezytraceFilterListMultiFragment extends ListFragment {


    protected static final Logger mLogger = Logger.getLogger(EezyTraceListFragment.class);


    protected View mRootView;

    /**
     * Currently selected filter; it is also passed as a condition to the count and page queries,
     * and setResult mirrors it into the session.
     */
    protected Filter mFilter;

    protected RecordViewBean mRecordViewBean;

    protected ControlViewBean mControlViewBean;
    protected TypeRecord mTypeRecord;


    protected FiltersAdapter mAdapter;

    /**
     * Le nombre total d'éléments à afficher
     */
    protected long mCountTotalElements = 0;

    /**
     * L'offset, pour le chargement des éléments par div
     */
    protected Long mOffset;
    /**
     * Set true when the list is built and false in onDestroy; loadElements starts nothing while it
     * is false, so no page load begins after the fragment is destroyed.
     */
    private boolean noMoreScroll = true;
    /**
     * pour ne pas déclencher le loader infini lors d'un chargement de div
     */
    protected boolean mLoadElements = true;

    /**
     * First page of filters returned by the DAO; the adapter is built on this list.
     */
    protected List<Filter> mFilters;

    // Animation on refresh

    protected Integer getAnimationRefreshListId() {
        return R.id.swipyrefreshlayout;
    }

    protected SwipyRefreshLayout mSwipyRefreshLayout;

    /**
     * Filter list of the main element-list control; it stays null when no such control exists and
     * is then passed as null to the DAO queries.
     */
    private FilterList mFilterList;


    protected FooterBar mFooterBar;

    private TypeControl mTypeControlWithElementList;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_list_filter, container, false);


        mRootView.findViewById(R.id.footerBar).setVisibility(View.GONE);

        mTypeRecord = SessionApplication.getInstance().getTypeRecord();


        // If resolving the control fails, the error is logged and the hosting activity is
        // finished; an unexpected exception also opens the users screen before finishing.
        try {
            mTypeControlWithElementList = TypeControlHelper.getTypeControlElementListMain(SessionApplication.getInstance().getTypeRecord());
            if (mTypeControlWithElementList != null) {
                mFilterList = mTypeControlWithElementList.getFilterList();
            }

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

    /**
     * Counts the filters of mFilterList that match mFilter; loadElements compares this total with
     * mOffset to decide whether more pages remain.
     */
    protected Long getCountTotalElements() throws PlatformException {
        return FilterDAO.getInstance().countByFilterList(mFilterList, mFilter);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        QueryCondition conditions;


        try {

            // Paging restarts from the beginning each time the activity is created.
            mOffset = 0L;

            noMoreScroll = true;

            if (getAnimationRefreshListId() != null) {
                mSwipyRefreshLayout = (SwipyRefreshLayout) mRootView.findViewById(getAnimationRefreshListId());
                if (mSwipyRefreshLayout != null) {
                    // The pull gesture triggers no reload: the spinner is hidden after two
                    // seconds, on the UI thread, and only if the fragment is still attached to an
                    // activity.
                    mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh(SwipyRefreshLayoutDirection direction) {

// Fake refresh
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null)
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mSwipyRefreshLayout.setRefreshing(false);
                                            }
                                        });
                                }
                            }, 2000);

                        }
                    });

                }
            }


            // The total must be known before the first page is shown so that loadElements can tell
            // whether a further page exists.
            mCountTotalElements = getCountTotalElements();

            conditions = new QueryCondition();
            conditions.setOffset(mOffset);
            conditions.setLimit(Constants.LIMIT);

            // On remplit les éléments affichés par le 1er div d'éléments

            mFilters = FilterDAO.getInstance().findAllOffsetLimit(mFilter, mFilterList, conditions);

            mAdapter = createListAdapter();
            if (mAdapter != null) {
                setListAdapter(mAdapter);

                // The next page starts after the rows just loaded: if 30 of 75 filters came back,
                // the offset becomes 30, and loadElements then sees 75 > 30 and starts the
                // background load.
                mOffset = (long) mFilters.size();

                loadElements();
            }

            // The listeners are attached even when the adapter is null, which happens when the
            // first query returned no list.
            getListView().setOnScrollListener(mScrollListener);

            getListView().setOnItemClickListener(mFilterClickedHandler);


        } catch (SessionException e) {
            // A session exception is only logged at debug level, and the screen is left as it was
            // built up to that point.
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

    /**
     * Returns null when the first page query produced no list. The adapter receives the current
     * type record, plus a one-element profile list when a profile is logged in, or null otherwise.
     */
    protected FiltersAdapter createListAdapter() throws PlatformException {
        FiltersAdapter adapter = null;
        if (this.mFilters != null) {

            List<Profile> profiles = null;
            if (SessionApplication.getInstance().getProfile() != null) {
                profiles = Collections.singletonList(SessionApplication.getInstance().getProfile());
            }


            adapter = new FiltersAdapter(getActivity(), R.layout.listitem_filter, mFilters, mTypeRecord, profiles);
        }

        return adapter;
    }


    /**
     * On sélectionne l'élément courant dans la liste déroulante
     */
    @Override
    public void onResume() {
        super.onResume();
        // Adopts a filter chosen elsewhere in the session and highlights it; if the session holds
        // none, the current selection is kept.
        if (SessionApplication.getInstance().getFilter() != null) {
            mFilter = SessionApplication.getInstance().getFilter();
            setSelectedItem();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops loadElements from starting further page loads once the fragment is gone.
        noMoreScroll = false;
    }

    /**
     * On créé le listener qui va charger les éléments de la 2ème div lorsque l'on scroll vers le bas.<br/>
     * On affiche un indicateur de chargement si nécessaire
     */
    protected AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Skipped while a page load is in progress (mLoadElements false), so the same offset
            // is not requested twice.
            if (mLoadElements) {
                int count = getListView().getCount();
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Loads more once scrolling stops within ten rows of the end: with 50 rows, a
                    // last visible position of 40 or more triggers a load.
                    if (getListView().getLastVisiblePosition() >= count - 10) {
                        try {
                            loadElements();
                        } catch (IllegalStateException ise) {
                            mLogger.debug(getActivity().getApplicationContext(), "error while loading elements on scroll");
                        }
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * On créé le listener qui sélectionne le filtre cliqué dans la liste
     */
    protected AdapterView.OnItemClickListener mFilterClickedHandler = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, View v, final int position, long id) {
            Filter filter;
            filter = mAdapter.getItem(position);

            mAdapter.setSelectedPosition(position);

            getListView().setItemChecked(position, true);

            // Choosing a filter clears the session's current element records and element list
            // before the new filter is stored.
            SessionApplication.getInstance().setCurrentElementsRecords(null);
            SessionApplication.getInstance().setCurrentElementList(null);

            setResult(filter);

        }

    };


    protected Boolean isMandatory() {
        return true;
    }

    /**
     * Indique la valeur rentrée dans le contrôle
     *
     * @param element le filtre sélectionné
     */
    protected void setResult(AbstractAuditedEntity element) {
        // The element must be a Filter; any other entity type fails this cast.
        mFilter = (Filter) element;

        SessionApplication.getInstance().setFilter(mFilter);
    }


    protected void loadElements() throws IllegalStateException {
        // A page is requested only while the fragment is alive, the offset is not negative and
        // fewer rows than the total are loaded. Otherwise the refresh indicator is stopped and
        // pull-to-refresh is disabled, which marks the end of the list.
        if (noMoreScroll && mOffset >= 0 && mCountTotalElements > mOffset) {
            // Cleared here and set back only when the handler receives the task's result, which
            // blocks duplicate loads triggered by scrolling.
            mLoadElements = false;
            startAsyncTaskToLoadElements();

            if (mSwipyRefreshLayout != null) {
                mSwipyRefreshLayout.setRefreshing(true);
                mSwipyRefreshLayout.setEnabled(true);
            }
        } else {
            if (mSwipyRefreshLayout != null) {
                mSwipyRefreshLayout.setRefreshing(false);
                mSwipyRefreshLayout.setEnabled(false);
            }
        }

    }


    protected void startAsyncTaskToLoadElements() throws IllegalStateException {
        // Requires an offset above zero, so nothing is fetched in the background when the first
        // page was empty.
        if (mOffset > 0 && mCountTotalElements > mOffset) {
            mLoadElements = false;
            LoadFiltersOnScrollAsyncTask loadOnScrollAsyncTask = new LoadFiltersOnScrollAsyncTask(mOffset, mFilter, mFilterList, mAdapter);
            // The handler is bound to the looper of the thread that creates it, here the UI
            // thread, and holds the fragment weakly so that a pending task does not keep it alive.
            loadOnScrollAsyncTask.setHandler(new FilterListFragmentHandler(this));
            loadOnScrollAsyncTask.execute();
        }
    }

    private static class FilterListFragmentHandler extends Handler {
        private final WeakReference<EezytraceFilterListMultiFragment> mFragment;

        public FilterListFragmentHandler(EezytraceFilterListMultiFragment fragment) {
            mFragment = new WeakReference<EezytraceFilterListMultiFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EezytraceFilterListMultiFragment filterListFragment = mFragment.get();
            // If the fragment has already been garbage-collected, the result is dropped.
            if (filterListFragment == null) {
                return;
            }

            // The message object is the new offset; the task has already added the loaded filters
            // to the adapter.
            Long tmpOffset = (Long) msg.obj;
            // A null offset leaves mOffset unchanged, but loading is still re-enabled below.
            if (tmpOffset != null) filterListFragment.setOffset(tmpOffset);

            filterListFragment.setLoadElements(true);
            filterListFragment.addLoadedElements();
        }
    }


    public void setOffset(Long offset) {
        this.mOffset = offset;
    }

    /**
     * Besides setting the flag, this always stops the refresh spinner that loadElements started.
     */
    public void setLoadElements(boolean mLoadElements) {
        this.mLoadElements = mLoadElements;

        if (mSwipyRefreshLayout != null) {
            mSwipyRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Only refreshes the view, because the task has already added the rows to the adapter; the
     * selection is reapplied since the selected filter may be in the new page.
     */
    public void addLoadedElements() {
        mAdapter.notifyDataSetChanged();
        setSelectedItem();
    }

    /**
     * On sélectionne l'élément précédemment choisi
     */
    protected void setSelectedItem() {
        // The row is marked only if the filter is already loaded (position -1 means it is not),
        // but setResult always stores the filter in the session.
        if (mFilter != null) {
            int posSelected = mAdapter.getPosition(mFilter);
            if (posSelected != -1) {
                mAdapter.setSelectedPosition(posSelected);
            }
            setResult(mFilter);
        }
    }

}
