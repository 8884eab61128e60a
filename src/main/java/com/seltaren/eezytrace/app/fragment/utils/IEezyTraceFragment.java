/*
 * Declares what a step fragment exposes to its host: footer-bar setup and refresh, access to its
 * activity and string resources, and click listeners for next, back, home, last-control navigation
 * and unfinished obligatory controls.
 */
package com.seltaren.eezytrace.app.fragment.utils;

import android.app.Activity;
import android.view.View;

import com.seltaren.eezytrace.common.exception.PlatformException;

public interface IEezyTraceFragment {
    void initFooterBar() throws PlatformException;
    Activity getActivity();
    String getString(int res);
    void refreshFooter() throws PlatformException;

    View.OnClickListener getNextCtrlClickListener();
    View.OnClickListener getBackCtrlClickListener();
    View.OnClickListener getHomeClickListener();
    View.OnClickListener getBackLastCtrlClickListener();
    View.OnClickListener getNextLastCtrlClickListener();
    View.OnClickListener getUnfinishedObligatoryControlsClickListener();
}
