/*
 * Acts as the base for screens whose layout comes from a subclass, running subclass hooks at fixed
 * points of the fragment lifecycle. onAttach casts the host activity to OnItemSelectedListener.
 * onCreateView inflates the layout, then calls initSessionApplication and initOnCreateView.
 * onActivityCreated calls initOnActivityCreated and then reports getTitleFragment to the listener.
 * Both creation steps handle a SessionException with debug logging only, a PlatformException by
 * logging it and finishing the activity, and anything else by wrapping it in a PlatformException
 * with code 1 and calling redirectionActivity.
 */
package com.seltaren.eezyandroidlib.fragment.utils;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltaren.eezyandroidlib.EezySessionApplication;
import com.seltaren.eezyandroidlib.R;
import com.seltaren.eezyandroidlib.activities.widget.EezyFooterBarView;
import com.seltaren.eezyandroidlib.exception.PlatformException;
import com.seltaren.eezyandroidlib.exception.SessionException;
import com.seltaren.eezyandroidlib.fragment.IFragment;
import com.seltaren.eezyandroidlib.log.Logger;

public abstract class EezyFragment extends Fragment implements IFragment {

    //------------------------------ Attributes ------------------------------

    /**
     * Logger
     */
    protected static final Logger mLogger = Logger.getLogger(EezyFragment.class);

    /**
     * LayoutInflater
     */
    protected LayoutInflater mInflater;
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

    /**
     * FooterBarView
     */
    protected EezyFooterBarView mFooterBar;

    //------------------------------ Overrided methods ------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so subclasses can inflate further views later.
        mInflater = inflater;
        mRootView = inflater.inflate(getLayoutResourceId(), container, false);

        try {
            // The session is set up first so initOnCreateView can rely on mSession; the inflated
            // root is returned even when a hook throws.
            initSessionApplication();

            initOnCreateView();

        } catch (SessionException e) {
            mLogger.debug(e.getMessage(), e);
        } catch (PlatformException e) {
            mLogger.error(getActivity(), getString(R.string.error_global), e);
            getActivity().finish();
        } catch (Exception e) {
            mLogger.error(getActivity(), getString(R.string.error_global), new PlatformException(1, "standard exception", e));
            redirectionActivity();
        }

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            initOnActivityCreated();

            // mListener is set in onAttach, which runs earlier in the lifecycle; the title is
            // reported only if initOnActivityCreated did not throw.
            mListener.onLoadingFragment(getTitleFragment());

        } catch (SessionException e) {
            mLogger.debug(e.getMessage(), e);
        } catch (PlatformException e) {
            mLogger.error(getActivity(), getString(R.string.error_global), e);
            getActivity().finish();
        } catch (Exception e) {
            mLogger.error(getActivity(), getString(R.string.error_global), new PlatformException(1, "standard exception", e));
            redirectionActivity();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnItemSelectedListener; a failed cast is rethrown
            // with a message naming the activity.
            mListener = (OnItemSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + OnItemSelectedListener.class);
        }
    }

    //------------------------------ Protected methods ------------------------------

    /**
     * Return title of the fragment
     *
     * @return title of the fragment
     */
    protected abstract String getTitleFragment() throws PlatformException;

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

}
