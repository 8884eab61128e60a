package com.seltaren.eezytrace.beans.todo.provider;

import com.seltaren.eezytrace.app.helper.TypeControlHelper;
import com.seltaren.eezytrace.beans.todo.frequency.provider.TodoFrequencyProvider;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoDAO;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.element.ElementList;
import com.seltaren.eezytrace.models.todo.Todo;
import com.seltaren.eezytrace.models.todo.TodoEvent;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Management of {@link Todo}
 * in relation with typerecord
 */
public class TodoTypeRecordTypeProvider extends TodoTypeProvider {

    public TodoTypeRecordTypeProvider(TodoFrequencyProvider todoFrequencyProvider) {
        super(todoFrequencyProvider);
    }

    /**
     * TypeRecord without elementList
     * Done in 1 step :
     * 1) Create a {@link TodoEvent} for the type record (and section if the site is with sections)
     * <p/>
     * TypeRecord with elementList
     * Done in 4 steps :
     * 1) Check in the categories or measuring types of the typeRecord linked by the todo with an element list
     * 2) Find all section delimited by the {@link Section} if the site is with sections
     * 3) Sort categories or measuring instruments linked to the typerecord in terms of sections
     * 4) Create a {@link TodoEvent} for the type record and for each section delimited by the {@link Section}
     *
     * @throws PlatformException
     */
    @Override
    public List<TodoEvent> checkConditions(Todo pTodo, Tablet pTablet)
            throws PlatformException {

        TypeRecord lTypeRecord;
        List<Section> lSectionTodoTypeRecordList;
        List<TodoEvent> lTodoEventList;
        ElementList lElementListLinkedToTypeRecordList;
        boolean isSiteWithSection = false;

        lTodoEventList = new ArrayList<>();

        lTypeRecord = pTodo.getTypeRecord();
        // The main element list is read before the activity check below. Null selects the branch
        // without an element list.
        lElementListLinkedToTypeRecordList = TypeControlHelper.getMainElementList(lTypeRecord);

        // A missing or inactive type record yields an empty list.
        if (lTypeRecord == null || !lTypeRecord.isActive()) {
            return lTodoEventList;
        }

        List<Section> lSectionList = SectionDAO.getInstance().findByTodoAndTodoSectionActive(pTodo);
        if (lSectionList != null && !lSectionList.isEmpty()) {
            isSiteWithSection = true;
        }

        if (lElementListLinkedToTypeRecordList == null) {
            if (isSiteWithSection) { // Site with section
                lSectionTodoTypeRecordList = SectionDAO.getInstance().findByTodoTypeRecord(pTodo);

                // A sectioned site whose type record has no linked sections gets no event.
                if (lSectionTodoTypeRecordList == null || lSectionTodoTypeRecordList.isEmpty()) {
                    return lTodoEventList;
                }

                // Generate todo event for all sections
                for (Section lSection : lSectionTodoTypeRecordList) {
                    // One event per section linked to the type record.
                    lTodoEventList.add(new TodoEvent(pTodo, pTodo.getTypeRecord(), lSection, mTodoFrequencyProvider.getStartDate(lSection), mTodoFrequencyProvider.getEndDate(lSection), mTodoFrequencyProvider.getTodoExpected(), pTablet));
                }

            } else { // Site without section
                // Exactly one event, without a section.
                lTodoEventList.add(new TodoEvent(pTodo, pTodo.getTypeRecord(), null, mTodoFrequencyProvider.getStartDate(null), mTodoFrequencyProvider.getEndDate(null), mTodoFrequencyProvider.getTodoExpected(), pTablet));
            }

        } else { // elementListForTypeRecord != null

            if (isSiteWithSection) { // Site with section

                lSectionTodoTypeRecordList = SectionDAO.getInstance().findByTodoTypeRecord(pTodo);

                if (lSectionTodoTypeRecordList == null || lSectionTodoTypeRecordList.isEmpty()) {
                    return lTodoEventList;
                }

                for (Section lSection : lSectionTodoTypeRecordList) {
                    // Check if an other todo is already existed in the same section for one of the element of the element list
                    List<Todo> lTodoListOnSection = TodoDAO.getInstance().findTodoElementActiveByElementListLinkToTypeRecordAndSection(lElementListLinkedToTypeRecordList, lSection);
                    boolean canCreateTodoEvent = true;

                    if (lTodoListOnSection != null && !lTodoListOnSection.isEmpty()) { // Check of the existence of an other todo on the same element list with an existing todo event
                        TypeControl lTypeControl = TypeControlHelper.getTypeControlElementListMain(pTodo.getTypeRecord());
                        // Without a main element-list control there is nothing to compare, so the
                        // event is still created.
                        if (lTypeControl != null) {
                            // The elements are filtered by this section, so suppression is decided
                            // separately for each section.
                            List<AbstractAuditedDataComponentEntity> lListElements = TypeControlHelper.getListElementsOffsetLimitFilter(lTypeControl, lSection);

                            for (Todo lTodo : lTodoListOnSection) { // Loop on all todo
                                if (lListElements.contains(lTodo.getElement())) {
                                    canCreateTodoEvent = false;
                                    break;
                                }
                            }
                        }
                    }

                    if (canCreateTodoEvent) {
                        lTodoEventList.add(new TodoEvent(pTodo, pTodo.getTypeRecord(), lSection, mTodoFrequencyProvider.getStartDate(lSection), mTodoFrequencyProvider.getEndDate(lSection), mTodoFrequencyProvider.getTodoExpected(), pTablet));
                    }
                }
            } else { // Site without section
                // This is the same overlap check as the sectioned branch, with null as the
                // section.
                List<Todo> lTodoListForEventList = TodoDAO.getInstance().findTodoElementActiveByElementListLinkToTypeRecordAndSection(lElementListLinkedToTypeRecordList, null);
                boolean canCreateTodoEvent = true;

                if (lTodoListForEventList != null && !lTodoListForEventList.isEmpty()) {
                    TypeControl lTypeControl = TypeControlHelper.getTypeControlElementListMain(pTodo.getTypeRecord());
                    if (lTypeControl != null) {
                        List<AbstractAuditedDataComponentEntity> lListElements = TypeControlHelper.getListElementsOffsetLimitFilter(lTypeControl, null);

                        for (Todo lTodo : lTodoListForEventList) { // Loop on all todo
                            if (lListElements.contains(lTodo.getElement())) {
                                canCreateTodoEvent = false;
                                break;
                            }
                        }
                    }
                }

                // A section-less site gets at most one event.
                if (canCreateTodoEvent) {
                    lTodoEventList.add(new TodoEvent(pTodo, pTodo.getTypeRecord(), null, mTodoFrequencyProvider.getStartDate(null), mTodoFrequencyProvider.getEndDate(null), mTodoFrequencyProvider.getTodoExpected(), pTablet));
                }
            }
        }

        return lTodoEventList;
    }
}
