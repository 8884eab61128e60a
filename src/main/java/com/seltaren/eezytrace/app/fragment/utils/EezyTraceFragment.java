/*
 * Base fragment for each step of a record workflow. onCreateView inflates the subclass layout and
 * runs its first initialisation. onActivityCreated then loads the session record, reads the
 * current, next and previous controls from the arguments, runs the subclass setup, builds the
 * footer and announces the step to the listener. Both the listener and the shared result layout
 * come from the fragment tagged "record_main_fragment" in the activity's fragment manager. Every
 * navigation click is forwarded to that listener. Lifecycle failures are split three ways: session
 * errors are only logged at debug, platform errors finish the activity, and any other error also
 * opens the users screen before finishing.
 */
package com.seltaren.eezytrace.app.fragment.utils;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionException;
import com.seltaren.eezytrace.app.fragment.EezyTraceRecordMainFragment;
import com.seltaren.eezytrace.app.helper.EezyTraceFooterHelper;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.app.widget.FooterBar;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;

import java.util.HashMap;
import java.util.Map;

public abstract class EezyTraceFragment extends Fragment implements IEezyTraceFragment {

    private static final Logger mLogger = Logger.getLogger(EezyTraceFragment.class);

    /** Sub-class inflater. */
    protected LayoutInflater mInflater;

    /** Controle view bean linked to this current view. */
    protected ControlViewBean mControlViewBean;

    /** The next control view bean associated with the current. */
    protected ControlViewBean mNextCtrlViewBean;

    /** The previous control view bean associated with the current. */
    protected ControlViewBean mPreviousCtrlViewBean;

    /** Current workflow type control. */
    protected TypeControl mTypeControl;

    /** Reference to the footer bar. */
    protected FooterBar mFooterBar;

    /** The record view bean associated with the current record. */
    protected RecordViewBean mRecordViewBean;

    /** OnPause flag. */
    protected boolean mIsOnPause = false;

    /** Listener of the different steps of the workflow record. */
    protected IFragmentListener mListener;

    /** The root view of the current fragment. */
    protected View mRootView;

    /** Hide the title layout. */
    protected boolean hideTitleLayout = false;

    /** Map of control linked to the current context. */
    protected Map<String, ControlViewBean> currentControls = new HashMap<String, ControlViewBean>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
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
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // The order matters. The footer needs the record and the three control beans, and the
            // listener call needs the footer, the controls map and the record. Subclass setup runs
            // after the controls are read, so it can use mControlViewBean.
            resetResultView();
            // The record may be null; that case reaches the listener as the final flag of
            // onLoadingFragment.
            mRecordViewBean = RecordHelper.getRecordWithSession(true);
            initControlsNavigation();
            initOnActivityCreated();
            if (showFooterBar()) {
                initFooterBar();
            }
            if (mListener != null) {
                // Passes the whole controls map and this fragment. The last argument is true
                // exactly when no record was found in the session.
                mListener.onLoadingFragment(getTitleFragment(), getSubtitleFragment(), isMandatory(), currentControls, this, mFooterBar, mRecordViewBean == null);
            }
            manageResultVisibility();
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

    /**
     * Initialize controls and navigation.
     */
    public void initControlsNavigation() {
        // Any failure while reading the arguments is logged and closes the activity instead of
        // propagating. The element subclass overrides this method without the catch.
        try {
            if (getArguments() != null) {
                mControlViewBean = (ControlViewBean) getArguments().getParcelable("Control");
                mNextCtrlViewBean = (ControlViewBean) getArguments().getParcelable("NextControl");
                mPreviousCtrlViewBean = (ControlViewBean) getArguments().getParcelable("PreviousControl");
                currentControls.put("Control", mControlViewBean);
                currentControls.put("NextControl", mNextCtrlViewBean);
                currentControls.put("PreviousControl", mPreviousCtrlViewBean);
            }
        } catch (Exception e) {
            mLogger.error(getActivity(), getString(R.string.error_global) + e.getMessage());
            getActivity().finish();
        }
    }

    /**
     * Allows to reset the result view.
     */
    private void resetResultView() {
        // Does nothing when no fragment carries the tag or when it is of another type; the same
        // guard is used by onStop and manageResultVisibility.
        if (getActivity().getFragmentManager().findFragmentByTag("record_main_fragment") != null
            && getActivity().getFragmentManager().findFragmentByTag("record_main_fragment") instanceof EezyTraceRecordMainFragment) {
            ((EezyTraceRecordMainFragment) getActivity().getFragmentManager().findFragmentByTag("record_main_fragment")).resetResult();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the step makes the shared result layout visible again, which undoes any hiding
        // done by manageResultVisibility.
        if (getActivity().getFragmentManager().findFragmentByTag("record_main_fragment") != null
            && getActivity().getFragmentManager().findFragmentByTag("record_main_fragment") instanceof EezyTraceRecordMainFragment) {
            ((EezyTraceRecordMainFragment) getActivity().getFragmentManager().findFragmentByTag("record_main_fragment")).getTextResultLayout()
                .setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is set only if the tagged fragment already exists and implements
        // IFragmentListener. Otherwise mListener stays null, and every forwarding method below
        // does nothing.
        if (activity.getFragmentManager().findFragmentByTag("record_main_fragment") != null
            && activity.getFragmentManager().findFragmentByTag("record_main_fragment") instanceof IFragmentListener) {
            mListener = ((IFragmentListener) activity.getFragmentManager().findFragmentByTag("record_main_fragment"));
        }
    }

    /**
     * Management of the result layout visibility.
     */
    public void manageResultVisibility() {
        // For example, when hideResultLayout returns true the shared layout becomes GONE for this
        // step; otherwise it is VISIBLE.
        if (getActivity().getFragmentManager().findFragmentByTag("record_main_fragment") != null
            && getActivity().getFragmentManager().findFragmentByTag("record_main_fragment") instanceof EezyTraceRecordMainFragment) {
            ((EezyTraceRecordMainFragment) getActivity().getFragmentManager().findFragmentByTag("record_main_fragment")).getTextResultLayout()
                .setVisibility(((hideResultLayout()) ? View.GONE : View.VISIBLE));
        }
    }

    /**
     * Is the current control is mandatory.
     */
    protected Boolean isMandatory() {
        // Returns null rather than false when there is no control bean, so callers must handle
        // three states.
        return ((mControlViewBean == null) ? null : Boolean.valueOf(mControlViewBean.getTypeControl().isMandatory()));
    }

    @Override
    public void refreshFooter() throws PlatformException {
        if (mListener != null) {
            mListener.onRefreshFooter();
        }
    }

    /**
     * Each click listener factory from here on returns a new listener that forwards to one
     * callback and does nothing when mListener is null.
     */
    @Override
    public OnClickListener getBackLastCtrlClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onValidationBackClicked();
                }
            }
        };
    }

    @Override
    public OnClickListener getNextLastCtrlClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onValidationItemSelected();
                }
            }
        };
    }

    @Override
    public OnClickListener getUnfinishedObligatoryControlsClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onUnfinishedObligatoryControlsClickListener();
                }
            }
        };
    }

    @Override
    public OnClickListener getBackCtrlClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onBackClicked();
                }
            }
        };
    }

    @Override
    public OnClickListener getNextCtrlClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onNextClicked();
                }
            }
        };
    }

    @Override
    public OnClickListener getHomeClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onHomeClicked();
                }
            }
        };
    }

    @Override
    public void initFooterBar() throws PlatformException {
        // The helper receives this fragment together with the root view, record and controls; the
        // returned bar is kept for the onLoadingFragment call.
        mFooterBar = EezyTraceFooterHelper.initFooterBar(this, mRootView, mRecordViewBean, mControlViewBean, mPreviousCtrlViewBean, mNextCtrlViewBean);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is set here only; nothing in this class clears it.
        mIsOnPause = true;
    }

    /**
     * Get the layout resource of the current fragment.
     */
    protected abstract int getLayoutResourceId();

    /**
     * Initialization of elements associated with the onActivityCreated method of the fragment.
     * 
     * @throws PlatformException
     */
    protected abstract void initOnActivityCreated() throws PlatformException;

    /**
     * Initialization of elements associated with the onCreateView method of the fragment.
     * 
     * @throws PlatformException
     */
    protected abstract void initOnCreateView() throws PlatformException;

    /**
     * Should the footer bar should be displayed.
     */
    protected abstract boolean showFooterBar();

    /**
     * Should the text result layout of the application should be hidden.
     */
    protected abstract boolean hideResultLayout();

    /**
     * Text Title to display for the current fragment.
     */
    protected abstract String getTitleFragment() throws PlatformException;

    /**
     * Text subtitle to display for the current fragment.
     */
    protected abstract String getSubtitleFragment() throws PlatformException;

}
