/*
 * Callbacks a host implements to follow fragments: loading hands over the control name and value,
 * validation flag, control-view map, footer bar and keep-footer choice, selection hands over a new
 * control view with its responses, and the rest report footer refresh and navigation clicks. Both
 * loading and selection pass the IEezyTraceFragment itself.
 */
package com.seltaren.eezytrace.app.fragment.utils;

import com.seltaren.eezytrace.app.widget.FooterBar;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.beans.record.ControlViewBean;

import java.util.List;
import java.util.Map;

public interface IFragmentListener {
    void onLoadingFragment(String controlName, String controlValue, Boolean enableValidationControl, Map<String, ControlViewBean> mapControlViews, IEezyTraceFragment fragment, FooterBar footerBar, final boolean keepFooter);
    void onItemSelected(ControlViewBean newCvb, IEezyTraceFragment fragment, List<ResponseBean> responses);
    void onRefreshFooter();
    void onNextClicked();
    void onBackClicked();
    void onHomeClicked();
    void onValidationBackClicked();
    void onValidationItemSelected();
    void onUnfinishedObligatoryControlsClickListener();
}
