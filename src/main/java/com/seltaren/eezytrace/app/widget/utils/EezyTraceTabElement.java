/*
 * Mutable holder for one tab element that bundles a tag, a Class object, a position in the tab and
 * a control state. The constructor sets all four together, and each one can be replaced later
 * through its setter.
 */
package com.seltaren.eezytrace.app.widget.utils;

import com.seltaren.eezytrace.common.enums.EnumControlState;

public class EezyTraceTabElement {

    private Class<?> mElementClass;

    private String mTag;

    /**
     * No range check is applied here, in the constructor or in setPosition, so any int is stored
     * as given, including negative values.
     */
    private int mPosition;

    private EnumControlState enumControlState;

    /**
     * Parameters arrive in the order tag, class, position, state, which differs from the field
     * order, so callers must follow this signature.
     */
    public EezyTraceTabElement(String tag, Class<?> classOfElement, int positionInTheTab, EnumControlState state) {
        mElementClass = classOfElement;
        mPosition = positionInTheTab;
        mTag = tag;
        enumControlState = state;
    }

    /**
     * @return the mElementClass
     */
    public Class<?> getElementClass() {
        return mElementClass;
    }

    /**
     * @param mElementClass the mElementClass to set
     */
    public void setElementClass(Class<?> mElementClass) {
        this.mElementClass = mElementClass;
    }

    /**
     * @return the mTag
     */
    public String getTag() {
        return mTag;
    }

    /**
     * @param mTag the mTag to set
     */
    public void setTag(String mTag) {
        this.mTag = mTag;
    }

    /**
     * @return the mPosition
     */
    public int getPosition() {
        return mPosition;
    }

    /**
     * @param mPosition the mPosition to set
     */
    public void setPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    public EnumControlState getEnumControlState() {
        return enumControlState;
    }

    public void setEnumControlState(EnumControlState enumControlState) {
        this.enumControlState = enumControlState;
    }
}
