/*
 * Runs one control of the pre-record phase as a workflow node. init finds the control whose type
 * control matches this node's in the record's pre-record control list, remembers the controls
 * before and after it, and adds a tab for it to the execution context's custom tab bar. For
 * version 1 records that list is not read from the record; it is built here from the record's
 * supplier and joined element. execute then publishes the current, next and previous controls to
 * the context. onItemSelected stores or deletes the chosen response, recomputes and saves the
 * control state, clears dependent later magic-filter controls and refreshes the footer.
 * onValidationItemSelected checks the controls and leaves the node by a transition. init must run
 * first, because the other methods read mRecordViewBean and mCurrentControlViewBean, which it
 * sets.
 */
package com.seltaren.eezytrace.workflow.record.phase.preRecord;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.utils.EezyTraceMainFragment;
import com.seltaren.eezytrace.app.fragment.utils.IEezyTraceFragment;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.helper.EezyTraceFooterHelper;
import com.seltaren.eezytrace.app.helper.PreControlHelper;
import com.seltaren.eezytrace.app.helper.TypeControlHelper;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.beans.record.ControlResponseViewBean;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.enums.EnumElementList;
import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.enums.workflow.EnumWorkflowVersion;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.common.ControlStateDAO;
import com.seltaren.eezytrace.database.dao.common.TypeResponseDAO;
import com.seltaren.eezytrace.database.dao.element.ElementListRelationDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeControlDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.common.ControlState;
import com.seltaren.eezytrace.models.common.Frequence;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.element.ElementList;
import com.seltaren.eezytrace.models.element.ElementListRelation;
import com.seltaren.eezytrace.models.feedstock.Feedstock;
import com.seltaren.eezytrace.models.filter.Filter;
import com.seltaren.eezytrace.models.meals.Meals;
import com.seltaren.eezytrace.models.recipe.Recipe;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.residual.Residual;
import com.seltaren.eezytrace.models.thing.Thing;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.models.zone.Zone;
import com.seltaren.eezytrace.workflow.AbstractNode;
import com.seltaren.eezytrace.workflow.record.ExecutionContext;
import com.seltaren.eezytrace.workflow.record.phase.PreRecordPhaseNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ControlNode extends PreRecordPhaseNode {

    private static Logger mLogger = Logger.getLogger(ControlNode.class);
    /**
     * Current, next and previous controls as resolved by initPreviousAndNextAndCurrentControl;
     * next and previous are null at the ends of the control list.
     */
    protected ControlViewBean mCurrentControlViewBean;
    protected ControlViewBean mNextControlViewBean;
    protected ControlViewBean mPreviousControlViewBean;
    protected RecordViewBean mRecordViewBean;
    /**
     * Tag of this node's tab, from PreControlHelper.getTabTag, used to add the tab and to address
     * it later.
     */
    protected String mTabTag;
    protected TypeControl mTypeControl;
    /**
     * Optional preset filter; init writes it into the current control as an ELEMENT response, but
     * only while the record is still in the pre-record phase.
     */
    private Filter mFilter;
    /**
     * Decides whether the tab is VISIBLE or GONE; init forces it to true once the record has left
     * the pre-record phase.
     */
    protected boolean mIsFirstView;

    public ControlNode(TypeRecord typeRecord, AbstractNode<ExecutionContext> parentNode, TypeControl typeControl, Filter filter, boolean isFirstView) {
        super(typeRecord, parentNode);
        this.mTypeControl = typeControl;
        this.mFilter = filter;
        this.mIsFirstView = isFirstView;
    }

    /**
     * Returns SUCCESS when the response holds a joined element for its own element type, or when
     * its control's type control has format BARCODE_INTERPRETER and a text response is present;
     * otherwise, including a null response, returns ONGOING. executionContext is not read here,
     * but FilterNode's override uses it.
     */
    protected EnumControlState manageStateOfControlWithResponse(ControlResponseViewBean controlBeanResponse, ExecutionContext executionContext) {
        return ((controlBeanResponse != null && controlBeanResponse.getJoinedElement(controlBeanResponse.getElementType()) != null)
                || (controlBeanResponse != null && controlBeanResponse.getControl().getTypeControl().getFormat().equals(EnumFormat.BARCODE_INTERPRETER) && controlBeanResponse.getTextResponse() != null))
                ? EnumControlState.SUCCESS : EnumControlState.ONGOING;
    }

    /**
     * Builds or reads the ordered pre-record controls and picks the one whose type control id
     * equals mTypeControl's, plus its neighbours. For example, with controls [A, B, C] and a match
     * on B (i = 1), previous is A and next is C; with a match on A, previous is null and next is
     * B. Throws PlatformException if no control has ever been set as current.
     */
    protected void initPreviousAndNextAndCurrentControl() throws PlatformException {
        List<ControlViewBean> controls;

        // Version 1 records have no stored pre-record controls, so up to two synthetic ones are
        // made here from the record's own fields.
        if (EnumWorkflowVersion.isVersion_1(mRecordViewBean.getRecordCreationVersion())) {
            controls = new ArrayList<>();

            // The supplier control gets idOnTablet -1 and position 1, and the joined element
            // control gets -2 and 2, so when both exist the supplier control comes first in the
            // list.
            if (mRecordViewBean.getSupplier() != null) {
                ControlViewBean supplierControl = new ControlViewBean();
                supplierControl.setRecord(mRecordViewBean.getIdOnTablet());
                supplierControl.setIdOnTablet(-1);
                supplierControl.setPosition(1);
                supplierControl.setUuid(mRecordViewBean.getUuid());
                supplierControl.setCreationDate(mRecordViewBean.getCreationDate());
                supplierControl.setTitle(mRecordViewBean.getTitle());
                supplierControl.setPhase(EnumPhaseTypeControl.PRE_RECORD);

                // Stored in state SUCCESS because its answer is already taken from the record's
                // supplier.
                ControlState controlState = ControlStateDAO.getInstance().findById(EnumControlState.SUCCESS.getId());

                supplierControl.setState(controlState);
                // The type control is chosen among the type record's pre-record type controls by
                // the SUPPLIER element list; the matching loop below compares it against
                // mTypeControl.
                TypeControl supplierTypeControl = TypeControlHelper.getTypeControlbyEnumElementList(
                        TypeControlDAO.getInstance().findByTypeRecord(mRecordViewBean.getTypeRecord(), EnumPhaseTypeControl.PRE_RECORD), EnumElementList.SUPPLIER);
                supplierControl.setTypeControl(supplierTypeControl);
                List<ControlResponseViewBean> supplierResponses = new ArrayList<>();
                ControlResponseViewBean controlBeanResponse = new ControlResponseViewBean();
                controlBeanResponse.setElementType(EnumElementList.SUPPLIER);
                controlBeanResponse.setSupplier(mRecordViewBean.getSupplier());
                controlBeanResponse.setControl(supplierControl);

                // The supplier filter is copied only when the record has one, so the response's
                // filter is otherwise left as the bean created it.
                if (mRecordViewBean.getFilterSupplier() != null) {
                    controlBeanResponse.setFilter(mRecordViewBean.getFilterSupplier());
                }

                TypeResponse typeResponse = TypeResponseDAO.getInstance().findById(TypeResponse.EnumTypeResponse.ELEMENT.getId());
                controlBeanResponse.setTypeResponse(typeResponse);
                supplierResponses.add(controlBeanResponse);
                supplierControl.setControlResponses(supplierResponses);
                supplierControl.setVisibleInHistory(true);
                controls.add(supplierControl);
            }

            if (mRecordViewBean.getJoinedElement() != null) {
                ControlViewBean joinednElementControl = new ControlViewBean();
                joinednElementControl.setRecord(mRecordViewBean.getIdOnTablet());
                joinednElementControl.setIdOnTablet(-2);
                joinednElementControl.setPosition(2);
                // A new ElementList is made only to carry the joined element's label for this
                // synthetic control.
                ElementList elementList = new ElementList();
                elementList.setLabel(mRecordViewBean.getJoinedElement().getLabel());
                joinednElementControl.setElementList(elementList);
                joinednElementControl.setCreationDate(mRecordViewBean.getCreationDate());
                joinednElementControl.setTitle(mRecordViewBean.getTitle());
                joinednElementControl.setPhase(EnumPhaseTypeControl.PRE_RECORD);
                ControlState controlState = ControlStateDAO.getInstance().findById(EnumControlState.SUCCESS.getId());
                joinednElementControl.setState(controlState);
                // Type control and element type both come from the joined element's
                // EnumElementList type, so a feedstock joined element matches the FEEDSTOCK
                // pre-record type control.
                TypeControl typeControl = TypeControlHelper.getTypeControlbyEnumElementList(
                        TypeControlDAO.getInstance().findByTypeRecord(mRecordViewBean.getTypeRecord(), EnumPhaseTypeControl.PRE_RECORD), EnumElementList.getEnumType(mRecordViewBean.getJoinedElement()));
                joinednElementControl.setTypeControl(typeControl);
                List<ControlResponseViewBean> joinednElementResponses = new ArrayList<>();
                ControlResponseViewBean controlBeanResponse = new ControlResponseViewBean();
                controlBeanResponse.setElementType(EnumElementList.getEnumType(mRecordViewBean.getJoinedElement()));
                TypeResponse typeResponse = TypeResponseDAO.getInstance().findById(TypeResponse.EnumTypeResponse.ELEMENT.getId());
                controlBeanResponse.setTypeResponse(typeResponse);

                // The switch stores the joined element in the typed field of the response that
                // matches its element type; the three zone kinds share the zone field. Types not
                // listed, or a null element type, fall back to the generic element field.
                if (controlBeanResponse.getElementType() != null) {
                    switch (controlBeanResponse.getElementType()) {
                        case FEEDSTOCK:
                            controlBeanResponse.setFeedstock((Feedstock) mRecordViewBean.getJoinedElement());
                            break;
                        case MEALS:
                            controlBeanResponse.setMeals((Meals) mRecordViewBean.getJoinedElement());
                            break;
                        case ZONE_STANDARD:
                        case ZONE_STOCKAGE:
                        case ZONE_MOBILE:
                            controlBeanResponse.setZone((Zone) mRecordViewBean.getJoinedElement());
                            break;
                        case RESIDUAL:
                            controlBeanResponse.setResidual((Residual) mRecordViewBean.getJoinedElement());
                            break;
                        case FREQUENCE:
                            controlBeanResponse.setFrequence((Frequence) mRecordViewBean.getJoinedElement());
                            break;
                        case THING:
                            controlBeanResponse.setThing((Thing) mRecordViewBean.getJoinedElement());
                            break;
                        case RECIPE:
                            controlBeanResponse.setRecipe((Recipe) mRecordViewBean.getJoinedElement());
                            break;
                        default:
                            controlBeanResponse.setElement((Element) mRecordViewBean.getJoinedElement());
                            break;
                    }
                } else {
                    controlBeanResponse.setElement((Element) mRecordViewBean.getJoinedElement());
                }
                controlBeanResponse.setControl(joinednElementControl);
                joinednElementResponses.add(controlBeanResponse);
                joinednElementControl.setControlResponses(joinednElementResponses);
                joinednElementControl.setVisibleInHistory(true);

                // Setting the filter after the response is added still takes effect, because the
                // list holds the same response object.
                if (mRecordViewBean.getFilter() != null) {
                    controlBeanResponse.setFilter(mRecordViewBean.getFilter());
                }

                controls.add(joinednElementControl);
            }


        } else {
            // Other versions use the pre-record controls already kept on the record.
            controls = mRecordViewBean.getControlsByPhase(EnumPhaseTypeControl.PRE_RECORD);
        }

        // A null list skips the search, so the method then throws unless a current control was set
        // by an earlier call.
        if (controls != null) {
            for (int i = 0; i < controls.size(); i++) {
                ControlViewBean controlBean = controls.get(i);

                // Objects.equals compares the ids without risk on null, and two null ids count as
                // equal.
                if (Objects.equals(controlBean.getTypeControl().getId(), mTypeControl.getId())) {

                    // The current control is set only once, so a repeated call keeps the bean that
                    // onItemSelected may have replaced, while its neighbours are found again.
                    if (mCurrentControlViewBean == null) {
                        mCurrentControlViewBean = controlBean;
                    }

                    // Both neighbours are cleared before being set, so a match at either end
                    // leaves the missing side null.
                    mPreviousControlViewBean = null;
                    mNextControlViewBean = null;

                    if (i > 0) {
                        mPreviousControlViewBean = controls.get(i - 1);
                    }

                    if (i < controls.size() - 1) {
                        mNextControlViewBean = controls.get(i + 1);
                    }
                    break;
                }
            }
        }

        if (mCurrentControlViewBean == null) {
            throw new PlatformException(CodeException.OBJECT_NULL, "currentControlbean can not be null in ControlNode (PRE_CONTROL phase).");
        }
    }

    /**
     * Resolves the controls, applies the preset filter, then registers the tab with its fragment
     * class, arguments, icon, state and visibility. The ELEMENT response passed for the filter is
     * a map with the single key "filter".
     */
    @Override
    protected void init(ExecutionContext executionContext) throws PlatformException {
        mRecordViewBean = executionContext.getRecordViewBean();
        initPreviousAndNextAndCurrentControl();

        if (mRecordViewBean.isInPreRecordPhase() && mFilter != null) {
            Map<String, Object> resp = new HashMap<>();
            resp.put("filter", mFilter);
            ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.ELEMENT, resp);
            PreControlHelper.createOrUpdateResponses(mCurrentControlViewBean, responseBean.getTypeResponse(), responseBean.getValueResponse(), false);
        }

        String iconName = null;

        if (mTypeControl.getIcon() != null) {
            iconName = mTypeControl.getIcon().getName();
        }

        // The fragment class is chosen from the type control's format, and the arguments carry the
        // current, previous and next controls.
        mTabTag = PreControlHelper.getTabTag(mCurrentControlViewBean);
        Class<? extends Fragment> fragmentClass = EnumFormat.getControlFragmentClass(mTypeControl);
        Bundle args = ControlHelper.getArguments(mCurrentControlViewBean, mPreviousControlViewBean, mNextControlViewBean);
        // The tab shows the control's stored state, converted from its ControlState id.
        EnumControlState state = EnumControlState.getState(mCurrentControlViewBean.getState().getId());

        // Once the record has left the pre-record phase, every control tab is shown, whatever was
        // passed to the constructor.
        if (mRecordViewBean != null && !mRecordViewBean.isInPreRecordPhase()) {
            mIsFirstView = true;
        }

        // The icon name and hash are passed only when the type control has an icon; -1 takes the
        // place of the drawable resource that FilterNode supplies.
        executionContext.getCustomTab().addControlTab(mTabTag, fragmentClass, args, iconName,
                mTypeControl.getIcon() != null ? mTypeControl.getIcon().getHash() : null, -1, state, mIsFirstView ? View.VISIBLE : View.GONE);
        addTab(executionContext, mTabTag, state);

        // Moves to the next tab only when the activity is a ProcessusActivity with no dialog pager
        // view open (-1) and no tab tag waiting to be displayed.
        if (executionContext.getActivity() instanceof ProcessusActivity && ((ProcessusActivity) executionContext.getActivity()).currentOpenedViewOfDialogPager == -1
                && ((ProcessusActivity) executionContext.getActivity()).getCurrentTabToDisplayTag() == null) {
            executionContext.getCustomTab().selectNextTab(false);
        }

        // When this node's tab is the only one, the first screen is forced to display.
        if (executionContext.getCustomTab().getCountOfTabs() == 1) {
            executionContext.getCustomTab().forceFirstScreenDisplay(false);
        }
    }

    /**
     * Publishes the controls found in init so that other code working through the context sees
     * this node's current, next and previous controls.
     */
    @Override
    protected void execute(ExecutionContext executionContext) throws PlatformException {
        executionContext.setCurrentControl(mCurrentControlViewBean);
        executionContext.setCurrentNextCtrl(mNextControlViewBean);
        executionContext.setCurrentPreviousCtrl(mPreviousControlViewBean);
    }

    @Override
    protected void onLeave(ExecutionContext executionContext, String transition) throws PlatformException {
    }

    /**
     * Ignored unless PreControlHelper allows this control's value to change. Only the first
     * response bean is used. A null control is logged and nothing else happens.
     */
    @Override
    public void onItemSelected(ExecutionContext executionContext, EezyTraceMainFragment recordMainFragment, ControlViewBean controlViewBean, IEezyTraceFragment fragment, List<ResponseBean> responseBeans) {
        if (PreControlHelper.checkIfControlCanChangeValue(executionContext.getRecordViewBean(), mTypeControl, mTypeRecord)) {

            if (controlViewBean == null) {
                mLogger.error("Control can't null in save PreRecondControl temporary.", new PlatformException(CodeException.STANDARD_EXCEPTION, "Control can't null in save PreRecordControl temporary."));
            } else {

                if (responseBeans != null && !responseBeans.isEmpty()) {
                    ResponseBean responseBean = responseBeans.get(0);
                    // The response is written only for update beans; the state recompute,
                    // dependent reset and footer refresh below run in either case.
                    if (responseBean.isUpdateResponse()) {
                        try {
                            if (responseBean.isAdd()) {
                                // The last argument is true once the record has left the
                                // pre-record phase, and the same flag is passed to
                                // deleteResponses.
                                PreControlHelper.createOrUpdateResponses(controlViewBean, responseBean.getTypeResponse(), responseBean.getValueResponse(), !mRecordViewBean.isInPreRecordPhase());
                                // After the pre-record phase, the chosen element is also written
                                // into the persisted Record. This happens only for a control with
                                // an element list and an ELEMENT response map, read through its
                                // "elementType" and "element" keys. The record is created from the
                                // view bean, saved, then the view bean is refilled and stored in
                                // the session.
                                if (!mRecordViewBean.isInPreRecordPhase()) {
                                    boolean isMain = controlViewBean.isMain();
                                    if (controlViewBean.getElementList() != null) {
                                        Map<String, Object> preRecordResponseMap = (Map<String, Object>) ControlHelper.getResponse(controlViewBean, TypeResponse.EnumTypeResponse.ELEMENT);
                                        if (preRecordResponseMap != null) {
                                            EnumElementList enumElementList = (EnumElementList) preRecordResponseMap.get("elementType");
                                            AbstractAuditedDataComponentEntity element = (AbstractAuditedDataComponentEntity) preRecordResponseMap.get("element");

                                            Record record = executionContext.getRecordViewBean().create();
                                            PreControlHelper.setElementInRecord(record, enumElementList, element, isMain);
                                            RecordDAO.getInstance().createOrUpdate(record);
                                            RecordViewBean recordViewBean = executionContext.getRecordViewBean();
                                            recordViewBean.fill(record);
                                            SessionApplication.getInstance().setRecord(recordViewBean);
                                        }
                                    }
                                }
                            } else {
                                PreControlHelper.deleteResponses(controlViewBean, !mRecordViewBean.isInPreRecordPhase());
                            }
                        } catch (PlatformException e) {
                            mLogger.error("Error during create, update or delete response temporary.", e);
                        }
                    }

                    List<ControlResponseViewBean> controlBeanResponses = controlViewBean.getResponses();

                    if (controlBeanResponses != null && !controlBeanResponses.isEmpty()) {
                        // The state is taken from the first response. The tab bar is updated only
                        // when this node is the context's current node, but the state is always
                        // saved with the local user.
                        EnumControlState enumControlState = manageStateOfControlWithResponse(controlBeanResponses.get(0), executionContext);

                        if (executionContext.currentNode() == this) {
                            executionContext.getCustomTab().setStateOfTab(enumControlState);
                        }

                        try {
                            PreControlHelper.updateState(enumControlState, controlViewBean, SessionApplication.getInstance().getUserLocal());
                        } catch (DatabaseException e) {
                            mLogger.error("Error during update PreRecordTemporary state control.", e);
                        }
                    }

                    RecordViewBean recordViewBean = executionContext.getRecordViewBean();

                    // Reset later magic filter controls that depend on the changed control
                    for (ControlViewBean mControlViewBean : recordViewBean.getControlsByPhase(EnumPhaseTypeControl.PRE_RECORD)) {

                        // Only controls with a greater position than the changed one, whose type
                        // control is a magic filter and which already hold responses, can be
                        // reset.
                        if (mControlViewBean.getTypeControl().isMagicFilter()
                                && mControlViewBean.getPosition() > controlViewBean.getPosition()
                                && mControlViewBean.getResponses() != null && !mControlViewBean.getResponses().isEmpty()) {

                            List<ElementListRelation> elementListRelations;

                            try {
                                elementListRelations = ElementListRelationDAO.getInstance().findBy(controlViewBean.getElementList(), mControlViewBean.getElementList());

                                // An ElementListRelation between the changed control's element
                                // list and the later one means the later answer depends on this
                                // one, so its responses are deleted and its tab state is
                                // recomputed from whatever remains.
                                if (elementListRelations != null && !elementListRelations.isEmpty()) {
                                    PreControlHelper.deleteResponses(mControlViewBean, false);
                                    ControlResponseViewBean response = null;

                                    if (mControlViewBean.getResponses() != null && !mControlViewBean.getResponses().isEmpty()) {
                                        response = mControlViewBean.getResponses().get(0);
                                    }

                                    // With no response left, the null is passed on and gives
                                    // ONGOING; the tab is addressed by its own tag, not the
                                    // current one.
                                    EnumControlState enumControlState = manageStateOfControlWithResponse(response, executionContext);
                                    String tabTag = PreControlHelper.getTabTag(mControlViewBean);
                                    executionContext.getCustomTab().setStateOfTab(tabTag, enumControlState);
                                }
                            } catch (PlatformException e) {
                                mLogger.error("Error during search ElementListRelation.", e);
                            }
                        }
                    }
                    // The passed-in control becomes the current one for this node and for the
                    // context.
                    mCurrentControlViewBean = controlViewBean;
                    executionContext.setCurrentControl(mCurrentControlViewBean);

                    // Footer refresh errors are logged against the fragment's application context
                    // and not rethrown.
                    if (fragment != null) {
                        try {
                            fragment.refreshFooter();
                        } catch (PlatformException e) {
                            mLogger.error(fragment.getActivity().getApplicationContext(), "Error during refreshData in save control temporary (ELEMENT phase).", e);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRefreshFooter(ExecutionContext executionContext) {
        EezyTraceFooterHelper.refreshFooterPreRecordPhase(executionContext, true);
    }

    /**
     * For records not of workflow version 1, every control must hold an element; otherwise a toast
     * shows and the node stays. Then, if the record has a tablet id, the end-of-phase result picks
     * the transition: true leaves by "success", false by "failure", and null by the default
     * transition. A record without a tablet id always leaves by the default transition.
     */
    @Override
    public void onValidationItemSelected(ExecutionContext executionContext) throws PlatformException {
        RecordViewBean recordViewBean = executionContext.getRecordViewBean();

        if (!EnumWorkflowVersion.isVersion_1(recordViewBean.getRecordCreationVersion()) && !PreControlHelper.checkIfAllControlsHasElement(recordViewBean)) {
            Toast.makeText(executionContext.getActivity().getApplicationContext(), executionContext.getActivity().getString(R.string.missing_element_pre_record), Toast.LENGTH_LONG).show();
        } else {
            if (executionContext.getRecordViewBean().getIdOnTablet() != null) {
                Boolean transitionSuccess = treatmentEndControlPhaseNode(executionContext);

                if (transitionSuccess != null && transitionSuccess) {
                    leave(executionContext, "success");
                } else if (transitionSuccess != null) {
                    leave(executionContext, "failure");
                } else {
                    leave(executionContext);
                }
            } else {
                leave(executionContext);
            }
        }
    }
}
