package com.seltaren.eezytrace.app.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;

public abstract class AbstractMultiElementViewHolder extends AbstractViewHolder {
    protected TextView elementName;

    protected long id;
    protected RelativeLayout elementValueLayout;
    protected TextView todo;
    /**
     * Null until bindElementInfo runs; subclass click listeners read it when tapped, so they act
     * on the element most recently bound to this recycled row.
     */
    protected AbstractAuditedDataComponentEntity mElement;
    /**
     * Adapter position of the bound row, reported by subclass click handlers; stays 0 until the
     * first bind.
     */
    protected int mPosition = 0;
    protected Context mContext;

    public AbstractMultiElementViewHolder(View view, Context context) {
        super(view);
        elementName = (TextView) view.findViewById(R.id.elementName);

        elementValueLayout = (RelativeLayout) view.findViewById(R.id.elementValueLayout);

        todo = (TextView) view.findViewById(R.id.todo);
        mContext = context;
    }

    public abstract void bindControlInfo(ControlViewBean ctrl);
    public abstract void resetControlInfo();

    /**
     * Overwrites all per-row state, so a recycled holder does not keep the previous element's
     * label, id or position.
     */
    public void bindElementInfo(final AbstractAuditedDataComponentEntity element,
                                int position) {
        this.mElement = element;
        this.mPosition = position;
        elementName.setText(element.getLabel());
        this.id = element.getId().intValue();

        todo.setTag(position);
    }

    public TextView getElementName() {
        return elementName;
    }

    public void setElementName(TextView elementName) {
        this.elementName = elementName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public TextView getTodo() {
        return todo;
    }

    public void setTodo(TextView todo) {
        this.todo = todo;
    }

    public RelativeLayout getElementValueLayout() {
        return elementValueLayout;
    }

    public void setElementValueLayout(RelativeLayout elementValueLayout) {
        this.elementValueLayout = elementValueLayout;
    }

    public int getCurrentPosition() {
        return mPosition;
    }

    public void setCurrentPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    public AbstractAuditedDataComponentEntity getElement() {
        return mElement;
    }

    public void setElement(AbstractAuditedDataComponentEntity element) {
        this.mElement = element;
    }
}
