/*
 * Builds the node graph for one record type and then starts walking it. init() sorts the type's
 * controls and visits each phase in enum order. For each phase it creates the phase node, hangs
 * action nodes under it according to the record type's flags, appends any END type actions and
 * closes the phase with an EndNode. The pre-record phase gets one control node per pre-record
 * control, preceded by a filter node when the control has several active filters. Control-phase
 * outcomes are joined to the success and failure phases through named transitions. init() then
 * initialises only the pre-record node for a new or still pre-record record, or every top-level
 * phase for a resumed one. execute() enters the matching node.
 */
package com.seltaren.eezytrace.workflow.record;

import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.filter.FilterDAO;
import com.seltaren.eezytrace.database.dao.filter.FilterListDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.models.filter.FilterList;
import com.seltaren.eezytrace.models.typeRecord.TypeAction;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.workflow.AbstractNode;
import com.seltaren.eezytrace.workflow.AbstractRecordNode;
import com.seltaren.eezytrace.workflow.EndNode;
import com.seltaren.eezytrace.workflow.WorkflowNode;
import com.seltaren.eezytrace.workflow.record.action.ActionCorrectiveActionNode;
import com.seltaren.eezytrace.workflow.record.action.AlertYourManagerActionNode;
import com.seltaren.eezytrace.workflow.record.action.AnomalySheetActionNode;
import com.seltaren.eezytrace.workflow.record.action.TodoActionNode;
import com.seltaren.eezytrace.workflow.record.action.TypeActionFactory;
import com.seltaren.eezytrace.workflow.record.action.WantToPrintActionNode;
import com.seltaren.eezytrace.workflow.record.phase.ControlPhaseNode;
import com.seltaren.eezytrace.workflow.record.phase.PhaseNode;
import com.seltaren.eezytrace.workflow.record.phase.PreFailurePhaseNode;
import com.seltaren.eezytrace.workflow.record.phase.PreRecordPhaseNode;
import com.seltaren.eezytrace.workflow.record.phase.PreSuccessPhaseNode;
import com.seltaren.eezytrace.workflow.record.phase.preRecord.ControlNode;
import com.seltaren.eezytrace.workflow.record.phase.preRecord.FilterNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A workflow node whose whole structure is derived from the TypeRecord given to the constructor.
 */
public class RecordWorkflow extends WorkflowNode<ExecutionContext> {

    //=========================================================================//
    // ATTRIBUTES																																													//
    //=========================================================================//
    private static final Logger mLogger = Logger.getLogger(RecordWorkflow.class);
    private final TypeRecord typeRecord;

    //=========================================================================//
    // CONSTRUCTOR																																														//
    //=========================================================================//
    public RecordWorkflow(TypeRecord typeRecord) {
        this.typeRecord = typeRecord;
    }

    //=========================================================================//
    // METHODS																																												//
    //=========================================================================//
    // Inherited methods from WorkflowNode

    @Override
    protected void init(ExecutionContext context) throws PlatformException {
        Map<EnumPhaseTypeControl, List<TypeControl>> typeControlsByPhases = new HashMap<EnumPhaseTypeControl, List<TypeControl>>();

        // Sort typeControl to have the right order
        List<TypeControl> typeControlsSorted = new ArrayList<TypeControl>(this.typeRecord.getTypeControls());
        // Sorts the record type's controls by ascending position.
        Collections.sort(typeControlsSorted, new Comparator<TypeControl>() {
            @Override
            public int compare(TypeControl lhs, TypeControl rhs) {
                return lhs.getPosition() - rhs.getPosition();
            }
        });

        // Order by phase
        for (TypeControl typeControl : typeControlsSorted) {
            List<TypeControl> typeControls = typeControlsByPhases.get(typeControl.getPhase());
            if (typeControls == null) {
                typeControls = new ArrayList<TypeControl>();
                typeControlsByPhases.put(typeControl.getPhase(), typeControls);
            }

            typeControls.add(typeControl);
        }

        // Workflow:
        // for each of form (Start TypeAction of the phase -> controls of the phase -> filter phase -> end TypeAction of the phase)
        //              (Pre record phase -> Control phase -> Pre success | Pre failure (depending on the result of the controls))
        ControlPhaseNode controlPhaseNode = null;

        // (Filters if pre record)
        List<AbstractNode> addedPreRecordNodes = null;

        // The switch depends on CONTROL being visited before PRE_SUCCESS and PRE_FAILURE.
        // Otherwise controlPhaseNode is still null there, which fails the assert, or, with asserts
        // off, throws a NullPointerException on addTransition. Likewise PRE_RECORD must come first
        // for its nodes to receive the success and failure transitions.
        for (EnumPhaseTypeControl typeControlPhase : EnumPhaseTypeControl.values()) {
            // Pre TypeAction
            List<TypeAction> preTypeActions = this.typeRecord.getTypeActionsByPhaseAndMoment(typeControlPhase, EnumPhaseTypeControl.EnumMoment.START);
            // START type actions are not supported: any configured for a phase aborts init with a
            // PlatformException.
            if (preTypeActions != null && !preTypeActions.isEmpty()) {
                throw new PlatformException(CodeException.STANDARD_NOT_IMPLEMENTED, "Start TypeAction is not implement.");
            }

            // Set by each case to the node that receives this phase's END actions and its closing
            // EndNode.
            WorkflowNode<ExecutionContext> endNodeParent = null;

            // PhaseNode
            switch (typeControlPhase) {
                case PRE_RECORD:
                    // The pre-record phase node becomes a direct child of the workflow, and its
                    // filter and control nodes are built under it straight away.
                    PreRecordPhaseNode preRecordPhaseNode = (PreRecordPhaseNode) this.addChildWithDefaultTransition(new PreRecordPhaseNode(this.typeRecord, this));
                    addedPreRecordNodes = addPreRecordChild(preRecordPhaseNode);
                    endNodeParent = preRecordPhaseNode;
                    break;
                case CONTROL:
                    // Kept in a local so the later success and failure phases can attach their
                    // named transitions to it.
                    controlPhaseNode = new ControlPhaseNode(this.typeRecord, this);
                    endNodeParent = (WorkflowNode) addChildWithDefaultTransition(controlPhaseNode);
                    break;
                case PRE_SUCCESS:
                    // Unlike the pre-record and control phases, this node is not added as a child
                    // of the workflow. It is reachable only through the "success" transitions set
                    // below.
                    PreSuccessPhaseNode preSuccessPhaseNode = new PreSuccessPhaseNode(this.typeRecord, this);
                    endNodeParent = preSuccessPhaseNode;
                    assert (controlPhaseNode != null);
                    controlPhaseNode.addTransition("success", preSuccessPhaseNode);

                    if(addedPreRecordNodes != null){
                        // Ajoute les filtres pour revenir
                        addTransitionForPreRecordNodes(preSuccessPhaseNode, addedPreRecordNodes);
                    }

                    // Actions
                    if (this.typeRecord.isPrintable()) {
                        WantToPrintActionNode wantToPrintActionNode = new WantToPrintActionNode(this.typeRecord);
                        preSuccessPhaseNode.addChildWithDefaultTransition(wantToPrintActionNode);
                    }

                    if (this.typeRecord.isAnomalySheet()) {
                        AnomalySheetActionNode anomalySheetActionNodeSuccess = new AnomalySheetActionNode(this.typeRecord);
                        // The success anomaly sheet is added without a default transition into it.
                        // It is reached only by the control phase's "success_with_anomaly_sheet"
                        // outcome, continues to the success phase by default, and can go back to
                        // the control phase.
                        preSuccessPhaseNode.addChild(anomalySheetActionNodeSuccess);
                        controlPhaseNode.addTransition("success_with_anomaly_sheet", anomalySheetActionNodeSuccess);
                        anomalySheetActionNodeSuccess.addDefaultTransition(preSuccessPhaseNode);
                        anomalySheetActionNodeSuccess.addTransition("back", controlPhaseNode);
                    }

                    TodoActionNode todoActionNodeSuccess = new TodoActionNode();
                    preSuccessPhaseNode.addChildWithDefaultTransition(todoActionNodeSuccess);


                    break;
                case PRE_FAILURE:
                    // Like the success phase, the failure phase is reached only through "failure"
                    // transitions, not as a workflow child.
                    PreFailurePhaseNode preFailurePhaseNode = new PreFailurePhaseNode(this.typeRecord, this);
                    endNodeParent = preFailurePhaseNode;
                    assert (controlPhaseNode != null);
                    controlPhaseNode.addTransition("failure", preFailurePhaseNode);

                    if(addedPreRecordNodes != null){
                        // Ajoute les filtres pour revenir
                        addTransitionForPreRecordNodes(preFailurePhaseNode, addedPreRecordNodes);
                    }

                    // Actions
                    if (this.typeRecord.isAnomalySheet()) {
                        AnomalySheetActionNode anomalySheetActionNode = new AnomalySheetActionNode(this.typeRecord);
                        preFailurePhaseNode.addChildWithDefaultTransition(anomalySheetActionNode);
                        anomalySheetActionNode.addTransition("back", controlPhaseNode);
                    }

                    if (this.typeRecord.isShowActionCorrectiveInTab()) {
                        ActionCorrectiveActionNode actionCorrectiveActionNode = new ActionCorrectiveActionNode();
                        preFailurePhaseNode.addChildWithDefaultTransition(actionCorrectiveActionNode);
                        actionCorrectiveActionNode.addTransition("back", controlPhaseNode);
                    }

                    if (!this.typeRecord.isAnomalySheet() && !this.typeRecord.isShowActionCorrectiveInTab()) {
                        AlertYourManagerActionNode alertYourManagerActionNode = new AlertYourManagerActionNode(this.typeRecord);
                        preFailurePhaseNode.addChildWithDefaultTransition(alertYourManagerActionNode);
                    }

                    if (this.typeRecord.isPrintable()) {
                        WantToPrintActionNode wantToPrintActionNode = new WantToPrintActionNode(this.typeRecord);
                        preFailurePhaseNode.addChildWithDefaultTransition(wantToPrintActionNode);
                    }

                    TodoActionNode todoActionNodeFailure = new TodoActionNode();
                    preFailurePhaseNode.addChildWithDefaultTransition(todoActionNodeFailure);

                    break;
            }

            // Post TypeAction
            List<TypeAction> postTypeActions = this.typeRecord.getTypeActionsByPhaseAndMoment(typeControlPhase, EnumPhaseTypeControl.EnumMoment.END);
            // Each END type action is turned into a node by the factory and chained after the
            // phase's own actions.
            for (TypeAction typeAction : postTypeActions)
            {
                assert (endNodeParent != null);
                endNodeParent.addChildWithDefaultTransition(this.createActionNode(typeAction));
            }

            // Default EndNode
            assert (endNodeParent != null);
            // Every phase chain ends with its own EndNode, added after all actions.
            endNodeParent.addChildWithDefaultTransition(new EndNode<ExecutionContext>());
        }

        // Initialize every node (PreRecord, Control (ou quand il y a une reprise) or PreSuccess or PreFailure)
        if ((context.getRecordViewBean() == null ||context.getRecordViewBean().isInPreRecordPhase())) {
            // Initialise the pre-record-nodes
            for (AbstractNode<ExecutionContext> workflowNode : this.children) {
                // For a new record, or one still in pre-record, only the pre-record phase is
                // initialised. The other phases are left uninitialised at this point.
                if (workflowNode instanceof PreRecordPhaseNode) {
                    context.initNode(workflowNode);
                    // The tab widget is told to show its first screen only when it exists and
                    // already holds at least one tab.
                    if (context.getCustomTab() != null && context.getCustomTab().getCountOfTabs() > 0)
                    {
                        context.getCustomTab().forceFirstScreenDisplay(true);
                    }
                }
            }
        } else {
            // Initialise every phase node
            for (AbstractNode<ExecutionContext> workflowNode : this.children) {
                // Resuming a record past pre-record: every direct child is initialised, which here
                // means the pre-record and control phase nodes.
                context.initNode(workflowNode);
            }
        }
    }

    @Override
    protected void execute(ExecutionContext context) throws PlatformException {
        // A workflow with no children finishes at once.
        if (this.children.isEmpty()) {
            this.leave(context);
        } else {
            // A record already past pre-record resumes at the control phase rather than restarting
            // from pre-record.
            if(context.getRecordViewBean() != null && !context.getRecordViewBean().isInPreRecordPhase()){
                // Find ControlPhaseNode and continue to walk node
                AbstractNode nodetoEnter = null;
                for(AbstractNode abstractNode : children){
                    if(abstractNode instanceof ControlPhaseNode){
                        nodetoEnter = abstractNode;
                        break;
                    }
                }

                // Falls back to the first child when no control phase node was built.
                if(nodetoEnter == null){
                    nodetoEnter = this.children.get(0);
                }

                // For a new record, or one still in pre-record, the walk starts at the first
                // child, the phase node init added first.
                nodetoEnter.enter(context);
            }else {
                // Go to first node
                this.children.get(0).enter(context);
            }
        }
    }

    /**
     * A new factory is created per call. It builds the node from the action's code and may throw
     * PlatformException.
     */
    private AbstractRecordNode createActionNode(TypeAction typeAction) throws PlatformException {
        return new TypeActionFactory().getInstanceWithCode(typeAction);
    }

    private List<AbstractNode> addPreRecordChild(PreRecordPhaseNode preRecordPhaseNode) {
        // Builds the pre-record children in position order and returns them so that the success
        // and failure phases can later add transitions from them.
        List<TypeControl> preRecordTypeControls = this.typeRecord.getTypeControlsByPhaseAndSortByPosition(EnumPhaseTypeControl.PRE_RECORD);

        // will return all nodes that can be used by pre-record to transit to pre-success and pre-failure
        List<AbstractNode> addedNodes = new ArrayList<>();

        // Only the first node added under the pre-record phase is built with first = true, whether
        // that is a filter or a control node. For example, control A with three filters and
        // control B with none give FilterNode(A, true), ControlNode(A, false), ControlNode(B,
        // false).
        boolean first = true;
        for (TypeControl typeControl : preRecordTypeControls) {

            // Filters
            Filter filter = null;
            FilterList filterList = typeControl.getFilterList();
            // Controls without a filter list skip the lookup and get a control node with no
            // filter.
            if (filterList != null) {
                // get the active filter list
                try {
                    filterList = FilterListDAO.getInstance().findByFilterListActive(filterList);

                    if (filterList != null) {
                        List<Filter> filters = FilterDAO.getInstance().findByFilterList(filterList);
                        if (filters != null) {
                            // Several active filters need a separate filter node so the user can
                            // choose one before the control.
                            if (filters.size() > 1) {
                                addedNodes.add(preRecordPhaseNode.addChildWithDefaultTransition(new FilterNode(this.typeRecord, preRecordPhaseNode, typeControl, first)));
                                first = false;
                            } else if (filters.size() == 1) {
                                // A single filter needs no choice, so it is passed straight to the
                                // control node. Zero filters leave filter null.
                                filter = filters.get(0);
                            }
                        }
                    }
                } catch (DatabaseException e) {
                    // A database failure is logged, not rethrown. The control node is still added,
                    // with no filter.
                    mLogger.error("Error during search FilterList/Filter on typeControl in PreRecordChild (init workflow).", e);
                }
            }

            // Each pre-record control always gets a control node, placed after its filter node if
            // one was added.
            addedNodes.add(preRecordPhaseNode.addChildWithDefaultTransition(new ControlNode(this.typeRecord, preRecordPhaseNode, typeControl, filter, first)));
            first = false;
        }
        return addedNodes;
    }

    private void addTransitionForPreRecordNodes(PhaseNode phaseNode, List<AbstractNode> addedPreRecordNodes) throws PlatformException{
        if(phaseNode instanceof PreSuccessPhaseNode){
            PreSuccessPhaseNode preSuccessPhaseNode = (PreSuccessPhaseNode)phaseNode;
            // Transistion from PreRecord return PreSuccess
            for(AbstractNode abstractNode : addedPreRecordNodes){
                // Only entries that are PreRecordPhaseNode instances get the "success" transition;
                // other entries are skipped.
                if(abstractNode instanceof PreRecordPhaseNode){
                    PreRecordPhaseNode preRecordNodeToTransitToPreSuccess = (PreRecordPhaseNode)abstractNode;
                    preRecordNodeToTransitToPreSuccess.addTransition("success", preSuccessPhaseNode);
                }
            }

        }else if(phaseNode instanceof PreFailurePhaseNode){
            PreFailurePhaseNode preFailurePhaseNode = (PreFailurePhaseNode)phaseNode;
            // Transistion from PreRecord return PreFailure
            for(AbstractNode abstractNode : addedPreRecordNodes){
                if(abstractNode instanceof PreRecordPhaseNode){
                    PreRecordPhaseNode preRecordNodeToTransitToPreFailure = (PreRecordPhaseNode)abstractNode;
                    preRecordNodeToTransitToPreFailure.addTransition("failure", preFailurePhaseNode);
                }
            }
        }else{
            // Only success and failure phases can be linked from pre-record nodes; any other phase
            // type aborts init.
            throw new PlatformException(CodeException.STANDARD_NOT_IMPLEMENTED, "Transition from PreRecordNode to "+phaseNode.getClass().getName()+ " is not implement.");
        }
    }
}
