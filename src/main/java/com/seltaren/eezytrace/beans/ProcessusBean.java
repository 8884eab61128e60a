package com.seltaren.eezytrace.beans;

import com.seltaren.eezytrace.models.common.Processus;

/**
 * Wraps a Processus together with a to-do count and an ongoing count. fill does not compute these
 * counts.
 */
public class ProcessusBean extends AbstractBean<Processus> {

    private Processus mProcessus;

    private Long mTodoListNumber;

    private Long mOnGoingListNumber;

    @Override
    public void fill(Processus entity) {
        // Both counts are reset to null so values from an earlier entity never carry over. Callers
        // set them afterwards with the setters.
        this.mProcessus = entity;
        mTodoListNumber = null;
        mOnGoingListNumber = null;
    }

    /**
     * @return the mProcessus
     */
    public Processus getProcessus() {
        return mProcessus;
    }

    /**
     * @param mProcessus
     *            the mProcessus to set
     */
    public void setProcessus(Processus mProcessus) {
        this.mProcessus = mProcessus;
    }

    /**
     * @return the mTodoListNumber
     */
    public Long getTodoListNumber() {
        return mTodoListNumber;
    }

    /**
     * @param mTodoListNumber
     *            the mTodoListNumber to set
     */
    public void setTodoListNumber(Long mTodoListNumber) {
        this.mTodoListNumber = mTodoListNumber;
    }

    /**
     * @return the mOnGoingListNumber
     */
    public Long getOnGoingListNumber() {
        return mOnGoingListNumber;
    }

    /**
     * @param mOnGoingListNumber
     *            the mOnGoingListNumber to set
     */
    public void setOnGoingListNumber(Long mOnGoingListNumber) {
        this.mOnGoingListNumber = mOnGoingListNumber;
    }
}
