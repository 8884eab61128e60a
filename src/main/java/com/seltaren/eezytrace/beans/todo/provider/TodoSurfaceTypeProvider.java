package com.seltaren.eezytrace.beans.todo.provider;

import com.seltaren.eezytrace.app.helper.TypeControlHelper;
import com.seltaren.eezytrace.beans.todo.frequency.provider.TodoFrequencyProvider;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.database.dao.zone.ZoneDAO;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.todo.Todo;
import com.seltaren.eezytrace.models.todo.TodoEvent;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.models.zone.Zone;

import java.util.ArrayList;
import java.util.List;

/**
 * Management of {@link Todo}
 * in relation with surfaces
 */
public class TodoSurfaceTypeProvider extends TodoTypeProvider {

    public TodoSurfaceTypeProvider(TodoFrequencyProvider todoFrequencyProvider) {
        super(todoFrequencyProvider);
    }

    /**
     * <p/>
     * Done in 4 steps :
     * 1) Check in typeRecord linked by the todo with an element list list a category or a surface
     * 2) Find all zones delimited by the {@link Section} if the site is with Section
     * 3) Sort categories or surfaces in terms of zones
     * 4) Create a {@link TodoEvent} for the zone of the surface
     *
     * @throws PlatformException
     */
    @Override
    public List<TodoEvent> checkConditions(Todo pTodo, Tablet pTablet)
            throws PlatformException {

        List<TypeRecord> lTypeRecordList;
        List<TodoEvent> lTodoEventList;

        lTodoEventList = new ArrayList<>();

        if (pTodo.getSurface() != null && pTodo.getSurface().isActive()) {
            boolean isSiteWithSection = false;
            List<Section> lSectionList = SectionDAO.getInstance().findAll();

            if (lSectionList != null && !lSectionList.isEmpty()) {
                isSiteWithSection = true;
            }

            // The zone is reloaded through its DAO rather than used straight from the surface.
            Zone lZone = ZoneDAO.getInstance().findById(pTodo.getSurface().getZone().getId());
            if (lZone == null) {
                throw new PlatformException(CodeException.OBJECT_NULL, "Error during checkConditions with TodoSurface : zone is null.");
            }

            // The flag and the reloaded zone both narrow which type records come back.
            lTypeRecordList = TypeRecordDAO.getInstance().findBySurfaceAndTodo(pTodo, isSiteWithSection, lZone);

            for (TypeRecord typeRecord : lTypeRecordList) {
                TypeControl lTypeControl = TypeControlHelper.getTypeControlElementListMain(typeRecord);

                if (lTypeControl == null) {
                    continue;
                }

                // On a site without sections, the section stays null for both the element filter
                // and the event dates.
                Section section = null;
                if (isSiteWithSection) {
                    section = lZone.getSection();
                }

                List<AbstractAuditedDataComponentEntity> lListElements = TypeControlHelper.getListElementsOffsetLimitFilter(lTypeControl, section);

                // The zone test is tried first. Because the frequence test sits in the else
                // branch, a type record that passes both still yields only one event.
                if (lListElements != null
                        && TypeControlHelper.hasZoneStandardElement(lTypeControl)
                        && lListElements.contains(pTodo.getSurface().getZone())) {
                    lTodoEventList.add(new TodoEvent(pTodo, typeRecord, section, mTodoFrequencyProvider.getStartDate(section), mTodoFrequencyProvider.getEndDate(section), mTodoFrequencyProvider.getTodoExpected(), pTablet));
                } else if (lListElements != null
                        && TypeControlHelper.hasFrequenceElement(lTypeControl)
                        && lListElements.contains(pTodo.getFrequence())) {
                    lTodoEventList.add(new TodoEvent(pTodo, typeRecord, section, mTodoFrequencyProvider.getStartDate(section), mTodoFrequencyProvider.getEndDate(section), mTodoFrequencyProvider.getTodoExpected(), pTablet));
                }
            }
        }

        // The list is empty when the surface is missing or inactive, or when no type record
        // matched.
        return lTodoEventList;
    }
}
