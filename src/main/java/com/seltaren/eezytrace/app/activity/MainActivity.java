package com.seltaren.eezytrace.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.app.helper.TypeControlHelper;
import com.seltaren.eezytrace.common.enums.EnumPhaseTypeControl;
import com.seltaren.eezytrace.common.enums.todo.EnumCodeTypeTodo;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.database.dao.todo.TodoEventDAO;
import com.seltaren.eezytrace.log.Logger;
import com.seltaren.eezytrace.models.AbstractAuditedDataComponentEntity;
import com.seltaren.eezytrace.models.core.Section;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.models.todo.TodoEvent;
import com.seltaren.eezytrace.models.typeRecord.TypeControl;
import com.seltaren.eezytrace.models.typeRecord.TypeRecord;
import com.seltaren.eezytrace.service.TabletService;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity {

    protected static final Logger mLogger = Logger.getLogger(MainActivity.class);

    private TextView mLoadingTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mLoadingTextView = (TextView) findViewById(R.id.loading_text);

        // Hide System UI.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // Start Async Task
        new LoginTask().execute();
    }

    /**
     * Sets each visa-less record's visa to the user of its finished CONTROL-phase control with the
     * highest position, then saves it. Example: finished controls at positions 1 and 3 plus an
     * unfinished one at 5 give the user of position 3.
     */
    private void modifyRecordWithoutVisa() throws PlatformException {
        List<Record> recordWithoutVisas = RecordDAO.getInstance().findWithoutVisa();
        for (Record record : recordWithoutVisas) {
            List<Control> controlList = record.getControlsByPhase(EnumPhaseTypeControl.CONTROL);
            // Records with no CONTROL-phase controls are skipped and stay without a visa.
            if (controlList != null && !controlList.isEmpty()) {
                Control cControlLast = null;
                for (Control cControl : controlList) {
                    if (cControl.isFinished()) {
                        if (cControlLast == null) {
                            cControlLast = cControl;
                        } else if (cControl.getPosition() > cControlLast.getPosition()) {
                            cControlLast = cControl;
                        }
                    }
                }
                // Records whose controls are all unfinished are neither changed nor saved.
                if (cControlLast != null) {
                    record.setVisa(cControlLast.getUser());
                    RecordDAO.getInstance().createOrUpdate(record);
                }
            }
        }
    }

    private void removeBadTodos() throws PlatformException {
        List<TodoEvent> listTodoEvent = TodoEventDAO.getInstance().findBy(EnumCodeTypeTodo.TODO_ZONE, new GregorianCalendar().getTime());
        Map<String, List<AbstractAuditedDataComponentEntity>> mapTypeControlZone = new HashMap<>();
        for (TodoEvent cTodoEvent : listTodoEvent) {
            TypeRecord cTypeRecord = cTodoEvent.getTypeRecord();
            Section cSection = cTodoEvent.getSection();
            // Example: type record 7 in section 2 gives the key "TR_7_SECTION_2"; with no section
            // it is "TR_7".
            String key = "TR_" + cTypeRecord.getId();
            if (cSection != null) {
                key = key + "_SECTION_" + cSection.getId();
            }
            List<AbstractAuditedDataComponentEntity> listZone = mapTypeControlZone.get(key);
            // When there is no main type control, nothing is cached, listZone stays null and the
            // event is deactivated; the next event with the same key repeats the lookup.
            if (listZone == null) {
                TypeControl cTypeControl = TypeControlHelper.getTypeControlElementListMain(cTypeRecord);
                if (cTypeControl != null) {
                    listZone = TypeControlHelper.getListElementsOffsetLimitFilter(cTypeControl, null, null);
                    mapTypeControlZone.put(key, listZone);
                }
            }
            if (listZone == null || !listZone.contains(cTodoEvent.getZone())) {
                cTodoEvent.setActive(false);
                TodoEventDAO.getInstance().createOrUpdate(cTodoEvent);
            }
        }

        // This pass reuses lists cached by the zone pass.
        listTodoEvent = TodoEventDAO.getInstance().findBy(EnumCodeTypeTodo.TODO_SURFACE, new GregorianCalendar().getTime());
        for (TodoEvent cTodoEvent : listTodoEvent) {
            TypeRecord cTypeRecord = cTodoEvent.getTypeRecord();
            Section cSection = cTodoEvent.getSection();
            String key = "TR_" + cTypeRecord.getId();
            if (cSection != null) {
                key = key + "_SECTION_" + cSection.getId();
            }
            // The type control is fetched for every event here because the checks below need it;
            // when it is null, the event is left untouched rather than deactivated.
            TypeControl cTypeControl = TypeControlHelper.getTypeControlElementListMain(cTypeRecord);
            if (cTypeControl != null) {
                List<AbstractAuditedDataComponentEntity> listZone = mapTypeControlZone.get(key);
                if (listZone == null) {
                    listZone = TypeControlHelper.getListElementsOffsetLimitFilter(cTypeControl, null, null);
                    mapTypeControlZone.put(key, listZone);
                }
                // A zone standard element means the surface's zone is compared; otherwise a
                // frequence element means the event's frequence is compared; with neither, the
                // event stays active.
                boolean hasZoneStandardElement = TypeControlHelper.hasZoneStandardElement(cTypeControl);
                if (hasZoneStandardElement) {
                    if (listZone == null || !listZone.contains(cTodoEvent.getSurface().getZone())) {
                        cTodoEvent.setActive(false);
                        TodoEventDAO.getInstance().createOrUpdate(cTodoEvent);
                    }
                } else if (TypeControlHelper.hasFrequenceElement(cTypeControl)) {
                    if (listZone == null || !listZone.contains(cTodoEvent.getFrequence())) {
                        cTodoEvent.setActive(false);
                        TodoEventDAO.getInstance().createOrUpdate(cTodoEvent);
                    }
                }
            }
        }

        // Compares each event's element against the same cached lists.
        listTodoEvent = TodoEventDAO.getInstance().findBy(EnumCodeTypeTodo.TODO_ELEMENT, new GregorianCalendar().getTime());
        for (TodoEvent cTodoEvent : listTodoEvent) {
            TypeRecord cTypeRecord = cTodoEvent.getTypeRecord();
            Section cSection = cTodoEvent.getSection();
            String key = "TR_" + cTypeRecord.getId();
            if (cSection != null) {
                key = key + "_SECTION_" + cSection.getId();
            }
            List<AbstractAuditedDataComponentEntity> listZone = mapTypeControlZone.get(key);
            if (listZone == null) {
                TypeControl cTypeControl = TypeControlHelper.getTypeControlElementListMain(cTypeRecord);
                if (cTypeControl != null) {
                    listZone = TypeControlHelper.getListElementsOffsetLimitFilter(cTypeControl, null, null);
                    mapTypeControlZone.put(key, listZone);
                }
            }
            if (listZone == null || !listZone.contains(cTodoEvent.getElement())) {
                cTodoEvent.setActive(false);
                TodoEventDAO.getInstance().createOrUpdate(cTodoEvent);
            }
        }
    }

    private class LoginTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before the background work; the flag only decides whether to
            // show the long update message.
            SharedPreferences prefs = getSharedPreferences("eezyPreferences", Context.MODE_PRIVATE);

            boolean alreadyFixNewTypeRecord = prefs.getBoolean("eezyFixNewTypeRecord", false);
            // SHOW MESSAGE IF NEED UPDATING
            if (!alreadyFixNewTypeRecord) {
                mLoadingTextView.setText(getString(R.string.loading_big_update_message));
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isInit = true;
            EezyTraceApplication appli = ((EezyTraceApplication) getApplication());
            // Services stay cancelled during the repairs; they are restarted only on the sections
            // or users path in onPostExecute.
            appli.cancelServices();

            // check if tablet is initialized
            String tabletCode = SessionApplication.getInstance().getTabletCode(appli);

            // A missing tablet code sends the user to site init afterwards, but the repairs below
            // still run first.
            if (tabletCode == null) {
                isInit = false;
            }

            SharedPreferences prefs = getSharedPreferences("eezyPreferences", Context.MODE_PRIVATE);
            boolean alreadyFixNewTypeRecord = prefs.getBoolean("eezyFixNewTypeRecord", false);
            // Tries updateTablet once, logging and toasting a failure. On failure the flag stays
            // unset and the update is retried on the next launch. This also runs when the tablet
            // is not initialized.
            if (!alreadyFixNewTypeRecord) {
                TabletService mTabletService = new TabletService(getApplicationContext());
                try {
                    mTabletService.updateTablet();

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("eezyFixNewTypeRecord", true);
                    editor.apply();
                    alreadyFixNewTypeRecord = true;
                } catch (PlatformException pe) {
                    mLogger.error("Error during update tablet.", pe);
                    // The Toast is posted with runOnUiThread because doInBackground runs off the
                    // UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), R.string.update_error, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            // Runs whether or not the tablet update succeeded; on failure the flag stays unset and
            // the repair is retried on the next launch.
            boolean alreadyFixBadTodo = prefs.getBoolean("eezyFixBadTodo", false);
            if (!alreadyFixBadTodo) {
                try {
                    removeBadTodos();

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("eezyFixBadTodo", true);
                    editor.apply();
                } catch (PlatformException pe) {
                    mLogger.error("Error during remove bad todoEvent.", pe);
                }
            }

            boolean alreadyRecordWithVisa = prefs.getBoolean("eezyRecordWithVisa", false);
            // Same rule as above: the flag is set only after modifyRecordWithoutVisa completes
            // without an exception.
            if (!alreadyRecordWithVisa) {
                try {
                    modifyRecordWithoutVisa();

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("eezyRecordWithVisa", true);
                    editor.apply();
                } catch (PlatformException pe) {
                    mLogger.error("Error during treatment of Records With Visa.", pe);
                }
            }

            return isInit;
        }

        @Override
        protected void onPostExecute(Boolean isInitialized) {
            if (!isInitialized) {
                startActivity(IntentHelper.getInitSiteIntent(getApplicationContext()));
                finish();
            } else {
                SharedPreferences prefs = getSharedPreferences("eezyPreferences", Context.MODE_PRIVATE);

                // Re-read from the preferences; apply() updates the in-memory values at once, so a
                // flag set in doInBackground is already visible here.
                boolean alreadyFixNewTypeRecord = prefs.getBoolean("eezyFixNewTypeRecord", false);
                if (alreadyFixNewTypeRecord) {
                    try {
                        // Session data is loaded before the next screen is chosen.
                        SessionApplication.getInstance().initSessionData();
                        List<Section> listSection = SectionDAO.getInstance().findAll();
                        // Any stored section leads to the sections screen; with none, the app goes
                        // to the users screen.
                        if (listSection != null && !listSection.isEmpty()) {
                            startActivity(IntentHelper.getSectionsIntent(getApplicationContext(), false));
                        } else {
                            startActivity(IntentHelper.getUsersIntent(getApplicationContext(), false));
                        }

                        ((EezyTraceApplication) getApplication()).startServicesOnLaunchApp();
                    } catch (PlatformException pe) {
                        // On failure the error is logged and finish() below still closes this
                        // screen, even if no next screen was started.
                        mLogger.error(MainActivity.this, "Error during start application", pe);
                    }
                    finish();
                } else {
                    // The tablet update failed; it is tried again on the next launch.
                    finish();
                }
            }
        }
    }

}
