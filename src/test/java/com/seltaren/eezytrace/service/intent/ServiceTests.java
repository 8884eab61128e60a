package com.seltaren.eezytrace.service.intent;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;

import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.common.enums.workflow.EnumWorkflowVersion;
import com.seltaren.eezytrace.database.dao.common.RecordStateDAO;
import com.seltaren.eezytrace.database.dao.core.TabletDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoEventDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.models.core.Tablet;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.todo.Todo;
import com.seltaren.eezytrace.models.todo.TodoEvent;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.service.TabletService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import stubserver.StubServer;

/** What the background service tests share: an initialised tablet against the stub server. */
final class ServiceTests {

    private ServiceTests() {
    }

    /** Starts the stub server and initialises tablet TAB-0001 from it, online. */
    static StubServer initialisedTablet() throws Exception {
        return initialisedTablet(server -> {
        });
    }

    /** The same, once the given change is made to what the server holds. */
    static StubServer initialisedTablet(Consumer<StubServer> serverData) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServer server = StartApp.startServer();
        serverData.accept(server);
        new TabletService(RuntimeEnvironment.getApplication()).initTablet("TAB-0001", "s3cret-0001");
        EezyTraceApplication.getInstance().setIsOnlineAndConnectedToServer(true);
        startedServices();
        return server;
    }

    /** The names of the services started since the last call. */
    static List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            names.add(intent.getComponent().getShortClassName());
        }
        return names;
    }

    static Tablet tablet() throws Exception {
        return TabletDAO.getInstance().findBySerialNumber("TAB-0001");
    }

    /** A finished record of type record 1 made on the tablet, not yet sent. */
    static Record finishedRecord() throws Exception {
        return finishedRecord(TypeRecordDAO.getInstance().findById(1L));
    }

    /** A finished record of the type record made on the tablet, not yet sent. */
    static Record finishedRecord(TypeRecord typeRecord) throws Exception {
        Record record = new Record(tablet(), typeRecord, EnumWorkflowVersion.VERSION_2);
        record.setState(RecordStateDAO.getInstance().findById(EnumRecordState.SUCCESS.getId()));
        RecordDAO.getInstance().createOrUpdate(record);
        return record;
    }

    /** The to-do's active events, none while they can't be read. */
    static List<TodoEvent> events(Todo todo) {
        try {
            return TodoEventDAO.getInstance().findByTodoAndTodoEventActive(todo);
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    /** When the alarm that starts the service goes off, in ms; 0 without one. */
    static long alarmAt(Class<? extends IntentService> service) {
        AlarmManager alarmManager = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(service.getName())) {
                return alarm.getTriggerAtMs();
            }
        }
        return 0;
    }

    /** Runs one intent through the service, as Android does on its worker thread. */
    static void run(Class<? extends IntentService> service) {
        Robolectric.buildIntentService(service, new Intent()).create().handleIntent();
    }
}
