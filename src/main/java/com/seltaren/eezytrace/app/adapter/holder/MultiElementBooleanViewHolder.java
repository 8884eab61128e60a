/*
 * Yes/No row for one element of a multi-element control. Click handlers are installed once in the
 * constructor and read mElement when tapped, so they report on the element last bound through
 * bindElementInfo. bindControlInfo restores the stored boolean answer and resetControlInfo clears
 * both options. Because this class does not extend BooleanViewHolder, it keeps its own private
 * copies of the exclusive selection setters.
 */
package com.seltaren.eezytrace.app.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.common.TypeResponse;

public class MultiElementBooleanViewHolder extends AbstractMultiElementViewHolder {

    public RelativeLayout mControlResponseYesBg;
    public ImageView mControlResponseYesImg;
    public RelativeLayout mControlResponseNoBg;
    public ImageView mControlResponseNoImg;
    protected ViewHolderListener mListener;

    public MultiElementBooleanViewHolder(View view,
                                         final ViewHolderListener listener,
                                         Context context) {
        super(view, context);
        mListener = listener;
        mControlResponseYesImg = (ImageView) view.findViewById(R.id.img_yes_response);
        mControlResponseNoImg = (ImageView) view.findViewById(R.id.img_no_response);
        mControlResponseYesBg = (RelativeLayout) view.findViewById(R.id.response_control_yes);
        mControlResponseNoBg = (RelativeLayout) view.findViewById(R.id.response_control_no);


        // Selecting an option reports it through onAnswerDone; deselecting the option that was
        // selected calls onDelete instead of reporting a value.
        mControlResponseYesBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with No selected, tapping Yes clears No, selects Yes and sends
                // onAnswerDone(element, true); tapping Yes again sends onDelete(element).
                setYesSelected(!mControlResponseYesBg.isSelected());
                if (mListener != null && mControlResponseYesBg.isSelected()) {
                    // Before any bindElementInfo call mElement is null, and that null is what the
                    // listener receives.
                    mListener.onAnswerDone(mElement, true);
                } else if (mListener != null) {
                    mListener.onDelete(mElement);
                }
            }
        });

        mControlResponseNoBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNoSelected(!mControlResponseNoBg.isSelected());
                if (mListener != null && mControlResponseNoBg.isSelected()) {
                    mListener.onAnswerDone(mElement, false);
                } else if (mListener != null) {
                    mListener.onDelete(mElement);
                }
            }
        });
    }

    /**
     * Missing or empty responses and a PlatformException clear both options; otherwise the BOOLEAN
     * response selects Yes for true and No for false. A null control changes nothing.
     */
    public void bindControlInfo(ControlViewBean ctrl) {
        if(ctrl != null) {
            if (ctrl.getResponses() == null || ctrl.getResponses().isEmpty()) {
                this.setNoSelected(false);
                this.setYesSelected(false);
            } else {
                try {
                    Boolean resp = (Boolean) ControlHelper.getResponse(ctrl, TypeResponse.EnumTypeResponse.BOOLEAN);
                    if (resp != null) {
                        setYesSelected(resp);
                        setNoSelected(!resp);
                    }
                } catch (PlatformException e) {
                    this.setNoSelected(false);
                    this.setYesSelected(false);
                }
            }
        }
    }

    public void resetControlInfo() {
        this.setNoSelected(false);
        this.setYesSelected(false);
    }

    /**
     * Selecting one option clears the other first, so Yes and No are not both selected; passing
     * false only clears this option.
     */
    private void setYesSelected(boolean b) {
        if(b && this.mControlResponseNoBg.isSelected()) {
            this.mControlResponseNoBg.setSelected(false);
            this.mControlResponseNoImg.setSelected(false);
        }
        this.mControlResponseYesBg.setSelected(b);
        this.mControlResponseYesImg.setSelected(b);
    }

    private void setNoSelected(boolean b) {
        if(b && this.mControlResponseYesBg.isSelected()) {
            this.mControlResponseYesBg.setSelected(false);
            this.mControlResponseYesImg.setSelected(false);
        }
        this.mControlResponseNoBg.setSelected(b);
        this.mControlResponseNoImg.setSelected(b);
    }

    public interface ViewHolderListener extends IViewHolderListener {
        void onAnswerDone(AbstractAuditedDataComponentEntity elt, boolean answer);

        void onDelete(AbstractAuditedDataComponentEntity elt);
    }
}
