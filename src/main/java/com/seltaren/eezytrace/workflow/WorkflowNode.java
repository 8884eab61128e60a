package com.seltaren.eezytrace.workflow;

import com.seltaren.eezytrace.common.exception.PlatformException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Add children to a workflow node. The children are automatically linked to the parent and the children are linked together
 */
public abstract class WorkflowNode<T extends AbstractExecutionContext> extends AbstractNode<T> {

    /**
     * Every added child in the order added, whether chained or not.
     */
    protected List<AbstractNode> children = new ArrayList<>();
    protected AbstractNode startNode;

    public WorkflowNode() {
    }

    public WorkflowNode(AbstractNode<T> parentNode) {
        super(parentNode);
    }

    @Override
    protected void execute(T context) throws PlatformException {
        // With no child chained, the node leaves right away.
        if (startNode == null)
            leave(context);
        else
            startNode.enter(context);
    }

    /**
     * This will add a child on the last node of this one and link their together
     *
     * @param child the child to add
     */
    public final AbstractNode<T> addChildWithDefaultTransition(AbstractNode<T> child) {
        //if start node is null, we added the child as start node
        if (startNode == null) {
            startNode = child;
        }
        //else we search the last node of the chain
        else {
            AbstractNode<T> currentNode = startNode;
            Set<AbstractNode<T>> nodes = new HashSet<>();
            // Follows default transitions to the end of the chain. If a node repeats, the loop
            // stops there and that node's default transition is replaced.
            while (currentNode.getOutgoingTransitions().containsKey("default")) {
                if (nodes.contains(currentNode)) break;
                else
                    nodes.add(currentNode);
                currentNode = currentNode.getOutgoingTransitions().get("default");
            }
            // For example, with A→B, adding C gives A→B→C.
            currentNode.addDefaultTransition(child);
        }

        //we finally set the parent of the child, as the current node. This is used to leave the node when all childrens execute leave.
        child.setParentNode(this);
        children.add(child);
        return child;
    }


    /**
     * Add a child without linking to the last one. Just register the parent child relation.
     *
     * @param child the child to be added.
     */
    public final AbstractNode<T> addChild(AbstractNode<T> child) {
        //we set the parent of the child, as the current node. This is used to leave the node when all childrens execute leave.
        child.setParentNode(this);
        // Not reachable through the default chain. Only an explicit transition leads here.
        children.add(child);
        return child;
    }

    /**
     * Returns the live list.
     */
    public List<AbstractNode> getChildren() {
        return children;
    }
}
