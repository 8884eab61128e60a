/*
 * Base list screen that loads its rows page by page into a ListFragment. Subclasses supply the
 * layout, the total count, the adapter and the loading task, and this class decides when the next
 * page is requested. Setup runs in onActivityCreated in a fixed order: reset the paging state,
 * fetch the session record, let the subclass resolve its controls, reload their types from the
 * DAOs, wire the pull-to-refresh layout, count, build the footer, notify the listener, then attach
 * the adapter and load the first page. Later pages come from the scroll listener or reinitAdapter,
 * both going through loadElements. loadElements clears mLoadElements, so idle scrolls start
 * nothing more until setLoadElements(true) re-arms them.
 */
package com.seltaren.eezytrace.app.fragment.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.ListFragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionException;
import com.seltaren.eezytrace.app.adapter.utils.EezyTraceAdapter;
import com.seltaren.eezytrace.app.helper.EezyTraceFooterHelper;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.app.widget.FooterBar;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.record.ControlDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.HashMap;
import java.util.Map;

/**
 * A is the adapter type returned by createListAdapter and kept in mAdapter; reinitAdapter empties
 * it before reloading from offset zero.
 */
public abstract class EezyTraceListFragment<A extends EezyTraceAdapter> extends ListFragment implements
    IEezyTraceFragment {

    protected static final Logger mLogger = Logger.getLogger(EezyTraceListFragment.class);

    protected A                   mAdapter;
    /**
     * Total number of elements reported by getCountTotalElements; loadElements keeps requesting
     * pages while mOffset stays below it.
     */
    protected long                mCountTotalElements           = 0;
    /**
     * Must be true for loadElements to start a task; set back to true on each (re)initialisation
     * and set to false in onDestroy.
     */
    private boolean               noMoreScroll                  = true;
    /**
     * Arms the scroll listener; loadElements clears it when it starts a task and setLoadElements
     * puts it back, so idle scrolls during a load request nothing.
     */
    protected boolean             mLoadElements                 = true;
    /**
     * Set in onAttach from the fragment tagged record_main_fragment and left unset when no such
     * fragment is found; the footer click listeners below call it directly.
     */
    protected IFragmentListener   mListener;
    protected View                mRootView;
    protected FooterBar           mFooterBar;
    protected SwipyRefreshLayout  mSwipyRefreshLayout;
    // current offset of the loaded elements
    protected Long                mOffset;
    /**
     * Handed to the listener in onActivityCreated; this class never fills it, so it arrives empty
     * unless a subclass adds entries first.
     */
    protected Map<String, ControlViewBean> mCurrentControls             = new HashMap<String,ControlViewBean>();

    protected RecordViewBean      mRecordViewBean;
    protected TypeControl         mTypeControl;
    protected TypeRecord          mTypeRecord;
    /**
     * These three beans, set by the subclass in initControlsNavigation, are used together with
     * mRecordViewBean to build the footer.
     */
    protected ControlViewBean     mControlViewBean;
    protected ControlViewBean     mPreviousCtrlViewBean;
    protected ControlViewBean     mNextCtrlViewBean;

    /**
     * Requests the next page when the list comes to rest near its end. With 50 rows, an idle stop
     * whose last visible position is 40 satisfies 40 >= 50 - 10 and calls loadElements.
     */
    protected AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
                                                               @Override
                                                               public void onScrollStateChanged(AbsListView view,
                                                                                                int scrollState) {
                                                                   if (mLoadElements) {
                                                                       
                                                                       int count = getListView().getCount();
                                                                       if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && getListView().getLastVisiblePosition() >= (count - 10)) {
                                                                           try{
                                                                               loadElements();
                                                                           }catch(IllegalStateException e){
                                                                               // An IllegalStateException from starting the task is
                                                                               // only logged, so a scroll event never crashes the
                                                                               // screen.
                                                                               mLogger.debug(getActivity().getApplicationContext(), "error while loading elements on scroll");
                                                                           }
                                                                           
                                                                       }
                                                                   }
                                                               }
                                                               
                                                               @Override
                                                               public void onScroll(AbsListView view, int firstVisibleItem,
                                                                                    int visibleItemCount,
                                                                                    int totalItemCount) {
                                                               }
                                                           };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view exists before initOnCreateView runs, so subclasses can look up child views
        // in mRootView there.
        mRootView = inflater.inflate(getLayoutResourceId(), container, false);
        try {

            initOnCreateView();

        } catch (SessionException e) {
            // The failure policy is shared by both setup steps. A SessionException is only logged,
            // and a PlatformException finishes the host activity. Any other exception is wrapped
            // and logged, and the intent from IntentHelper.getUsersIntent is started before
            // finishing.
            mLogger.debug(e.getMessage(), e);
        } catch (PlatformException e) {
            mLogger.error(getActivity(), getString(R.string.error_global), e);
            getActivity().finish();
        } catch (Exception e) {
            mLogger.error(getActivity(), getString(R.string.error_global),
                new PlatformException(CodeException.STANDARD_EXCEPTION,
                    getString(R.string.error_global), e));
            startActivity(IntentHelper.getUsersIntent(getActivity(), false));
            getActivity().finish();
        }
        return mRootView;
    }

    protected abstract int getLayoutResourceId();

    protected abstract void initOnCreateView() throws PlatformException;

    /**
     * Restarts paging from scratch: the offset goes back to zero, the gate reopens, old rows are
     * dropped, the total is recounted and the first page is requested. mLoadElements is left alone
     * because loadElements does not consult it.
     */
    protected void reinitAdapter() throws PlatformException {

        mOffset = (long) 0;
        noMoreScroll = true;
        if (mAdapter != null) {
            mAdapter.clear();
        }
        mCountTotalElements = getCountTotalElements();
        loadElements();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // initiate offset
            mOffset = (long) 0;
            noMoreScroll = true;

            // If the session lookup throws SessionException, none of the steps below run and the
            // failure is only logged.
            mRecordViewBean = RecordHelper.getRecordWithSession(true);

            // Runs before the type lookups below, which read mControlViewBean.
            initControlsNavigation();

            if (mControlViewBean != null) {
                mTypeControl = mControlViewBean.getTypeControl();

                // When the bean carries no type, it is loaded from the stored control and written
                // back, so later reads of the bean get it too.
                if (mTypeControl == null) {
                    mTypeControl = ControlDAO.getInstance().findById(mControlViewBean.getIdOnTablet()).getTypeControl();
                    mControlViewBean.setTypeControl(mTypeControl);
                }
            }

            if (mRecordViewBean != null) {
                mTypeRecord = mRecordViewBean.getTypeRecord();

                // The type attached to the record is replaced by a copy loaded again by id; a null
                // type is left as it is.
                if (mTypeRecord != null) {
                    mTypeRecord = TypeRecordDAO.getInstance().findById(mTypeRecord.getId());
                }
            }

            // Subclasses without a pull-to-refresh view return null, and mSwipyRefreshLayout then
            // stays null, which loadElements and setLoadElements check for.
            if (getAnimationRefreshListId() != null) {
                mSwipyRefreshLayout = (SwipyRefreshLayout) mRootView
                    .findViewById(getAnimationRefreshListId());
                if (mSwipyRefreshLayout != null) {
                    mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh(SwipyRefreshLayoutDirection direction) {

                            // A pull only shows the spinner and reloads nothing. After 2000 ms the
                            // spinner is switched off on the UI thread, and this is skipped if the
                            // fragment is no longer attached.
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
            }

            initOnActivityCreated();
            // Counted after initOnActivityCreated, so state prepared by that step is available to
            // getCountTotalElements.
            mCountTotalElements = getCountTotalElements();

            if (showFooterBar()) {
                // Built before the listener call because mFooterBar is passed along with it; it
                // stays null when showFooterBar is false.
                initFooterBar();
            }
            
            if (mListener != null) {
                mListener.onLoadingFragment(getTitleFragment(), getSubtitleFragment(),
                        isMandatory(), mCurrentControls, this, mFooterBar, true);
            }
            // When no adapter is returned, nothing is loaded, but the scroll listener below is
            // still attached.
            mAdapter = createListAdapter();
            if (mAdapter != null) {
                setListAdapter(mAdapter);

                setSelectedItem();
                loadElements();
            }
            getListView().setOnScrollListener(mScrollListener);
        } catch (SessionException e) {
            mLogger.debug(e.getMessage(), e);
        } catch (PlatformException e) {
            mLogger.error(getActivity(), getString(R.string.error_global), e);
            getActivity().finish();
        } catch (Exception e) {
            mLogger.error(getActivity(), getString(R.string.error_global),
                new PlatformException(CodeException.STANDARD_EXCEPTION,
                    getString(R.string.error_global), e));
            startActivity(IntentHelper.getUsersIntent(getActivity(), false));
            getActivity().finish();
        }
    }
    
    protected abstract void initControlsNavigation();

    protected abstract Long getCountTotalElements() throws PlatformException;

    protected abstract void initOnActivityCreated() throws PlatformException;

    protected abstract A createListAdapter() throws PlatformException;

    protected abstract void setSelectedItem();

    /**
     * Called only from loadElements, after mLoadElements is cleared. An IllegalStateException it
     * throws is merely logged when the scroll listener triggered the load.
     */
    protected abstract void startAsyncTaskToLoadElements() throws IllegalStateException;

    /**
     * Defaults to true; this is the value passed as the mandatory flag in the listener
     * notification.
     */
    protected Boolean isMandatory() {
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Get the record main fragment to set the right listener
        if (activity.getFragmentManager().findFragmentByTag("record_main_fragment") != null) {

            Fragment fragment = activity.getFragmentManager().findFragmentByTag(
                "record_main_fragment");

            // A fragment under that tag that is not an IFragmentListener is ignored, and mListener
            // keeps its previous value.
            if (fragment != null && fragment instanceof IFragmentListener) {
                mListener = (IFragmentListener) fragment;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, the list is moved back to the first row after any header
        // views.
        getListView().setSelectionAfterHeaderView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After destruction loadElements starts no further task, whatever the offset and total.
        noMoreScroll = false;
    }

    /**
     * Loads only while the offset is non-negative and below the total. With 25 elements, offset 20
     * passes and starts a task. Offset 25 fails, so the refresh layout is stopped and disabled,
     * which blocks further pulls until a later call enables it again.
     */
    protected void loadElements() throws IllegalStateException {

        if (noMoreScroll && mOffset >= 0 && mCountTotalElements > mOffset) {
            // Cleared before the task starts, so an idle scroll during the load is ignored.
            mLoadElements = false;
            startAsyncTaskToLoadElements();
            if (mSwipyRefreshLayout != null) {
                mSwipyRefreshLayout.setRefreshing(true);
                mSwipyRefreshLayout.setEnabled(true);
            }

        } else { // no more elements to load

             if (mSwipyRefreshLayout != null) {
             mSwipyRefreshLayout.setRefreshing(false);
             mSwipyRefreshLayout.setEnabled(false);
             }

        }
    }

    // setters

    public void setOffset(Long offset) {
        // The next loadElements call compares this value with the total; a negative value stops
        // loading.
        this.mOffset = offset;
    }

    /**
     * Re-arms or blocks scroll-triggered loading and, either way, stops the spinner that
     * loadElements started.
     */
    public void setLoadElements(boolean loadElements) {
        this.mLoadElements = loadElements;

         if (mSwipyRefreshLayout != null) {
             mSwipyRefreshLayout.setRefreshing(false);
         }
    }

    protected abstract String getTitleFragment();

    protected abstract String getSubtitleFragment();
    
    protected abstract Integer getAnimationRefreshListId();

    @Override
    public void refreshFooter() throws PlatformException {
        // Does nothing when onAttach found no listener.
        if (mListener != null) {
            mListener.onRefreshFooter();
        }
    }
    
    /**
     * Each footer getter returns a new listener that reads mListener only at click time and
     * forwards the click to the matching callback.
     */
    @Override
    public View.OnClickListener getBackLastCtrlClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onValidationBackClicked();
            }
        };
    }

    @Override
    public View.OnClickListener getNextLastCtrlClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onValidationItemSelected();
            }
        };
    }
    @Override
    public View.OnClickListener getUnfinishedObligatoryControlsClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onUnfinishedObligatoryControlsClickListener();
            }
        };
    }

    @Override
    public View.OnClickListener getBackCtrlClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onBackClicked();
            }
        };
    }
    @Override
    public View.OnClickListener getNextCtrlClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onNextClicked();
            }
        };
    }

    @Override
    public View.OnClickListener getHomeClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onHomeClicked();
            }
        };
    }

    @Override
    public void initFooterBar() throws PlatformException {
        // Built from the session record and the three controls resolved in initControlsNavigation;
        // the result is stored so onActivityCreated can hand it to the listener.
        mFooterBar = EezyTraceFooterHelper.initFooterBar(this, mRootView,
                mRecordViewBean, mControlViewBean, mPreviousCtrlViewBean, mNextCtrlViewBean);
    }
    protected abstract boolean showFooterBar();
}
