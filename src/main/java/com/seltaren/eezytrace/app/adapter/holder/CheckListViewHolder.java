/*
 * Checklist row for a Yes/No control: bindWithTypeControl writes the control's description and
 * subtitle, restores the stored boolean answer and installs click handlers for that control. Taps
 * change the selection only while modification is authorized, and each tap reports either a done
 * answer or an unknown state through CheckListControlListener.
 */
package com.seltaren.eezytrace.app.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.common.TypeResponse;

public class CheckListViewHolder extends BooleanViewHolder {
    private CheckListControlListener mListener;
    public TextView control_ask;
    public TextView control_title;

    public CheckListViewHolder(View view, CheckListControlListener listener) {
        super(view);
        control_ask = (TextView) view.findViewById(R.id.control_ask);
        control_title = (TextView) view.findViewById(R.id.control_title);

        mListener = listener;

    }

    /**
     * A null control leaves the row as it was, including any click handlers from an earlier bind.
     */
    public void bindWithTypeControl(final ControlViewBean ctrl) {
        if(ctrl != null) {
            control_ask.setText(ctrl.getDescription());
            control_title.setText(ctrl.getSubtitle());
            if (ctrl.getResponses() == null || ctrl.getResponses().isEmpty()) {
                this.setNoSelected(false);
                this.setYesSelected(false);
            } else {
                try {
                    Boolean resp = (Boolean) ControlHelper.getResponse(ctrl, TypeResponse.EnumTypeResponse.BOOLEAN);
                    if (resp != null) {
                        // Applying Yes and then No works for both answers: true selects Yes and
                        // clears No, false clears Yes and selects No.
                        this.setYesSelected(resp);
                        this.setNoSelected(!resp);
                    }
                } catch (PlatformException e) {
                    // A PlatformException from the helper is treated like having no answer, so
                    // both options are cleared.
                    this.setNoSelected(false);
                    this.setYesSelected(false);
                }
            }

            // Handlers are recreated on every bind so they capture the control of the row now
            // shown, not one from an earlier use of this holder.
            mControlResponseYesBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAuthorizedModification) {
                        // Example: tapping a selected Yes deselects it and reports unknown;
                        // tapping Yes while No is selected clears No, selects Yes and reports done
                        // with true.
                        setYesSelected(!mControlResponseYesBg.isSelected());
                        if (mListener != null && mControlResponseYesBg.isSelected()) {
                            mListener.onTypeControlAnswerDone(ctrl, true);
                        } else if (mListener != null) {
                            mListener.onTypeControlAnswerUnknown(ctrl);
                        }
                    }
                }
            });

            mControlResponseNoBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAuthorizedModification) {
                        setNoSelected(!mControlResponseNoBg.isSelected());
                        if (mListener != null && mControlResponseNoBg.isSelected()) {
                            mListener.onTypeControlAnswerDone(ctrl, false);
                        } else if (mListener != null) {
                            mListener.onTypeControlAnswerUnknown(ctrl);
                        }
                    }
                }
            });
        }
    }

    public interface CheckListControlListener {
        void onTypeControlAnswerDone(ControlViewBean ctrl, boolean done);

        void onTypeControlAnswerUnknown(ControlViewBean ctrl);
    }
}
