/*
 * Base for single-control screens. After the subclass layout is inflated, onActivityCreated
 * fetches the session record and rebuilds the current, next and previous controls from the
 * fragment arguments. It then runs the subclass setup, the footer and the listener notification in
 * that order. The three controls arrive as parcelables under the keys Control, NextControl and
 * PreviousControl, and each is refreshed from ControlDAO before use. The listener comes from
 * outside through setListener, and every footer click getter forwards to it.
 */
package com.seltaren.eezytrace.app.fragment.utils;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionException;
import com.seltaren.eezytrace.app.helper.EezyTraceFooterHelper;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.app.widget.FooterBar;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.record.ControlDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.record.Control;

import java.util.HashMap;
import java.util.Map;

public abstract class EezyTraceMainFragment extends Fragment implements IEezyTraceFragment {

    private static final Logger mLogger = Logger.getLogger(EezyTraceMainFragment.class);

    protected LayoutInflater    mInflater;
    protected View              mRootView;

    /**
     * Read from the arguments in onActivityCreated and filled from the stored control; null when
     * its key is absent.
     */
    protected ControlViewBean   mControl;
    protected ControlViewBean   mNextCtrl;
    protected ControlViewBean   mPreviousCtrl;
    protected RecordViewBean    mRecord;
    protected IFragmentListener mListener;
    protected FooterBar         mFooterBar;
    /**
     * Rebuilt on every onActivityCreated. It stays empty without arguments; otherwise it holds all
     * three keys, even when a value is null.
     */
    protected Map<String, ControlViewBean>  currentControls;
    /**
     * Becomes true in onPause; subclasses can read it.
     */
    protected boolean mIsOnPause = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mInflater = inflater;
        mRootView = inflater.inflate(getLayoutResourceId(), container, false);

        try {
            // Create / inflate the parameters that should be initialized at the
            // creation of the view
            initOnCreateView();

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
        return mRootView;
    }

    protected abstract int getLayoutResourceId();

    protected abstract void initOnCreateView() throws PlatformException;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // A SessionException here skips argument parsing, subclass setup and the listener
            // call, and is only logged.
            mRecord = RecordHelper.getRecordWithSession(true);
            currentControls = new HashMap<String, ControlViewBean>();

                if (getArguments() != null) {
    
                    mControl = getArguments().getParcelable("Control");
    
                    if (mControl != null) {
                        // The parcelled bean is updated in place from the Control found by its
                        // tablet id, so it reflects the database row and not only the parcelled
                        // copy.
                        Control control = ControlDAO.getInstance().findById(mControl.getIdOnTablet());
                        mControl.fill(control);
    
                    }
    
                    mNextCtrl = getArguments().getParcelable("NextControl");
    
                    if (mNextCtrl != null) {
                        Control control = ControlDAO.getInstance().findById(mNextCtrl.getIdOnTablet());
                        mNextCtrl.fill(control);
                    }
    
                    mPreviousCtrl = getArguments().getParcelable("PreviousControl");
    
                    if (mPreviousCtrl != null) {
                        Control control = ControlDAO.getInstance().findById(mPreviousCtrl.getIdOnTablet());
                        mPreviousCtrl.fill(control);
                    }
    
                    // HashMap accepts null values, so a missing neighbour is stored as null under
                    // its key rather than left out.
                    currentControls.put("Control", mControl);
                    currentControls.put("NextControl", mNextCtrl);
                    currentControls.put("PreviousControl", mPreviousCtrl);
    
                }
            
            // Create / inflate the parameters that should be initialized after the creation of the view (in onActivityCreated)
            initOnActivityCreated();

            // Init Footer bar
            if (showFooterBar()) {
                // Built before the listener call, so mFooterBar is set there whenever the footer
                // is shown.
                initFooterBar();
            }

            if (mListener != null) {
                // The last argument is true only when no session record was found.
                mListener.onLoadingFragment(getTitleFragment(), getSubtitleFragment(),
                        isMandatory(), currentControls, this, mFooterBar, mRecord == null);
            }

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

    protected abstract void initOnActivityCreated() throws PlatformException;

    protected abstract String getTitleFragment() throws PlatformException;

    protected abstract String getSubtitleFragment() throws PlatformException;

    /**
     * The cast throws ClassCastException if the fragment does not implement IFragmentListener.
     */
    public void setListener(Fragment fragment) {
        mListener = (IFragmentListener) fragment;
    }

    protected Boolean isMandatory() {
        // Null when there is no current control; otherwise the mandatory flag of its type control.
        return (mControl == null ? null : mControl.getTypeControl().isMandatory());
    }

    @Override
    public void refreshFooter() throws PlatformException {
        // Requires setListener to have been called first, as the listener is used without a null
        // check.
        mListener.onRefreshFooter();
    }

    @Override
    public View.OnClickListener getBackLastCtrlClickListener() {
        // Each getter builds a fresh listener that reads mListener at click time and forwards the
        // event to the matching callback.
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
        // Built from the session record and the three controls read from the arguments.
        mFooterBar = EezyTraceFooterHelper.initFooterBar(this, mRootView, mRecord, mControl, mPreviousCtrl, mNextCtrl);
    }
    @Override
    public void onPause() {
        super.onPause();
        mIsOnPause = true;
    }
    protected abstract boolean showFooterBar();
}
