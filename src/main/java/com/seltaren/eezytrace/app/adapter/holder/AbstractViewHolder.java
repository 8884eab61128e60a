/*
 * Base RecyclerView holder adding one flag, false by default, that says whether the user may
 * change answers; the checklist holder ignores Yes/No taps while it is false.
 */
package com.seltaren.eezytrace.app.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class AbstractViewHolder extends RecyclerView.ViewHolder {

    protected boolean mAuthorizedModification = false;

    public AbstractViewHolder(View itemView) {
        super(itemView);
    }

    public boolean isAuthorizedModification() {
        return mAuthorizedModification;
    }

    public void setAuthorizedModification(boolean isAuthorizedModification) {
        this.mAuthorizedModification = isAuthorizedModification;
    }
}
