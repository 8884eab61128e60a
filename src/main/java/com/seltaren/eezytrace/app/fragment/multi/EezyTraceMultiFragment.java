/*
 * Base fragment that inflates the subclass layout, keeps the session singleton and runs two
 * subclass hooks, one from onCreateView and one from onActivityCreated, with the same error
 * handling. A SessionException is only logged at debug level. A PlatformException is logged and
 * the activity is finished. Any other exception is wrapped, logged, and sends the user to the
 * users screen before the activity finishes.
 */
package com.seltaren.eezytrace.app.fragment.multi;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.SessionException;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.record.Record;

public abstract class EezyTraceMultiFragment extends Fragment {

    private static final Logger mLogger = Logger
            .getLogger(EezyTraceMultiFragment.class);

    /**
     * Layout inflater
     */
    protected LayoutInflater mInflater;

    /**
     * Root view of the fragment
     */
    protected View mRootView;

    /**
     * Eezy trace session.
     */
    protected SessionApplication mSession;

    /**
     * Eezy trace record
     */
    protected Record mRecord;

    /*
     * (non-Javadoc)
     *
     * @see
     * android.app.Fragment#onCreateView(android.view.LayoutInflater, android
     * .view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mInflater = inflater;
        // Inflation sits outside the try, so its errors are not handled here. mRootView is set
        // before the hook so the hook can look up views in it.
        mRootView = inflater.inflate(getLayoutResourceId(), container, false);
        try {
            // Current session
            mSession = SessionApplication.getInstance();

            initOnCreateView();

        } catch (SessionException e) {
            // Only a debug log follows, so the screen stays open with whatever the hook had set
            // up.
            mLogger.debug(e.getMessage(), e);
        } catch (PlatformException pe) {
            mLogger.error(getActivity(),
                    getString(R.string.error_global), pe);
            // Finishing the activity does not stop this method, so the root view is still
            // returned.
            getActivity().finish();
        } catch (Exception e) {
            mLogger.error(getActivity(),
                    getString(R.string.error_global), new PlatformException(CodeException.STANDARD_EXCEPTION,
                            getString(R.string.error_global), e));
            // Unexpected errors send the user back to the users screen before the activity closes,
            // whereas a PlatformException only closes it.
            startActivity(IntentHelper.getUsersIntent(
                    getActivity(), false));
            getActivity().finish();
        }

        return mRootView;
    }


    /*
     * (non-Javadoc)
     * @see android.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The framework call runs first, then the hook, with the same three-way error handling as
        // onCreateView.
        super.onActivityCreated(savedInstanceState);

        try {

            initOnActivityCreated();

        } catch (SessionException e) {
            mLogger.debug(e.getMessage(), e);
        } catch (PlatformException pe) {
            mLogger.error(getActivity(),
                    getString(R.string.error_global), pe);
            getActivity().finish();
        } catch (Exception e) {
            mLogger.error(getActivity(),
                    getString(R.string.error_global), new PlatformException(CodeException.STANDARD_EXCEPTION,
                            getString(R.string.error_global), e));
            // As in onCreateView, only unexpected errors open the users screen before the activity
            // finishes.
            startActivity(IntentHelper.getUsersIntent(
                    getActivity(), false));
            getActivity().finish();
        }
    }


    /**
     * Initiates data on create view
     *
     * @throws SessionException
     * @throws PlatformException
     */
    protected abstract void initOnCreateView() throws PlatformException;


    /**
     * Initiates on activity created
     *
     * @throws SessionException
     * @throws PlatformException
     */
    protected abstract void initOnActivityCreated() throws PlatformException;

    /**
     * Returns the layout resource id of the fragment.
     */
    protected abstract int getLayoutResourceId();

    /**
     * Returns the title fragment.
     *
     * @throws PlatformException
     */
    protected abstract String getTitleFragment() throws PlatformException;
}
