/*
 * Base for record workflow nodes configured by a TypeAction, which the constructor stores for
 * subclasses to read.
 */
package com.seltaren.eezytrace.workflow.record.action;

import com.seltaren.eezytrace.models.typeRecord.TypeAction;
import com.seltaren.eezytrace.workflow.AbstractRecordNode;

public abstract class AbstractActionNode extends AbstractRecordNode {

    protected TypeAction mTypeAction;

    public AbstractActionNode(TypeAction typeAction) {
        mTypeAction = typeAction;
    }

}
