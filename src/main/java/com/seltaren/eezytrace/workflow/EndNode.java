/*
 * A final node with no setup. Executing it leaves at once; it has no transitions, so leave passes
 * control to the parent's leave, if a parent exists.
 */
package com.seltaren.eezytrace.workflow;

import com.seltaren.eezytrace.common.exception.PlatformException;

public class EndNode<T extends AbstractExecutionContext> extends AbstractNode<T> {

    @Override
    protected void init(T context) throws PlatformException {
        // empty
    }

    @Override
    protected void execute(T context) throws PlatformException {
        leave(context);
    }

    @Override
    public void addTransition(String transitionId, AbstractNode<T> node){
        // addDefaultTransition calls this too, so an end node gets no transition of any kind.
        throw new IllegalArgumentException("You can't add a transition to a end node.");
    }
}
