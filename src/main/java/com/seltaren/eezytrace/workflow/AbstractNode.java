package com.seltaren.eezytrace.workflow;

import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base node of the workflow graph. It holds outgoing transitions by id, listeners, and a single
 * parent.
 */
public abstract class AbstractNode<T extends AbstractExecutionContext> {

    private Map<String, AbstractNode<T>> outgoingTransitions;
    private List<NodeListener> listeners = new ArrayList();

    //the parent of a node. Any node has a single parent. The root nodes has no parent.

    private AbstractNode<T> parentNode;

    /**
     * Create a new node and set the parent to the given node
     *
     * @param parentNode the parent node
     */
    public AbstractNode(AbstractNode<T> parentNode) {
        this();
        this.parentNode = parentNode;
    }

    /**
     * Create a new node
     */
    public AbstractNode() {
        outgoingTransitions = new HashMap<>();
    }

    /***
     * start the execution of this node with the given ExecutionContext
     *
     * @param context the execution context which leads the execution flow
     */
    public final void enter(T context) throws PlatformException {
        // The context moves to this node, and inits it the first time, before listeners and
        // execute run.
        context.enterNode(this);
        for (NodeListener l : listeners)
            l.onEnter(context);
        execute(context);
    }

    /***
     * stop the execution of this node
     *
     * @param context the execution context which leads the execution flow
     */
    public final void leave(T context) throws PlatformException {
        // Takes the default transition, or the only one if there is just one.
        leave(context, null);
    }

    protected void onLeave(T context, String transitionId) throws PlatformException {
    }


    public final void leave(T context, String transitionId) throws PlatformException {
        // Only the node the context currently sits on may leave.
        if (context.currentNode() != this)
            //TODO: use platform exception
            throw new IllegalStateException("Execution context is not on this node.");

        //If no transition was given, we assume that the user wants to go to the default transition
        if (transitionId == null)
            //if a default transition exists, we use this transition
            if (outgoingTransitions.containsKey("default"))
                transitionId = "default";
                //if there is a single transition, we use it
            else if (outgoingTransitions.size() == 1)
                transitionId = outgoingTransitions.keySet().iterator().next();
            else if (outgoingTransitions.size() > 1)
                throw new IllegalArgumentException("There is more than 1 transition, you must specify which transition to take.");

        // With no transitions at all, transitionId stays null. Listeners then receive null and the
        // flow climbs to the parent.
        for (NodeListener l : listeners)
            l.onLeave(context, transitionId);

        onLeave(context, transitionId);

        // The context steps to the parent before the next node is entered. onFinish listeners
        // therefore see the parent as current.
        context.leaveNode();

        for (NodeListener l : listeners)
            l.onFinish(context);


        // An unknown id throws PlatformException code 1 only after the node has already been left
        // and its listeners told.
        if (transitionId != null) {
            if (outgoingTransitions.containsKey(transitionId))
                outgoingTransitions.get(transitionId).enter(context);
            else
                throw new PlatformException(CodeException.STANDARD_EXCEPTION, "Transition " + transitionId + " not found.");
        }
        //if has no transition, we go to parent (if exists)
        else if (parentNode != null)
            parentNode.leave(context);

    }


    /**
     * add a node listener to this node
     * @param nodeListener the node listener to add
     */
    public final void addListener(NodeListener nodeListener) {
        listeners.add(nodeListener);
    }


    /**
     * add a default transition to this node
     *
     * @param node the target node
     */
    public void addDefaultTransition(AbstractNode<T> node) {
        addTransition("default", node);
    }

    /**
     * Add a transition from this node to a another
     *
     * @param transitionId the id of the transition
     * @param node         the target node
     */
    public void addTransition(String transitionId, AbstractNode<T> node) {
        // A second transition with the same id replaces the earlier target.
        outgoingTransitions.put(transitionId, node);
    }

    /**
     * Check if this node has a transition provided by id
     *
     * @param transitionId the transition id to check
     * @return true if transition exists, else false
     */
    public boolean hasTransition(String transitionId) {
        return outgoingTransitions.containsKey(transitionId);
    }

    /**
     * Used to set the parent of this node. Used when this node is added as child of another
     *
     * @param parentNode the node to set as parent
     */
    protected void setParentNode(AbstractNode<T> parentNode) {
        this.parentNode = parentNode;
    }

    /**
     * Get the parent node
     *
     * @return the parent node
     */
    protected AbstractNode<T> getParentNode() {
        return parentNode;
    }

    /**
     * Return all transitions (as an unmodifiable map to NOT change the map)
     * @return the unmodifiable map
     */
    public Map<String, AbstractNode<T>> getOutgoingTransitions() {
        // Read-only view that still shows transitions added later.
        return Collections.unmodifiableMap(outgoingTransitions);
    }

    /**
     * The real execution of a node. It's in the execution method that logic is written
     *
     * @param context the ExecutionContext used to navigate
     */
    protected abstract void execute(T context) throws PlatformException;

    /**
     * The real initialization of a node. It's in the init method that logic is written
     *
     * @param context the ExecutionContext used to navigate
     */
    protected abstract void init(T context) throws PlatformException;


}
