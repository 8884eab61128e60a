/*
 * Base class for paged list fragments. A subclass supplies the layout, an optional swipe-refresh
 * view id, the adapter and the page loader, and this class wires them into a RecyclerView with a
 * vertical LinearLayoutManager. Setup runs in two stages: initOnCreateView after inflating, and
 * initOnActivityCreated before the adapter is created. Both stages handle session, platform and
 * other exceptions the same way. Paging comes from the scroll listener, which calls loadElements
 * when the last item comes into view, gated by mLoadElements (set through refreshElements) and by
 * noMoreScroll. mOffset holds the paging offset and starts one page in once setup succeeds.
 */
package com.seltaren.eezytrace.app.fragment.multi;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionException;
import com.seltaren.eezytrace.app.adapter.multi.MultiAdapter;
import com.seltaren.eezytrace.app.fragment.utils.IMultiFragmentListener;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.app.widget.FooterBar;
import com.seltaren.eezytrace.app.widget.VerticalSpaceItemDecoration;
import com.seltaren.eezytrace.common.Constants;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

public abstract class EezyTraceMultiListFragment extends Fragment {

    protected static final Logger mLogger = Logger.getLogger(EezyTraceMultiListFragment.class);

    /**
     * Set once this fragment's list has reached its last page, so scroll paging stops in it alone;
     * onDestroy resets it.
     */
    protected boolean noMoreScroll = false;
    protected SwipyRefreshLayout mSwipyRefreshLayout;
    protected RecyclerView mRecyclerView;
    protected FooterBar mFooterBar;
    protected MultiAdapter mAdapter;
    protected View mRootView;
    /**
     * The scroll listener calls loadElements only while this is true; refreshElements overwrites
     * it with its argument.
     */
    protected boolean mLoadElements = true;
    protected IMultiFragmentListener mListener;
    /**
     * Paging offset: onActivityCreated resets it to 0 and then advances it by Constants.LIMIT, and
     * setOffset replaces it.
     */
    protected Long mOffset;
    private LinearLayoutManager mLayoutManager;
    /**
     * Scratch values that the scroll listener rewrites on each downward scroll event.
     */
    private int totalItemCount;
    private int pastVisiblesItems;
    private int visibleItemCount;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // mRootView is assigned before initOnCreateView runs, so the hook can look up its views in
        // it.
        mRootView = inflater.inflate(getLayoutResourceId(), container, false);
        try {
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

        // The root view is returned even when setup threw.
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // If any later step throws, the advance at the end is skipped and the offset stays 0.
            mOffset = 0L;

            // When the id is null, mSwipyRefreshLayout stays null, so refreshElements and the
            // end-of-list branch check it before use.
            if (getAnimationRefreshListId() != null)
                mSwipyRefreshLayout = (SwipyRefreshLayout) mRootView.findViewById(getAnimationRefreshListId());

            mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);

            mLayoutManager = new LinearLayoutManager(getActivity());

            mRecyclerView.setLayoutManager(mLayoutManager);

            mRecyclerView.addOnScrollListener(mScrollListener);

            mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(3));

            // initOnActivityCreated runs after the recycler view and layout manager exist but
            // before createListAdapter, so the adapter can be built from whatever the hook
            // prepared.
            initOnActivityCreated();

            mAdapter = createListAdapter();

            mRecyclerView.setAdapter(mAdapter);

            // Moves the offset past the first page, so if LIMIT were 20, the next load would start
            // at 20.
            mOffset = mOffset + Constants.LIMIT;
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
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mListener is set only when a fragment tagged multi_record_main_fragment exists in the
        // activity's fragment manager, and that fragment is cast to IMultiFragmentListener;
        // otherwise mListener keeps its previous value, null on a fresh instance.
        if (activity.getFragmentManager().findFragmentByTag("multi_record_main_fragment") != null)
            mListener = (IMultiFragmentListener) activity.getFragmentManager().findFragmentByTag("multi_record_main_fragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        noMoreScroll = false;
    }

    protected abstract MultiAdapter createListAdapter() throws
            PlatformException;

    protected abstract void initOnCreateView() throws PlatformException;

    protected abstract void initOnActivityCreated() throws PlatformException;

    /**
     * Called from the scroll listener; an IllegalStateException it throws is logged at debug level
     * and scrolling goes on.
     */
    protected abstract void loadElements() throws IllegalStateException;

    protected abstract int getLayoutResourceId();

    /**
     * Returning null means the layout has no swipe-refresh view.
     */
    protected abstract Integer getAnimationRefreshListId();

    public void setOffset(Long offset) {
        mOffset = offset;
    }

    /**
     * Stops the refresh spinner and sets mLoadElements to isFinish, so passing false blocks scroll
     * loading until a later call passes true.
     */
    public void refreshElements(boolean isFinish) {
        mLoadElements = isFinish;
        if (mSwipyRefreshLayout != null)
            mSwipyRefreshLayout.setRefreshing(false);
    }

    // Loads the next elements once the list is scrolled down to its last item
    protected RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only downward scrolls (positive dy) are checked, so scrolling up never triggers a
            // load.
            if (dy > 0) {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                if (mLoadElements) {
                    // True once the last item is on screen: with 5 attached children, first
                    // visible position 15 and 20 items, 5 + 15 >= 20 loads; at first visible
                    // position 14 the sum is 19 and nothing happens.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        if (!noMoreScroll) {
                            try {
                                loadElements();
                            } catch (IllegalStateException e) {
                                mLogger.debug(getActivity().getApplicationContext(), "error while loading elements on scroll");
                            }
                        } else {
                            // Once the list has no more pages, the swipe-refresh gesture is
                            // stopped and disabled as well.
                            if (mSwipyRefreshLayout != null) {
                                mSwipyRefreshLayout.setRefreshing(false);
                                mSwipyRefreshLayout.setEnabled(false);
                            }
                        }
                    }
                }
            }
        }
    };
}
