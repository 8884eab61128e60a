package com.seltaren.eezytrace.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ListFragment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.ScreensSupport;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.control.TemperatureFragment;
import com.seltaren.eezytrace.common.enums.EnumControlState;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.record.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Iterator;
import java.util.List;

import stubserver.StubServer;

/**
 * J9 / J17: from the process screen, the manager records fridge temperatures (thresholds 0–4 °C);
 * each record is saved, finished on success or failure and waits for the sync.
 */
@RunWith(RobolectricTestRunner.class)
public class EezyTraceRecordMainFragmentTest {

    @Test
    public void recordsATemperatureThenAlertsTheManagerWhenItIsOutOfThresholds() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            clickItem(processus.findViewById(R.id.recyclerView), "Reception");

            recordTemperature(processus, "3");
            clickText(processus.getWindow().getDecorView(), "Finish");
            assertTrue(StartApp.await(() -> main(processus) instanceof TypeRecordFragment));
            Record record = recordToSynchronize(1);
            assertEquals(EnumRecordState.SUCCESS.getId(), record.getState().getId());
            assertEquals("Fridge 1", record.getElement().getLabel());
            Control temperature = temperatureControl(record);
            assertEquals(EnumControlState.SUCCESS.getId(), temperature.getState().getId());
            assertEquals(3.0f, temperature.getResponses().iterator().next().getNumResponse(), 0f);

            // J17: the type has no anomaly sheet nor corrective action, so the manager is alerted
            recordTemperature(processus, "9");
            clickText(processus.getWindow().getDecorView(), "Finish");
            assertTrue(StartApp.await(() -> processus.getFragmentManager().findFragmentByTag("AlertYourManagerDialog") != null));
            View alert = ((DialogFragment) processus.getFragmentManager().findFragmentByTag("AlertYourManagerDialog")).getDialog().getWindow().getDecorView();
            assertTrue(ScreensSupport.texts(alert).contains("Alert your manager"));
            clickText(alert, "CLOSE");
            assertTrue(StartApp.await(() -> main(processus) instanceof TypeRecordFragment));
            record = recordToSynchronize(2);
            assertEquals(EnumRecordState.FAILURE.getId(), record.getState().getId());
            assertEquals(EnumControlState.FAILURE.getId(), temperatureControl(record).getState().getId());
        } finally {
            server.stop();
        }
    }

    /**
     * From the record types of "Reception", opens "Fridge temperatures", picks "Fridge 1", goes on
     * to the temperature and types it on the pad; returns once it is saved.
     */
    private static void recordTemperature(ProcessusActivity processus, String keys) throws Exception {
        assertTrue(StartApp.await(() -> main(processus) instanceof TypeRecordFragment && main(processus).getView() != null));
        clickItem(main(processus).getView().findViewById(R.id.recyclerView), "Fridge temperatures");
        assertTrue(StartApp.await(() -> tab(processus) instanceof ListFragment && ((ListFragment) tab(processus)).getListView().getCount() > 0));
        ScreensSupport.clickRow(((ListFragment) tab(processus)).getListView(), "Fridge 1");
        clickText(processus.getWindow().getDecorView(), "Next");
        assertTrue(StartApp.await(() -> tab(processus) instanceof TemperatureFragment && tab(processus).getView() != null));
        GridView pad = (GridView) tab(processus).getView().findViewById(R.id.gridValues);
        for (char key : keys.toCharArray()) {
            for (int i = 0; i < pad.getAdapter().getCount(); i++) {
                if (String.valueOf(key).equals(pad.getAdapter().getItem(i))) {
                    pad.performItemClick(null, i, i);
                }
            }
        }
        // the pad hands the value on after 200 ms; the control is then saved in the background
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        StartApp.follow(processus);
    }

    /** The last of the records that wait for the sync, which must number count. */
    private static Record recordToSynchronize(int count) throws Exception {
        List<Record> records = RecordDAO.getInstance().findToSynchronize(10, SessionApplication.getInstance().getTablet());
        assertEquals(count, records.size());
        return records.get(count - 1);
    }

    private static Control temperatureControl(Record record) {
        Iterator<Control> controls = record.getControls().iterator();
        while (controls.hasNext()) {
            Control control = controls.next();
            if ("Temperature".equals(control.getTypeControl().getName())) {
                return control;
            }
        }
        throw new AssertionError("no temperature control");
    }

    private static Fragment main(ProcessusActivity processus) {
        return processus.getFragmentManager().findFragmentById(R.id.frame_main_container);
    }

    private static Fragment tab(ProcessusActivity processus) {
        return processus.getFragmentManager().findFragmentById(R.id.tabcontent);
    }

    private static void clickItem(View grid, String label) throws InterruptedException {
        StartApp.await(() -> ScreensSupport.texts(grid).contains(label));
        RecyclerView recycler = (RecyclerView) grid;
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (ScreensSupport.texts(recycler.getChildAt(i)).contains(label)) {
                recycler.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no item " + label + " in " + ScreensSupport.texts(grid));
    }

    /** Clicks the visible view that shows the text, or the button that holds it. */
    private static void clickText(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + ScreensSupport.texts(root));
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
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
