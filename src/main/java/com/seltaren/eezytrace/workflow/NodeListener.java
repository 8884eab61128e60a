/*
 * Hooks a node calls, each a no-op here: onEnter before execute, onLeave before the context moves
 * up, onFinish after.
 */
package com.seltaren.eezytrace.workflow;

import com.seltaren.eezytrace.common.exception.PlatformException;

public abstract class NodeListener<T extends AbstractExecutionContext> {

    public void onEnter(T context){

    }

    public void onFinish(T context) throws PlatformException {

    };

    public void onLeave(T context, String transitionId) throws PlatformException {

    };



}
