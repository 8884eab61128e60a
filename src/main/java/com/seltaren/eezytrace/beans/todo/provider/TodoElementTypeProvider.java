package com.seltaren.eezytrace.beans.todo.provider;

import com.seltaren.eezytrace.app.helper.TypeControlHelper;
import com.seltaren.eezytrace.beans.todo.frequency.provider.TodoFrequencyProvider;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordSectionDAO;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.todo.Todo;
import com.seltaren.eezytrace.models.todo.TodoEvent;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.models.typeRecord.TypeRecordSections;

import java.util.ArrayList;
import java.util.List;

/**
 * Management of {@link Todo} with a linked element list
 */
public class TodoElementTypeProvider extends TodoTypeProvider {

    public TodoElementTypeProvider(TodoFrequencyProvider todoFrequencyProvider) {
        super(todoFrequencyProvider);
    }

    /**
     * Done in 4 steps :
     * 1) Check in the categories or measuring types of the typeRecord linked by the todo with an element list
     * 2) Find all measuring instruments delimited by the {@link Section}
     * 3) Sort the helpers in terms of the measuring instruments
     * 4) Create a {@link TodoEvent} for assistants delimited by a section
     *
     * @throws PlatformException
     */
    @Override
    public List<TodoEvent> checkConditions(Todo pTodo, Tablet pTablet)
            throws PlatformException {

        TypeRecordSectionDAO typeRecordSectionDAO;
        List<Section> lSectionList;
        List<TypeRecord> lTypeRecordList;
        List<TypeRecordSections> lTypeRecordSectionList;
        List<TodoEvent> lTodoEventList;
        // Chooses between the two lookups below: section pairs when true, plain type records when
        // false.
        boolean isSiteWithSection = false;

        lTodoEventList = new ArrayList<>();

        // A null or inactive element skips every DAO call and returns the empty list.
        if (pTodo.getElement() != null && pTodo.getElement().isActive()) {
            lSectionList = SectionDAO.getInstance().findByTodoAndTodoSectionActive(pTodo);

            if (lSectionList != null && !lSectionList.isEmpty()) {
                // A null result and an empty result both count as a site without sections.
                isSiteWithSection = true;
            }

            if (isSiteWithSection) {
                typeRecordSectionDAO = TypeRecordSectionDAO.getInstance();
                lTypeRecordSectionList = typeRecordSectionDAO.findByElementAndTodo(pTodo);

                if (lTypeRecordSectionList == null || lTypeRecordSectionList.isEmpty()) {
                    return lTodoEventList;
                }

                for (TypeRecordSections typeRecordSection : lTypeRecordSectionList) {
                    // Type records that have no main element-list control cannot list the element
                    // and are skipped.
                    TypeControl lTypeControl = TypeControlHelper.getTypeControlElementListMain(typeRecordSection.getTypeRecord());

                    if (lTypeControl == null) {
                        continue;
                    }

                    Section lSection = typeRecordSection.getSection();

                    // The control's elements are filtered by the pair's section, so an element
                    // listed only for another section does not match here.
                    List<AbstractAuditedDataComponentEntity> lListElements = TypeControlHelper.getListElementsOffsetLimitFilter(lTypeControl, lSection);

                    if (lListElements != null && lListElements.contains(pTodo.getElement())) {
                        // One event is created per matching pair. For example, the same type
                        // record paired with sections A and B yields two events, each dated by its
                        // own section.
                        lTodoEventList.add(new TodoEvent(pTodo, typeRecordSection.getTypeRecord(), lSection, mTodoFrequencyProvider.getStartDate(lSection), mTodoFrequencyProvider.getEndDate(lSection), mTodoFrequencyProvider.getTodoExpected(), pTablet));
                    }

                }
            }
            else { // Site without section
                // The lookup for sites without sections works on type records directly, with no
                // section involved.
                lTypeRecordList = TypeRecordDAO.getInstance().findByTodoElementAndTodo(pTodo);

                if (lTypeRecordList == null || lTypeRecordList.isEmpty()) {
                    return lTodoEventList;
                }

                for (TypeRecord lTypeRecord : lTypeRecordList) {
                    TypeControl lTypeControl = TypeControlHelper.getTypeControlElementListMain(lTypeRecord);

                    if (lTypeControl == null) {
                        continue;
                    }

                    // A null section means the element list is not narrowed by section.
                    List<AbstractAuditedDataComponentEntity> lListElements = TypeControlHelper.getListElementsOffsetLimitFilter(lTypeControl, null);

                    if (lListElements != null && lListElements.contains(pTodo.getElement())) {
                        // The section is null here, and the frequency provider computes the dates
                        // without one.
                        lTodoEventList.add(new TodoEvent(pTodo, lTypeRecord, null, mTodoFrequencyProvider.getStartDate(null), mTodoFrequencyProvider.getEndDate(null), mTodoFrequencyProvider.getTodoExpected(), pTablet));
                    }
                }
            }
        }

        return lTodoEventList;
    }
}
