/*
 * Tracks where a run stands in a node tree. A node's enter calls enterNode, which sets the current
 * node and runs that node's init only the first time. leaveNode moves the cursor to the parent, or
 * to null at a root. start begins a run; moveToNode jumps the cursor and executes directly.
 */
package com.seltaren.eezytrace.workflow;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.workflow.record.phase.PreRecordPhaseNode;

import java.util.HashSet;
import java.util.Set;

public class AbstractExecutionContext<T extends AbstractExecutionContext> {

    /**
     * This is the current node which the execution is at.
     */
    private AbstractNode<T> currentNode;
    private AbstractNode<T> rootNode;
    /**
     * Nodes whose init has already run; enterNode checks this so init is not repeated.
     */
    private Set<AbstractNode<T>> initiatedNodes = new HashSet<>();

    public AbstractExecutionContext(AbstractNode<T> rootNode) {
        this.rootNode = rootNode;
    }

    /**
     * Enters the node passed in, not the rootNode field set by the constructor.
     */
    public void start(AbstractNode<T> rootNode) throws PlatformException {
        rootNode.enter((T) this);
    }

    protected void leaveNode() {
        if (currentNode.getParentNode() != null) {
            this.currentNode = currentNode.getParentNode();
        } else
            this.currentNode = null;
    }

    protected void enterNode(AbstractNode<T> node) throws PlatformException {
        this.currentNode = node;
        if (!initiatedNodes.contains(node))
            initNode(node);
    }

    public void initNode(AbstractNode<T> node) throws PlatformException {
        node.init((T) this);
        initiatedNodes.add(node);
        // a pre-record phase also initializes its children right away
        if (node instanceof PreRecordPhaseNode) {
            // The children's init runs now and they are recorded, so entering them later skips
            // init.
            for (AbstractNode n : ((PreRecordPhaseNode) node).getChildren()) {
                n.init((T) this);
                initiatedNodes.add(n);
            }

        }
    }


    public AbstractNode<T> currentNode() {
        return currentNode;
    }


    public void moveToNode(AbstractNode<T> n) throws PlatformException {
        this.currentNode = n;
        // Skips enterNode and the node's enter, so neither init nor onEnter listeners run here.
        n.execute((T) this);
    }

}
