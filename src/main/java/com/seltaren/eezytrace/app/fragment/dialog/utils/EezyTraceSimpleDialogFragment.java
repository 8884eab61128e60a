/*
 * Base dialog fragment that removes the title bar, stores the session, inflates the subclass
 * layout and calls the subclass init hooks. onCreateView runs initOnCreateView, and
 * onActivityCreated runs initOnActivityCreated and then, if requested, initFooterBar. onResume
 * sizes and centres the window with the subclass's dimensions. Exceptions from the hooks are
 * logged, and most of them close the hosting activity.
 */
package com.seltaren.eezytrace.app.fragment.dialog.utils;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.SessionException;
import com.seltaren.eezytrace.app.widget.FooterBar;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;

public abstract class EezyTraceSimpleDialogFragment extends DialogFragment {

    protected static final Logger mLogger = Logger.getLogger(EezyTraceSimpleDialogFragment.class);
    protected SessionApplication mSession;
    protected LayoutInflater mInflater;

    protected View mRootView;
    protected FooterBar mFooterBar;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The window feature must be requested before content is set. The later
        // setCanceledOnTouchOutside(true) call is the one that takes effect, so an outside touch
        // cancels the dialog.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        // Set before initOnCreateView, so subclass hooks can use mSession.
        mSession = SessionApplication.getInstance();

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);

        mInflater = inflater;
        // Inflation happens outside the try block, so its failures propagate to the caller.
        mRootView = inflater.inflate(getLayoutResourceId(), container, false);

        try {
            initOnCreateView();

        } catch (SessionException ex) {
            mLogger.debug(ex.getMessage(), ex);
        } catch (PlatformException e) {
            mLogger.error(getActivity(), getString(R.string.error_global), e);
            getActivity().finish();
        } catch (Exception e) {
            // Unlike onActivityCreated, an unexpected exception here is only logged and the
            // activity stays open.
            mLogger.error(getActivity(), getString(R.string.error_global), new PlatformException(CodeException.STANDARD_EXCEPTION, getString(R.string.error_global), e));
        }

        return mRootView;
    }

    protected abstract void initOnCreateView() throws PlatformException;

    protected abstract void initOnActivityCreated() throws PlatformException;

    protected abstract int getLayoutResourceId();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            initOnActivityCreated();
            // mFooterBar is not assigned here; initFooterBar runs only when showFooterBar returns
            // true.
            if (showFooterBar()) {
                initFooterBar();
            }
        } catch (SessionException ex) {
            mLogger.debug(ex.getMessage(), ex);
        } catch (PlatformException e) {
            mLogger.error(getActivity(), getString(R.string.error_global), e);
            getActivity().finish();
        } catch (Exception e) {
            mLogger.error(getActivity(), getString(R.string.error_global), new PlatformException(CodeException.STANDARD_EXCEPTION, getString(R.string.error_global), e));
            getActivity().finish();
        }
    }

    protected abstract boolean showFooterBar();

    protected abstract void initFooterBar();

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // Applied on every resume, so the subclass dimensions win over the layout's own size.
        // Values may be pixels or the LayoutParams constants.
        window.setLayout(dialogWidth(), dialogHeight());
        window.setGravity(Gravity.CENTER);
    }

    protected abstract int dialogWidth();

    protected abstract int dialogHeight();
}
