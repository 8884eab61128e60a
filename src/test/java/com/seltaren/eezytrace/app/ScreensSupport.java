package com.seltaren.eezytrace.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ListActivity;
import android.app.ListFragment;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.ActionCorrectiveFragment;
import com.seltaren.eezytrace.app.fragment.TypeRecordFragment;
import com.seltaren.eezytrace.app.fragment.control.BooleanFragment;
import com.seltaren.eezytrace.app.fragment.control.TemperatureFragment;
import com.seltaren.eezytrace.app.helper.RecordHelper;
import com.seltaren.eezytrace.beans.record.ControlViewBean;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.Record;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** Walks the screens of the session as a user does, from the start of the app. */
public final class ScreensSupport {

    private ScreensSupport() {
    }

    /** Starts the app and initialises the tablet TAB-0001 against the stub server; returns the sections screen. */
    public static Activity initialisedTablet() throws Exception {
        Activity init = StartApp.follow(StartApp.launch());
        StartApp.type(init, R.id.codeTablet, "TAB-0001");
        StartApp.type(init, R.id.codeSecret, "s3cret-0001");
        init.findViewById(R.id.initAppButton).performClick();
        StartApp.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return StartApp.follow(init);
    }

    /** Chooses the section and connects: returns the users screen. */
    public static Activity chooseSection(Activity sections, String label) throws Exception {
        clickRow(((ListActivity) sections).getListView(), label);
        sections.findViewById(R.id.connectSection).performClick();
        return StartApp.follow(sections);
    }

    /** Logs the user in with his password on the identification screen: returns the process screen. */
    public static ProcessusActivity login(String section, String user, String password) throws Exception {
        Activity users = chooseSection(initialisedTablet(), section);
        clickRow(((ListActivity) users).getListView(), user);
        users.findViewById(R.id.connectUser).performClick();
        Activity identification = StartApp.follow(users);
        StartApp.type(identification, R.id.codeSecret, password);
        identification.findViewById(R.id.connectUser).performClick();
        Activity processus = StartApp.follow(identification);
        assertTrue(processus instanceof ProcessusActivity);
        return (ProcessusActivity) processus;
    }

    /** Clicks the row of the list whose texts hold the label (case ignored). */
    public static void clickRow(ListView list, String label) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (texts(row).toLowerCase().contains(label.toLowerCase())) {
                list.performItemClick(row, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + label + " in " + texts(list));
    }

    /** The texts of the visible views under the view, one a line. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The fragment of the process screen's main frame. */
    public static Fragment main(ProcessusActivity processus) {
        return processus.getFragmentManager().findFragmentById(R.id.frame_main_container);
    }

    /** The fragment of the record's tab content. */
    public static Fragment tab(ProcessusActivity processus) {
        return processus.getFragmentManager().findFragmentById(R.id.tabcontent);
    }

    /** The fragment shown over the process screen (camera, photo viewer, text, anomaly sheet). */
    public static Fragment extern(ProcessusActivity processus) {
        return processus.getFragmentManager().findFragmentById(R.id.extern_view_container);
    }

    /** Clicks the laid-out item of the RecyclerView that shows the label. */
    public static void clickItem(View grid, String label) throws InterruptedException {
        StartApp.await(() -> texts(grid).contains(label));
        RecyclerView recycler = (RecyclerView) grid;
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (texts(recycler.getChildAt(i)).contains(label)) {
                recycler.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no item " + label + " in " + texts(grid));
    }

    /** Opens the process on the process screen, then its record type. */
    public static void openProcessusAndTypeRecord(ProcessusActivity processus, String processusLabel, String typeRecord) throws InterruptedException {
        clickItem(processus.findViewById(R.id.recyclerView), processusLabel);
        openTypeRecord(processus, typeRecord);
    }

    /** Waits for the record types of the open process, then opens the type. */
    public static void openTypeRecord(ProcessusActivity processus, String typeRecord) throws InterruptedException {
        assertTrue(StartApp.await(() -> main(processus) instanceof TypeRecordFragment && main(processus).getView() != null));
        clickItem(main(processus).getView().findViewById(R.id.recyclerView), typeRecord);
    }

    /** Waits for the list of the record's tab, picks the row and goes on with the footer's "Next". */
    public static void chooseElement(ProcessusActivity processus, String element) throws InterruptedException {
        assertTrue(StartApp.await(() -> tab(processus) instanceof ListFragment && ((ListFragment) tab(processus)).getListView().getCount() > 0));
        clickRow(((ListFragment) tab(processus)).getListView(), element);
        clickText(processus.getWindow().getDecorView(), "Next");
    }

    /** Presses the keys, one a character, on the numeric pad (R.id.gridValues) under the screen. */
    public static void pressPadKeys(View screen, String keys) {
        GridView pad = (GridView) screen.findViewById(R.id.gridValues);
        for (char key : keys.toCharArray()) {
            boolean pressed = false;
            for (int i = 0; i < pad.getAdapter().getCount(); i++) {
                if (String.valueOf(key).equals(pad.getAdapter().getItem(i))) {
                    pad.performItemClick(null, i, i);
                    pressed = true;
                }
            }
            if (!pressed) {
                throw new AssertionError("no key " + key);
            }
        }
    }

    /**
     * Types the keys on the numeric pad under the screen; the pad hands the value on after 200 ms
     * and the control is then saved in the background.
     */
    public static void typeOnPad(ProcessusActivity processus, View screen, String keys) throws Exception {
        pressPadKeys(screen, keys);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        StartApp.follow(processus);
    }

    /** Opens the record type of the process and answers its conformity control "not conform", then closes the record with the footer's button. */
    public static void failControl(ProcessusActivity processus, String typeRecord, String close) throws Exception {
        openTypeRecord(processus, typeRecord);
        assertTrue(StartApp.await(() -> tab(processus) instanceof BooleanFragment && tab(processus).getView() != null));
        tab(processus).getView().findViewById(R.id.valuesKO).performClick();
        StartApp.follow(processus);
        clickText(processus.getWindow().getDecorView(), close);
    }

    /**
     * From the record types of "Reception", opens "Fridge temperatures", picks "Fridge 1", goes on
     * to the temperature and types it on the pad; returns once it is saved.
     */
    public static void recordTemperature(ProcessusActivity processus, String keys) throws Exception {
        openTypeRecord(processus, "Fridge temperatures");
        chooseElement(processus, "Fridge 1");
        assertTrue(StartApp.await(() -> tab(processus) instanceof TemperatureFragment && tab(processus).getView() != null));
        typeOnPad(processus, tab(processus).getView(), keys);
    }

    /** On the corrective actions of the failed record, "Product discarded" is processed and the record finished: the record types come back. */
    public static void discardProduct(ProcessusActivity processus) throws Exception {
        assertTrue(StartApp.await(() -> extern(processus) instanceof ActionCorrectiveFragment && extern(processus).getView() != null));
        View actions = extern(processus).getView();
        clickText(actions, "Product discarded");
        actions.findViewById(R.id.valueProcessed).performClick();
        clickText(actions, "Finish");
        assertTrue(StartApp.await(() -> main(processus) instanceof TypeRecordFragment));
    }

    /** The record ends on a non-conformity: the manager is alerted, then the record types come back. */
    public static void closeManagerAlert(ProcessusActivity processus) throws Exception {
        assertTrue(StartApp.await(() -> processus.getFragmentManager().findFragmentByTag("AlertYourManagerDialog") != null));
        clickText(((DialogFragment) processus.getFragmentManager().findFragmentByTag("AlertYourManagerDialog")).getDialog().getWindow().getDecorView(), "CLOSE");
        assertTrue(StartApp.await(() -> main(processus) instanceof TypeRecordFragment));
    }

    /** The last of the records that wait for the sync, which must number count. */
    public static Record recordToSynchronize(int count) throws Exception {
        List<Record> records = RecordDAO.getInstance().findToSynchronize(10, SessionApplication.getInstance().getTablet());
        assertEquals(count, records.size());
        return records.get(count - 1);
    }

    /** The record's control of the type control named so. */
    public static Control control(Record record, String name) {
        for (Control control : record.getControls()) {
            if (name.equals(control.getTypeControl().getName())) {
                return control;
            }
        }
        throw new AssertionError("no control " + name);
    }

    /**
     * Shows the tab's screen anew, handed its control as saved in the record by the id alone,
     * without its type control; returns the new screen once it is laid out, and fails if the process screen closes.
     */
    public static Fragment reopenWithControlIdOnly(ProcessusActivity processus) throws Exception {
        Fragment shown = tab(processus);
        String name = ((ControlViewBean) shown.getArguments().getParcelable("Control")).getTypeControl().getName();
        ControlViewBean control = new ControlViewBean();
        control.setIdOnTablet(control(RecordDAO.getInstance().findById(RecordHelper.getRecordWithSession(true).getIdOnTablet()), name).getIdOnTablet());
        Bundle args = new Bundle(shown.getArguments());
        args.putParcelable("Control", control);
        Fragment again = shown.getClass().newInstance();
        again.setArguments(args);
        processus.getFragmentManager().beginTransaction().replace(R.id.tabcontent, again, shown.getTag()).commit();
        assertTrue(StartApp.await(() -> tab(processus) == again && again.getView() != null));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.getClass().getSimpleName() + " closed the process screen", processus.isFinishing());
        return again;
    }

    /** Clicks the visible view that shows the text, or the button that holds it. */
    public static void clickText(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + texts(root));
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
