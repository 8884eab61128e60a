/*
 * Boolean variant of the multi-element list. It supplies the boolean item layout and acts as its
 * own view-holder listener. Each checkbox answer becomes a single BOOLEAN response saved on the
 * element's record, and deletions are passed to deleteRecord.
 */
package com.seltaren.eezytrace.app.fragment.multi;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.adapter.holder.IViewHolderListener;
import com.seltaren.eezytrace.app.adapter.holder.MultiElementBooleanViewHolder;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.common.TypeResponse;

import java.util.ArrayList;
import java.util.List;

public class MultiElementBooleanFragment extends AbstractMultiElementFragment implements MultiElementBooleanViewHolder.ViewHolderListener {

    public static final Logger mLogger = Logger.getLogger(MultiElementBooleanFragment.class);

    @Override
    protected int getLayoutResourceItem() {
        return R.layout.listitem_multi_boolean;
    }

    @Override
    protected IViewHolderListener getListener() {
        return this;
    }

    /**
     * Does nothing when getRecord returns null for the element.
     */
    @Override
    public void onAnswerDone(AbstractAuditedDataComponentEntity elementSelected, boolean isAliasChecked) {
        RecordViewBean recordViewBean = getRecord(elementSelected);
        if (recordViewBean != null) {
            updateResponse(recordViewBean, elementSelected, getUpdateResponses(isAliasChecked));
        }
    }

    @Override
    public void onDelete(AbstractAuditedDataComponentEntity elementSelected) {
        deleteRecord(elementSelected);
    }

    /**
     * Always a one-item list holding a BOOLEAN ResponseBean built with true and isAliasChecked, so
     * each answer replaces the responses with exactly one value.
     */
    protected List<ResponseBean> getUpdateResponses(boolean isAliasChecked) {
        List<ResponseBean> responseBeans = new ArrayList<>();
        ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.BOOLEAN, isAliasChecked);
        responseBeans.add(responseBean);
        return responseBeans;
    }
}
