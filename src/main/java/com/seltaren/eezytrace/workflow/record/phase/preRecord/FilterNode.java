/*
 * Runs a pre-record control that lets the user pick a filter from a filter list, reusing
 * ControlNode's control lookup, execute and item handling. Its tab always uses FilterListFragment
 * and the filter drawable and is tagged with the filter-list label plus the type control id. It
 * counts as SUCCESS only when a filter is chosen and no element is.
 */
package com.seltaren.eezytrace.workflow.record.phase.preRecord;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.fragment.control.preRecord.FilterListFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.beans.record.ControlResponseViewBean;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.workflow.AbstractNode;
import com.seltaren.eezytrace.workflow.record.ExecutionContext;

public class FilterNode extends ControlNode {
    public FilterNode(TypeRecord typeRecord, AbstractNode<ExecutionContext> parentNode, TypeControl typeControl, boolean isFirstView) {
        // Passes no preset filter, because this node's own answer is the filter.
        super(typeRecord, parentNode, typeControl, null, isFirstView);
    }

    @Override
    protected EnumControlState manageStateOfControlWithResponse(ControlResponseViewBean controlBeanResponse, ExecutionContext executionContext) {
        // This resets the tab background to ONGOING before the state is computed. The tag is the
        // filter list label plus the id, for example "Zone" and 12 give "Zone12".
        View view = executionContext.getCustomTab().findViewWithTag(mTypeControl.getFilterList().getLabel().concat(mTypeControl.getId().toString()));

        if (view != null) {
            setTabBackground(executionContext, view, EnumControlState.ONGOING);
        }

        // SUCCESS needs a filter, no element type and no joined element; a response that has a
        // filter and also an element type gives ONGOING.
        return controlBeanResponse.getFilter() != null && controlBeanResponse.getElementType() == null
                && controlBeanResponse.getJoinedElement(controlBeanResponse.getElementType()) == null ? EnumControlState.SUCCESS : EnumControlState.ONGOING;
    }

    @Override
    protected void init(ExecutionContext executionContext) throws PlatformException {
        mRecordViewBean = executionContext.getRecordViewBean();

        // The tag is built before the control lookup, using the same label-plus-id formula that
        // manageStateOfControlWithResponse uses to find this tab's view.
        this.mTabTag = mTypeControl.getFilterList().getLabel().concat(mTypeControl.getId().toString());

        initPreviousAndNextAndCurrentControl();

        Class<? extends Fragment> fragmentClass = FilterListFragment.class;
        Bundle args = ControlHelper.getArguments(mCurrentControlViewBean, mPreviousControlViewBean, mNextControlViewBean);

        EnumControlState controlState = null;

        // Once the record has left the pre-record phase, the tab is shown and marked SUCCESS;
        // otherwise its state stays null.
        if (mRecordViewBean != null && !mRecordViewBean.isInPreRecordPhase()) {
            mIsFirstView = true;
            controlState = EnumControlState.SUCCESS;
        }

        // No icon name or hash is passed; the filter drawable resource is used instead.
        executionContext.getCustomTab().addControlTab(mTabTag, fragmentClass, args, null, null, R.drawable.filter, controlState, mIsFirstView ? View.VISIBLE : View.GONE);
        addTab(executionContext, mTabTag, null);

        // When this is the only tab, the first screen is forced to display, as in ControlNode.
        if (executionContext.getCustomTab().getCountOfTabs() == 1) {
            executionContext.getCustomTab().forceFirstScreenDisplay(false);
        }
    }
}
