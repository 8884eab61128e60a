package com.seltaren.eezytrace.workflow;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceMainFragment;
import com.seltaren.eezytrace.app.fragment.utils.IEezyTraceFragment;
import com.seltaren.eezytrace.app.widget.EezyTraceCustomTab;
import com.seltaren.eezytrace.app.widget.FooterBar;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.workflow.record.ExecutionContext;

import java.util.List;
import java.util.Map;

/**
 * Workflow node for the record ExecutionContext. Its UI hooks do nothing by default, and
 * subclasses override the ones they need.
 */
public abstract class AbstractRecordNode extends WorkflowNode<ExecutionContext> {
    public AbstractRecordNode() {
    }

    public AbstractRecordNode(AbstractNode<ExecutionContext> parentNode) {
        super(parentNode);
    }


    /**
     * Add a tab on the main tab view or update its status
     *
     * @param context      the processing context containing mainly controls and sessions
     * @param tag          the control to check
     * @param tabColorType the state color for the tab
     */
    //TODO: Minor: could also be moved to workflow listener if the context do not need to be given. Create a listener that handle the view using the context.
    protected void addTab(ExecutionContext context, String tag, EnumControlState tabColorType) {
        context.getCustomTab();
        View tabControlView = EezyTraceCustomTab.getViewByTag(context.getCustomTab(), tag);
        // A missing tab view only skips styling. The node is still registered under the tag.
        if (tabControlView != null) {
            // update the state of the element
            View bg = tabControlView.findViewById(R.id.footer_state_bg);
            // The state background is posted to the UI thread, so it may apply after the tab color
            // set below.
            setTabBackground(context, bg, tabColorType);
            if (context.getCustomTab().getTabColor() != null) {
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
                tabControlView.setBackgroundColor(Color.parseColor(context.getCustomTab().getTabColor()));
            } else {
                tabControlView.setBackgroundColor(ContextCompat.getColor(context.getActivity(), R.color.eezyBlueDark));// base ui color
            }
        }
        // This registration lets onTabChanged move the context to this node when its tab is shown.
        context.getNodesByTabId().put(tag, this);
    }

    protected void setTabBackground(final ExecutionContext context, final View v, final EnumControlState enumControlState) {
        context.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null state is drawn like ONGOING. Any state not listed leaves the background
                // unchanged.
                if (enumControlState == null || enumControlState == EnumControlState.ONGOING) {
                    v.setBackgroundResource(R.color.platinum_1);
                } else if (enumControlState == EnumControlState.SUCCESS) {
                    v.setBackgroundResource(R.drawable.tab_in_success_selector);
                } else if (enumControlState == EnumControlState.FAILURE_MINOR) {
                    v.setBackgroundResource(R.drawable.tab_in_error_orange_selector);
                } else if (enumControlState == EnumControlState.FAILURE) {
                    v.setBackgroundResource(R.drawable.tab_in_error_selector);
                }
            }
        });
    }

    public void onLoadingFragment(ExecutionContext context, String code, String libelle, Boolean critical, Map<String, ControlViewBean> registeredControls, IEezyTraceFragment recordFragment, FooterBar footerBar) {

    }

    public void onItemSelected(ExecutionContext context, EezyTraceMainFragment eezyTraceMainFragment, ControlViewBean controlViewBean, IEezyTraceFragment fragment, List<ResponseBean> selectedValues) {
    }

    /**
     * This method is called when the back button is pressed on the footer. It goes back to the previous tab,
     * or home when the first tab is shown.
     */
    public void onBackClicked(ExecutionContext context) {
        // With no custom tab, or on the first tab (index 0), back means going home.
        if (context.getCustomTab() != null) {
            if (context.getCustomTab().getCurrentTab() == 0) {
                onHomeClicked(context);
            } else {
                context.getCustomTab().selectPreviousTab();
            }

        } else {
            onHomeClicked(context);
        }
    }

    /**
     * This method is called when the next button is pressed on the footer. It selects the next tab.
     */
    public void onNextClicked(ExecutionContext context) {
        // Without a custom tab, next does nothing.
        if (context.getCustomTab() != null)
            context.getCustomTab().selectNextTab(true);
    }


    /**
     * Clears the session tab record, removes the record fragment shown in the external container,
     * then pops the back stack immediately.
     */
    public void onHomeClicked(ExecutionContext context) {
        // clear session tab
        SessionApplication.getInstance().clearTabRecord(context.getActivity());

        // clear current views
        if (context.getActivity().getFragmentManager().findFragmentById(R.id.extern_view_container) != null) {
            // The checklist fragment is checked first, and at most one of the two fragments is
            // removed.
            if (context.getActivity().getFragmentManager().findFragmentByTag("checklist_record_main_fragment") != null) {
                context.getActivity().getFragmentManager().beginTransaction().remove(context.getActivity().getFragmentManager().findFragmentByTag("checklist_record_main_fragment")).commit();
            } else if (context.getActivity().getFragmentManager().findFragmentByTag("record_main_fragment") != null) {
                context.getActivity().getFragmentManager().beginTransaction().remove(context.getActivity().getFragmentManager().findFragmentByTag("record_main_fragment")).commit();
            }
        }
        // go back to the previous fragment
        context.getActivity().getFragmentManager().popBackStackImmediate();
    }

    public void onValidationItemSelected(ExecutionContext context) throws PlatformException {
    }

    public void onUnfinishedObligatoryControlsClickListener(ExecutionContext context) {

    }

    public void onValidationBackClicked(ExecutionContext context) throws PlatformException {
    }

    public void onRefreshFooter(ExecutionContext context) {
    }

    public void onLoadValidation(ExecutionContext context, EnumControlState state) {
        // Requires a custom tab. There is no null check here, unlike onBackClicked.
        context.getCustomTab().setStateOfTab(state);
    }

    public void onTabChanged(ExecutionContext context, String tabId) throws PlatformException {
        // commitAllowingStateLoss still commits after the activity has saved its state, but the
        // change can then be lost on restore.
        context.getActivity().getFragmentManager().beginTransaction().replace(R.id.tabcontent, context.getCustomTab().getCurrentTabFragment(tabId), tabId).commitAllowingStateLoss();
        //Replace the current node, when changing tab from action bar (swipe)
        if (context.getNodesByTabId().containsKey(tabId) && context.getNodesByTabId().get(tabId) != this) {
            // moveToNode calls execute directly, without enter, so neither init nor the onEnter
            // listeners run for the target.
            context.moveToNode(context.getNodesByTabId().get(tabId));
        }
    }

    public boolean onActivityResult(ExecutionContext context, int requestCode, int resultCode, Intent data) throws PlatformException {
        return true;
    }

}
