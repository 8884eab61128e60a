/*
 * Two-option Yes/No holder: the constructor finds each option's background layout and icon, and
 * the two setters keep the pair exclusive by clearing the opposite option whenever one is
 * selected.
 */
package com.seltaren.eezytrace.app.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seltaren.eezytrace.R;

public class BooleanViewHolder extends AbstractViewHolder {
    public RelativeLayout mControlResponseYesBg;
    public ImageView mControlResponseYesImg;
    public RelativeLayout mControlResponseNoBg;
    public ImageView mControlResponseNoImg;

    public BooleanViewHolder(View view) {
        super(view);
        this.mControlResponseYesImg = (ImageView) view.findViewById(R.id.img_yes_response);
        this.mControlResponseNoImg = (ImageView) view.findViewById(R.id.img_no_response);
        this.mControlResponseYesBg = (RelativeLayout) view.findViewById(R.id.response_control_yes);
        this.mControlResponseNoBg = (RelativeLayout) view.findViewById(R.id.response_control_no);
    }

    /**
     * Selecting Yes first clears No if it is selected; passing false clears only Yes and leaves No
     * untouched. Background and icon are changed together so both show the same state.
     */
    protected void setYesSelected(boolean b) {
        if(b && this.mControlResponseNoBg.isSelected()) {
            this.mControlResponseNoBg.setSelected(false);
            this.mControlResponseNoImg.setSelected(false);
        }
        this.mControlResponseYesBg.setSelected(b);
        this.mControlResponseYesImg.setSelected(b);
    }

    /**
     * Mirror of setYesSelected with the roles of Yes and No swapped.
     */
    protected void setNoSelected(boolean b) {
        if(b && this.mControlResponseYesBg.isSelected()) {
            this.mControlResponseYesBg.setSelected(false);
            this.mControlResponseYesImg.setSelected(false);
        }
        this.mControlResponseNoBg.setSelected(b);
        this.mControlResponseNoImg.setSelected(b);
    }
}
