/*
 * Closes the to-do events that a record satisfies. getTodoEventJoined first builds lookup keys
 * from the record, its type record and its joined object. closeTodoEvent queries matching events
 * for the current date and section with those keys. For each event found, it stores a link record,
 * queues that link for inter-tablet sync, refreshes the event's done count and invalidates the
 * cached tags that depend on the event. The constructor only captures inputs, and database
 * failures are logged rather than thrown.
 */
package com.seltaren.eezytrace.beans.todo;

import android.util.Pair;

import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.helper.ControlHelper;
import com.seltaren.eezytrace.app.helper.TypeControlHelper;
import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.enums.todo.EnumCodeTypeTodo;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.DatabaseException;
import com.seltaren.eezytrace.database.dao.todo.TodoEventDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoEventRecordDAO;
import com.seltaren.eezytrace.helper.HashHelper;
import com.seltaren.eezytrace.helper.TimeHelper;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.element.Element;
import com.seltaren.eezytrace.models.intern.TabletSynchroData;
import com.seltaren.eezytrace.models.meals.Meals;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.todo.TodoEvent;
import com.seltaren.eezytrace.models.todo.TodoEventRecord;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.models.zone.Surface;
import com.seltaren.eezytrace.models.zone.Zone;
import com.seltaren.eezytrace.service.intertabletsynchroservice.InterTabletHelper;
import com.seltaren.eezytrace.service.todo.TodoService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TodoClose {

    /*
   * Manager du Logging.
   */
    private static final Logger mLogger = Logger.getLogger(TodoClose.class);

    /**
     * Inputs captured at construction and read by both methods: the record supplies controls and
     * its joined object, the type record supplies the id for every key, and the section narrows
     * the event lookup.
     */
    private TypeRecord mTypeRecord;
    private Record mRecord;
    private Section mSection;

    public TodoClose(TypeRecord typeRecord, Record record, Section section) {
        this.mTypeRecord = typeRecord;
        this.mRecord = record;
        this.mSection = section;
    }

    /**
     * Never rethrows: a DatabaseException at any step ends the loop and is logged. Events already
     * processed keep their saved changes, and later ones are skipped. A null or empty lookup
     * result does nothing.
     */
    public void closeTodoEvent() {
        try {
            // Keys are computed before the query, so a PlatformException in the surface part only
            // drops surface keys and does not stop the lookup.
            List<TodoEvent> todoEventToCloses = TodoEventDAO.getInstance().findByChildren(this.getTodoEventJoined(), TimeHelper.getCurrentDate(), mSection);
            if (todoEventToCloses != null && !todoEventToCloses.isEmpty()) {
                // Fetched once and reused as the tablet for every link record created in the loop.
                Tablet currentTablet = SessionApplication.getInstance().getTablet();
                TodoEventRecord todoEventRecord;
                long todoDone;

                for (TodoEvent todoEvent : todoEventToCloses) {
                    // create TodoEventRecord
                    todoEventRecord = new TodoEventRecord(todoEvent, mRecord, currentTablet);
                    TodoEventRecordDAO.getInstance().createOrUpdate(todoEventRecord);
                    InterTabletHelper.createInterTablet(todoEventRecord.getUuid(), TimeHelper.getCurrentDate(), TabletSynchroData.EnumTabletSynchroType.TODO_EVENT);

                    // compute record number for todoEvent
                    todoDone = TodoEventRecordDAO.getInstance().countTodoDone(todoEvent.getUuid());

                    // update todoevent
                    todoEvent.setTodoDone((int) todoDone);
                    // The event is flagged before being saved, so the stored copy carries both the
                    // new count and the flag.
                    todoEvent.setUpdated(true);
                    TodoEventDAO.getInstance().createOrUpdate(todoEvent);

                    // notify tags
                    TodoService.invalidateTag(HashHelper.computeTag(todoEvent));

                    // Besides the event's own tag, this invalidates the remaining-event cache for
                    // the session's processus and profile, then the tag of the object the event
                    // targets, chosen by its to-do type.
                    TodoService.invalidateRemainingTodoEvent(todoEvent, SessionApplication.getInstance().getProcessus(), SessionApplication.getInstance().getProfile());
                    switch (todoEvent.getTodoType()) {
                        case TODO_TYPE_RECORD:
                            TodoService.invalidateTag(HashHelper.computeTag(todoEvent.getTypeRecord()));
                            break;

                        case TODO_ELEMENT:
                            TodoService.invalidateTag(HashHelper.computeTag(todoEvent.getElement()));
                            break;

                        case TODO_MEALS:
                            TodoService.invalidateTag(HashHelper.computeTag(todoEvent.getMeals()));
                            break;

                        case TODO_ZONE:
                            TodoService.invalidateTag(HashHelper.computeTag(todoEvent.getZone()));
                            break;

                        case TODO_SURFACE:
                            TodoService.invalidateTag(HashHelper.computeTag(todoEvent.getSurface()));
                            break;

                        // An unhandled type is logged but not thrown, so the loop carries on with
                        // the next event; this event's link record and count are already saved.
                        default:
                            mLogger.error("Error todo type not managed.", new PlatformException(CodeException.STANDARD_NOT_IMPLEMENTED, "Error todo type : " + todoEvent.getTodoType().toString() + " not implemented."));
                            break;
                    }
                }
            }
        } catch (DatabaseException e) {
            mLogger.error("Error during close TodoEvent.", new PlatformException(CodeException.DATABASE_CREATE_OR_UPDATE,"Error during close TodoEvent.", e));
        }
    }

    private List<Pair<EnumCodeTypeTodo,TodoEventJoined>> getTodoEventJoined() {
        List<Pair<EnumCodeTypeTodo,TodoEventJoined>> todoEventChildren = new ArrayList<>();

        try {
            TypeControl typeControl = TypeControlHelper.getTypeControlElementListMain(mTypeRecord);
            // Surface keys are gathered only when the type record has a list-surface control and
            // its main type control has a zone-standard or frequence element.
            if (ControlHelper.hasControlFormatListSurface(mTypeRecord)) {
                if (TypeControlHelper.hasZoneStandardElement(typeControl) || TypeControlHelper.hasFrequenceElement(typeControl)) {
                    // Only CONTROL-phase controls with the LIST_SURFACE format count; each
                    // non-null surface in their responses adds one key, while null or empty
                    // response collections add none.
                    for (Control control : mRecord.getControlsByPhase(EnumPhaseTypeControl.CONTROL)) {
                        if (control.getTypeControl().getFormat() == EnumFormat.LIST_SURFACE){
                            Collection<ControlResponse> controlResponses = control.getResponses();
                            if (controlResponses != null && !controlResponses.isEmpty()) {
                                for (ControlResponse controlResponse : controlResponses) {
                                    final Surface surface = controlResponse.getSurface();
                                    if (surface != null) {
                                        Pair<EnumCodeTypeTodo, TodoEventJoined> surfaceChild = new Pair<>(EnumCodeTypeTodo.TODO_SURFACE, new TodoEventJoined(mTypeRecord.getId(), Long.valueOf(surface.getId().intValue())));
                                        todoEventChildren.add(surfaceChild);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (PlatformException e) {
            // Caught here, so a helper failure drops only the surface keys; the joined-object and
            // type-record keys below are still added.
            mLogger.error("Error during TypeControl findByTypeRecord.", e);
        }

        AbstractAuditedDataComponentEntity joinedElement = mRecord.getJoinedElement();
        if (joinedElement != null) {
            // Element, Zone and Meals each map to their own to-do type; a null joined object or
            // any other subclass adds no key.
            if (joinedElement instanceof Element) {
                Pair<EnumCodeTypeTodo, TodoEventJoined> elementChild = new Pair<>(EnumCodeTypeTodo.TODO_ELEMENT, new TodoEventJoined(mTypeRecord.getId(), Long.valueOf(joinedElement.getId().intValue())));
                todoEventChildren.add(elementChild);
            } else if (joinedElement instanceof Zone) {
                Pair<EnumCodeTypeTodo, TodoEventJoined> zoneChild = new Pair<>(EnumCodeTypeTodo.TODO_ZONE, new TodoEventJoined(mTypeRecord.getId(), Long.valueOf(joinedElement.getId().intValue())));
                todoEventChildren.add(zoneChild);
            } else if (joinedElement instanceof Meals) {
                Pair<EnumCodeTypeTodo, TodoEventJoined> mealsChild = new Pair<>(EnumCodeTypeTodo.TODO_MEALS, new TodoEventJoined(mTypeRecord.getId(), Long.valueOf(joinedElement.getId().intValue())));
                todoEventChildren.add(mealsChild);
            }
        }

        // type record
        Pair<EnumCodeTypeTodo,TodoEventJoined> typeRecordChild = new Pair<>(EnumCodeTypeTodo.TODO_TYPE_RECORD, new TodoEventJoined(mTypeRecord.getId()));
        // Added unconditionally, so the list is never empty and type-record-level events are
        // always looked up.
        todoEventChildren.add(typeRecordChild);

        return todoEventChildren;
    }
}
