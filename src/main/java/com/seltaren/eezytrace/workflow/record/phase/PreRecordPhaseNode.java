package com.seltaren.eezytrace.workflow.record.phase;

import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.helper.PreControlHelper;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.app.helper.TypeControlHelper;
import com.seltaren.eezytrace.beans.ResponseBean;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.beans.record.RecordViewBean;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.enums.EnumElementList;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.common.ControlStateDAO;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.IActiveEntity;
import com.seltaren.eezytrace.models.common.TypeResponse;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.models.zone.Surface;
import com.seltaren.eezytrace.workflow.AbstractNode;
import com.seltaren.eezytrace.workflow.record.ExecutionContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class PreRecordPhaseNode extends PhaseNode {

    public PreRecordPhaseNode(TypeRecord typeRecord, AbstractNode<ExecutionContext> parentNode) {
        super(typeRecord, parentNode);
    }

    @Override
    protected void init(ExecutionContext executionContext) throws PlatformException {

        RecordViewBean record = executionContext.getRecordViewBean();

        // A fresh record is stored in both the context and the session, so both refer to the same
        // bean; only this case switches on manual navigation.
        if (record == null) {
            record = RecordHelper.initRecord(mTypeRecord, null, null);
            executionContext.setRecordViewBean(record);
            SessionApplication.getInstance().setRecord(record);
            executionContext.setManualNavigation(true);
        }

        if (SessionApplication.getInstance().getTodoEventBean() != null) {
            //auto PreControl
            for (IActiveEntity element : SessionApplication.getInstance().getTodoEventBean().getChildren()) {
                // The loops cross every child with every control. A Surface child therefore
                // pre-fills every control, whatever its element list, while other entities
                // pre-fill only the controls whose element list type matches.
                for (ControlViewBean controlViewBean : record.getControls()) {
                    if (element instanceof Surface) {
                        //surface : pré-contrôle avec la fréquence si la liste d'éléments en contient une, sinon avec la zone
                        try {
                            if(TypeControlHelper.hasFrequenceElement(TypeControlHelper.getTypeControlElementListMain( SessionApplication.getInstance().getTodoEventBean().getTypeRecord())))
                                createResponsesOfPreControlWithElement(SessionApplication.getInstance().getTodoEventBean().getFrequence(), controlViewBean);
                            else
                                createResponsesOfPreControlWithElement(((Surface) element).getZone(), controlViewBean);
                        } catch (DatabaseException e) {
                            throw e;
                        }
                        // The session surface is set once per control, so after the loops it holds
                        // the last Surface child met.
                        SessionApplication.getInstance().setSurface((Surface) element);
                    } else if (element instanceof AbstractAuditedDataComponentEntity) {
                        // A control without an element list is skipped. Otherwise the element's
                        // enum type must equal the one resolved from the list code, and
                        // Objects.equals also counts two null lookups as equal.
                        if (controlViewBean.getElementList() != null && Objects.equals(EnumElementList.getEnumType((AbstractAuditedDataComponentEntity) element), EnumElementList.getEnumTypeFromCode(controlViewBean.getElementList().getCode()))) {
                            createResponsesOfPreControlWithElement((AbstractAuditedDataComponentEntity) element, controlViewBean);
                        }
                    }
                }
            }
        }

    }

    /**
     * The map carries the element under "element" and its EnumElementList under "elementType". It
     * is wrapped as an ELEMENT response, written into the control's responses, and the control's
     * state is then replaced by the SUCCESS state loaded from the database.
     */
    private void createResponsesOfPreControlWithElement(AbstractAuditedDataComponentEntity element, ControlViewBean controlViewBean) throws PlatformException {
        Map<String, Object> resp = new HashMap<String, Object>();
        resp.put("element", element);
        EnumElementList mEnumElementList = EnumElementList.getEnumType(element);
        resp.put("elementType", mEnumElementList);
        ResponseBean responseBean = new ResponseBean(true, TypeResponse.EnumTypeResponse.ELEMENT, resp);
        PreControlHelper.createOrUpdateResponses(controlViewBean, responseBean.getTypeResponse(), responseBean.getValueResponse(), false);
        controlViewBean.setState(ControlStateDAO.getInstance().findById(EnumControlState.SUCCESS.getId()));
    }

    @Override
    protected void onLeave(ExecutionContext executionContext, String transition) throws PlatformException {
        //on crée l'enregistrement et ses controles si l'enregistrement n'est pas encore en base.
        if (executionContext.getRecordViewBean() != null && executionContext.getRecordViewBean().getIdOnTablet() == null) {
            // A null tablet id marks a record not yet saved, so a record that is already stored is
            // left untouched. The returned bean replaces the context's bean so later phases see
            // the saved one.
            RecordViewBean record = RecordHelper.addControlsAndSaveRecord(executionContext.getRecordViewBean(), true);
            executionContext.setRecordViewBean(record);
        } else if (executionContext.getRecordViewBean() == null)
            throw new PlatformException(CodeException.STANDARD_EXCEPTION, "Error during onLeave PreRecordPhaseNode : record is null.");
        
    }
}
