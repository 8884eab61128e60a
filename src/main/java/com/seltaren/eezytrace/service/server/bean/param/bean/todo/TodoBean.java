package com.seltaren.eezytrace.service.server.bean.param.bean.todo;

import com.seltaren.eezytrace.common.enums.todo.EnumCodeTypeTodo;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.common.FrequenceDAO;
import com.seltaren.eezytrace.database.dao.element.ElementDAO;
import com.seltaren.eezytrace.database.dao.meals.MealsDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.database.dao.zone.SurfaceDAO;
import com.seltaren.eezytrace.database.dao.zone.ZoneDAO;
import com.seltaren.eezytrace.models.todo.Todo;
import com.seltaren.eezytrace.service.server.bean.param.AbstractAuditedBean;

public class TodoBean extends AbstractAuditedBean<Todo> {

    /**
     * Name of an EnumCodeTypeTodo constant; update turns it back with valueOf, so it must match a
     * constant name exactly.
     */
    private String codeType;
    private Long frequence;
    private Long typeRecord;
    private Long element;
    private Long zone;
    private Long surface;
    private Long meals;

    @Override
    protected Todo newInstance() throws PlatformException {
	return new Todo();
    }

    @Override
    public void fill(Todo object) throws PlatformException {
	super.fill(object);
	frequence = object.getFrequence().getId().longValue();
	codeType = object.getCodeType().name();
	if (object.getTypeRecord() != null)
	    typeRecord = object.getTypeRecord().getId();
	else
	    typeRecord = null;
	if (object.getElement() != null)
	    element = object.getElement().getId().longValue();
	else
	    element = null;
	if (object.getZone() != null)
	    zone = object.getZone().getId().longValue();
	else
	    zone = null;
	if (object.getSurface() != null)
	    surface = object.getSurface().getId().longValue();
	else
	    surface = null;
	if (object.getMeals() != null)
	    meals = object.getMeals().getId().longValue();
	else
	    meals = null;
    }

    @Override
    public Todo update(Todo object) throws PlatformException {
	Todo todo = super.update(object);
	// The frequence id is looked up with loadByIdOnServer, while the record type id below goes
	// through findById.
	todo.setFrequence(FrequenceDAO.getInstance().loadByIdOnServer(frequence));
	// valueOf throws IllegalArgumentException for an unknown name and NullPointerException when
	// codeType is null.
	todo.setCodeType(EnumCodeTypeTodo.valueOf(codeType));
	// A null id clears the link on the entity instead of leaving the previous reference in place;
	// the same holds for element, zone, surface and meals.
	if (typeRecord != null)
	    todo.setTypeRecord(TypeRecordDAO.getInstance().findById(typeRecord));
	else
	    todo.setTypeRecord(null);
	if (element != null)
	    todo.setElement(ElementDAO.getInstance().loadByIdOnServer(element));
	else
	    todo.setElement(null);
	if (zone != null)
	    todo.setZone(ZoneDAO.getInstance().loadByIdOnServer(zone));
	else
	    todo.setZone(null);
	if (surface != null)
	    todo.setSurface(SurfaceDAO.getInstance().loadByIdOnServer(surface));
	else
	    todo.setSurface(null);
	if (meals != null)
	    todo.setMeals(MealsDAO.getInstance().loadByIdOnServer(meals));
	else
	    todo.setMeals(null);
	return todo;
    }

    public boolean isFrequencyUpdated(Todo todo) {
	return !todo.getFrequence().getIdOnServer().equals(frequence);
    }

    /**
     * @return the frequence
     */
    public Long getFrequence() {
	return frequence;
    }

    /**
     * @param frequence
     *            the frequence to set
     */
    public void setFrequence(Long frequence) {
	this.frequence = frequence;
    }

    /**
     * @return the codeType
     */
    public String getCodeType() {
	return codeType;
    }

    /**
     * @param codeType
     *            the codeType to set
     */
    public void setCodeType(String codeType) {
	this.codeType = codeType;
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
     * @return the element
     */
    public Long getElement() {
	return element;
    }

    /**
     * @param element
     *            the element to set
     */
    public void setElement(Long element) {
	this.element = element;
    }

    /**
     * @return the zone
     */
    public Long getZone() {
	return zone;
    }

    /**
     * @param zone
     *            the zone to set
     */
    public void setZone(Long zone) {
	this.zone = zone;
    }

    /**
     * @return the surface
     */
    public Long getSurface() {
	return surface;
    }

    /**
     * @param surface
     *            the surface to set
     */
    public void setSurface(Long surface) {
	this.surface = surface;
    }

    /**
     * @return the meals
     */
    public Long getMeals() {
	return meals;
    }

    /**
     * @param meals
     *            the meals to set
     */
    public void setMeals(Long meals) {
	this.meals = meals;
    }

}
