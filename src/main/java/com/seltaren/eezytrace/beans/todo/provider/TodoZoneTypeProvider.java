package com.seltaren.eezytrace.beans.todo.provider;

import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.helper.TypeControlHelper;
import com.seltaren.eezytrace.beans.todo.frequency.provider.TodoFrequencyProvider;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.todo.Todo;
import com.seltaren.eezytrace.models.todo.TodoEvent;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Management of {@link Todo}
 * in relation with zones
 */
public class TodoZoneTypeProvider extends TodoTypeProvider {

    public TodoZoneTypeProvider(TodoFrequencyProvider todoFrequencyProvider) {
        super(todoFrequencyProvider);
    }

    /**
     * <p/>
     * Done in 4 steps :
     * 1) Check the categories or measuring types of the typeRecord linked by the todo
     * 2) Find all areas delimited by the {@link Section}
     * 3) Sort helpers in terms of areas
     * 4) Create a {@link TodoEvent} for the assistants of a delimited area
     *
     * @throws PlatformException
     */
    @Override
    public List<TodoEvent> checkConditions(Todo pTodo, Tablet pTablet)
            throws PlatformException {
        List<TypeRecord> lTypeRecordList;
        List<TodoEvent> lTodoEventList;

        lTodoEventList = new ArrayList<>();

        // A missing or inactive zone yields an empty list, never null.
        if (pTodo.getZone() == null || !pTodo.getZone().isActive()) {
            return lTodoEventList;
        }

        boolean isSiteWithSection = false;
        // As in the surface provider, any section in the database marks the site as sectioned.
        List<Section> lSectionList = SectionDAO.getInstance().findAll();

        if (lSectionList != null && !lSectionList.isEmpty()) {
            isSiteWithSection = true;
        }

        lTypeRecordList = TypeRecordDAO.getInstance().findByZoneAndTodo(pTodo, isSiteWithSection);

        if (lTypeRecordList == null || lTypeRecordList.isEmpty()) {
            return lTodoEventList;
        }

        for (TypeRecord typeRecord : lTypeRecordList) {
            // Skip type records whose control format is a surface list
            if (ControlHelper.hasControlFormatListSurface(typeRecord)) {
                continue;
            }

            TypeControl lTypeControl = TypeControlHelper.getTypeControlElementListMain(typeRecord);

            // A type record without a main element-list control cannot list the zone, so it is
            // skipped.
            if (lTypeControl == null) {
                continue;
            }

            Section section = null;
            if (isSiteWithSection) {
                section = pTodo.getZone().getSection();
            }

            List<AbstractAuditedDataComponentEntity> lListElements = TypeControlHelper.getListElementsOffsetLimitFilter(lTypeControl, section);

            if (lListElements != null && lListElements.contains(pTodo.getZone())) {
                lTodoEventList.add(new TodoEvent(pTodo, typeRecord, section, mTodoFrequencyProvider.getStartDate(section), mTodoFrequencyProvider.getEndDate(section), mTodoFrequencyProvider.getTodoExpected(), pTablet));
            }
        }

        return lTodoEventList;
    }
}
