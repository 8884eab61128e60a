/*
 * Converts a TypeAction to a flat form in which enums travel as their constant names and the
 * owning and redirect record types travel as ids. fill copies the parent's audited fields, then
 * these values. update lets the parent rebuild the entity, maps the names back with valueOf, and
 * resolves both record type ids through TypeRecordDAO.findById. The action type, position, owning
 * record type and expression are always written. The phase, moment and redirect are optional, and
 * each step handles them differently.
 */
package com.seltaren.eezytrace.service.server.bean.param.bean.typeRecord;

import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.enums.EnumTypeAction;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.models.typeRecord.TypeAction;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

public class TypeActionBean extends AbstractAuditedBean<TypeAction> {
    /**
     * Name of an EnumTypeAction constant; it is required, because update calls valueOf on it
     * without a null check.
     */
    private String actionType;
    /**
     * Primitive int, so a bean that was never filled or set carries position 0.
     */
    private int position;
    private String phase;
    /**
     * Name of a constant of the nested EnumPhaseTypeControl.EnumMoment, not of
     * EnumPhaseTypeControl itself.
     */
    private String momentPhase;
    private Long typeRecord;
    private Long redirectTypeRecord;
    private String expression;

    @Override
    public void fill(TypeAction object) throws PlatformException {
	super.fill(object);
	actionType = object.getActionType().name();
	position = object.getPosition();
	// Phase, moment and redirect are assigned only when present; when absent, the field keeps
	// whatever value the bean already held.
	if (object.getPhase() != null)
	    phase = object.getPhase().name();
	if (object.getMomentPhase() != null)
	    momentPhase = object.getMomentPhase().name();
	// The owning record type is read without a check, so every action passed to fill must have
	// one.
	typeRecord = object.getTypeRecord().getId();
	if (object.getRedirectTypeRecord() != null)
	    redirectTypeRecord = object.getRedirectTypeRecord().getId();
	expression = object.getExpression();
    }

    @Override
    public TypeAction update(TypeAction object) throws PlatformException {
	TypeAction typeAction = super.update(object);
	typeAction.setActionType(EnumTypeAction.valueOf(actionType));
	typeAction.setPosition(position);
	// A null phase or moment leaves the entity's current value untouched instead of clearing it.
	if (phase != null)
	    typeAction.setPhase(EnumPhaseTypeControl.valueOf(phase));
	if (momentPhase != null)
	    typeAction.setMomentPhase(EnumPhaseTypeControl.EnumMoment.valueOf(momentPhase));
	typeAction.setTypeRecord(TypeRecordDAO.getInstance().findById(typeRecord));
	// Unlike phase and moment, a null redirect id clears the redirect on the entity.
	if (redirectTypeRecord != null)
	    typeAction.setRedirectTypeRecord(TypeRecordDAO.getInstance().findById(redirectTypeRecord));
	else
	    typeAction.setRedirectTypeRecord(null);
	// Copied as is, so a null expression in the bean replaces any existing expression.
	typeAction.setExpression(expression);
	return typeAction;
    }

    @Override
    protected TypeAction newInstance() throws PlatformException {
	return new TypeAction();
    }

    /**
     * @return the actionType
     */
    public String getActionType() {
	return actionType;
    }

    /**
     * @param actionType
     *            the actionType to set
     */
    public void setActionType(String actionType) {
	this.actionType = actionType;
    }

    /**
     * @return the position
     */
    public int getPosition() {
	return position;
    }

    /**
     * @param position
     *            the position to set
     */
    public void setPosition(int position) {
	this.position = position;
    }

    /**
     * @return the phase
     */
    public String getPhase() {
	return phase;
    }

    /**
     * @param phase
     *            the phase to set
     */
    public void setPhase(String phase) {
	this.phase = phase;
    }

    /**
     * @return the momentPhase
     */
    public String getMomentPhase() {
	return momentPhase;
    }

    /**
     * @param momentPhase
     *            the momentPhase to set
     */
    public void setMomentPhase(String momentPhase) {
	this.momentPhase = momentPhase;
    }

    /**
     * @return the typeRecord
     */
    public Long getTypeRecord() {
	return typeRecord;
    }

    /**
     * @param typeRecord
     *            the typeRecord to set
     */
    public void setTypeRecord(Long typeRecord) {
	this.typeRecord = typeRecord;
    }

    /**
     * @return the redirectTypeRecord
     */
    public Long getRedirectTypeRecord() {
	return redirectTypeRecord;
    }

    /**
     * @param redirectTypeRecord
     *            the redirectTypeRecord to set
     */
    public void setRedirectTypeRecord(Long redirectTypeRecord) {
	this.redirectTypeRecord = redirectTypeRecord;
    }

    /**
     * @return the expression
     */
    public String getExpression() {
	return expression;
    }

    /**
     * @param expression
     *            the expression to set
     */
    public void setExpression(String expression) {
	this.expression = expression;
    }
}
