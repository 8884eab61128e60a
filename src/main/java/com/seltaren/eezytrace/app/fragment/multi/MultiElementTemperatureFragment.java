/*
 * Temperature variant of the multi-element list. Tapping a row opens a
 * MultiTemperatureDialogFragment that gets the element/record map, the element list and the tapped
 * position. The dialog reports back through onReturnValue, where its entries are merged into
 * mElementRecordMap, the map is stored in the session application and the list is updated. The
 * canOpenDialog flag is cleared when a dialog opens and set again in onReturnValue.
 */
package com.seltaren.eezytrace.app.fragment.multi;

import android.os.Build;
import android.os.Bundle;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.adapter.holder.IViewHolderListener;
import com.seltaren.eezytrace.app.adapter.holder.MultiElementTemperatureViewHolder;
import com.seltaren.eezytrace.app.fragment.dialog.MultiDialogFragment;
import com.seltaren.eezytrace.app.fragment.dialog.MultiTemperatureDialogFragment;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.recipe.Ingredient;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class MultiElementTemperatureFragment extends AbstractMultiElementFragment implements MultiElementTemperatureViewHolder.ViewHolderListener, MultiDialogFragment.DialogFragmentListener {

    private boolean canOpenDialog = true;

    @Override
    protected int getLayoutResourceItem() {
        return R.layout.listitem_multi_temperature;
    }

    @Override
    protected IViewHolderListener getListener() {
        return this;
    }

    @Override
    public void onLayoutClicked(int position) {
        // Taps that arrive while a dialog opened here has not yet returned are ignored.
        if (canOpenDialog) {
            canOpenDialog = false;
            showDialogFragment(mElementRecordMap, position);
        }
    }

    private void showDialogFragment(LinkedHashMap<AbstractAuditedDataComponentEntity, RecordViewBean> elementRecordMap, int position) {

        MultiTemperatureDialogFragment multiDialogFragment = new MultiTemperatureDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("FragmentElementRecordMap", elementRecordMap);
        // The cast throws a ClassCastException if the runtime type of mElements does not implement
        // Serializable.
        args.putSerializable("FragmentElements", (Serializable) mElements);
        args.putInt("FragmentElementPosition", position);
        multiDialogFragment.setArguments(args);
        multiDialogFragment.setParentFragmentListener(this);
        // Above KitKat the dialog is shown through the child fragment manager, nesting it under
        // this fragment; on KitKat and older the activity's fragment manager is used.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            multiDialogFragment.show(getChildFragmentManager(), "MultiFragmentDialog");
        } else {
            multiDialogFragment.show(getFragmentManager(), "MultiFragmentDialog");
        }
    }

    @Override
    public void onReturnValue(HashMap<AbstractAuditedDataComponentEntity, RecordViewBean> elementRecordMap) {
        // Returned entries overwrite those with the same key, and keys missing from the result
        // keep their old records; when mElementRecordMap is null nothing is merged and null is
        // stored in the session.
        if (mElementRecordMap != null) {
            for (AbstractAuditedDataComponentEntity abstractAuditedDataComponentEntity : elementRecordMap.keySet()) {
                mElementRecordMap.put(abstractAuditedDataComponentEntity, elementRecordMap.get(abstractAuditedDataComponentEntity));
            }
        }

        SessionApplication.getInstance().setCurrentElementsRecords(mElementRecordMap);

        mAdapter.setRecordMap(elementRecordMap);
        updateListElements();
        // Lets onLayoutClicked open a dialog again now that this one has returned.
        canOpenDialog = true;
    }

    @Override
    public void onDismissToDisplayPhoto(int position, Ingredient ingredient, LinkedHashMap<AbstractAuditedDataComponentEntity, RecordViewBean> ingredientRecordMap) {

    }

}
