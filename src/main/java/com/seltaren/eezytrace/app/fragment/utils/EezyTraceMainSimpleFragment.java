/*
 * Lighter base fragment for screens that need the session record and a back-only footer but no
 * control navigation. onCreateView inflates the layout and runs initOnCreateView.
 * onActivityCreated then fetches the record, runs initOnActivityCreated and optionally builds the
 * footer. Both steps use the same failure handling as the other bases: session errors are logged,
 * platform errors finish the activity, and any other error also opens the users intent first.
 */
package com.seltaren.eezytrace.app.fragment.utils;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionException;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.app.widget.FooterBar;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.record.Control;

public abstract class EezyTraceMainSimpleFragment extends Fragment {

    public static final Logger  mLogger = Logger.getLogger(EezyTraceMainSimpleFragment.class);

    protected LayoutInflater    mInflater;
    protected View              mRootView;

    /**
     * Held as the stored Control model rather than a view bean; nothing in this class assigns it,
     * and isMandatory reads it.
     */
    protected Control           mControl;
    protected RecordViewBean    mRecord;
    /**
     * Only assigned through setListener; this class never calls it itself.
     */
    protected IFragmentListener mListener;
    protected FooterBar         mFooterBar;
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
            // Fetched before initOnActivityCreated, so subclasses can read mRecord there.
            mRecord = RecordHelper.getRecordWithSession(true);
            // Create / inflate the parameters that should be initialized after the creation of the view (in onActivityCreated)
            initOnActivityCreated();

            // Init Footer bar
            if (showFooterBar()) {
                initFooterBar();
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

    public void setListener(Fragment fragment) {
        // The cast throws ClassCastException if the fragment does not implement IFragmentListener.
        mListener = (IFragmentListener) fragment;
    }

    protected Boolean isMandatory() {
        // Null when no control is set; otherwise the mandatory flag of its type control.
        return (mControl == null ? null : mControl.getTypeControl().isMandatory());
    }

    /**
     * Back pops the fragment back stack synchronously, returning to the previous screen at once.
     */
    private View.OnClickListener mBackClickedHandler = new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        getActivity().getFragmentManager()
                                                            .popBackStackImmediate();
                                                    }

                                                };

    public void initFooterBar() throws PlatformException {
        // A plain FooterBar is built directly rather than through the footer helper. Next is
        // hidden with INVISIBLE, which keeps its space in the layout, and back is bound to the
        // back-stack pop.
        mFooterBar = new FooterBar(getActivity(), mRootView);
        mFooterBar.getGoNextButton().setVisibility(View.INVISIBLE);
        mFooterBar.getGoBackButton().setOnClickListener(mBackClickedHandler);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Marks the fragment as paused so subclasses can check it.
        mIsOnPause = true;
    }
    protected abstract boolean showFooterBar();
}
