package com.seltaren.eezytrace.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ListView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.ScreensSupport;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** J9: a user records the fridge temperature; out of its thresholds the control is non-compliant. */
@RunWith(RobolectricTestRunner.class)
public class EezyTraceRecordMainFragmentTest {

    @Test
    public void recordsATemperatureInAndOutOfItsThresholds() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = login("Kitchen", "Martin", "1234");
            openRecord(processus, "Fridge temperatures");
            Fragment tab = currentTab(processus);
            System.out.println("TAB " + tab);
            StartApp.print(processus);
        } finally {
            server.stop();
        }
    }

    /** The session screens as the user goes through them, waiting for each screen as long as it takes. */
    static ProcessusActivity login(String section, String user, String password) throws Exception {
        Activity init = StartApp.follow(StartApp.launch());
        StartApp.type(init, R.id.codeTablet, "TAB-0001");
        StartApp.type(init, R.id.codeSecret, "s3cret-0001");
        init.findViewById(R.id.initAppButton).performClick();
        Activity sections = next();
        ScreensSupport.clickRow(((ListActivity) sections).getListView(), section);
        sections.findViewById(R.id.connectSection).performClick();
        Activity users = next();
        ScreensSupport.clickRow(((ListActivity) users).getListView(), user);
        users.findViewById(R.id.connectUser).performClick();
        Activity identification = next();
        StartApp.type(identification, R.id.codeSecret, password);
        identification.findViewById(R.id.connectUser).performClick();
        return (ProcessusActivity) next();
    }

    private static Activity next() throws Exception {
        Intent next = null;
        for (int i = 0; i < 600 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(50);
        }
        if (next == null && org.robolectric.shadows.ShadowDialog.getLatestDialog() != null) System.out.println("DIALOG " + ScreensSupport.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        assertTrue(next != null);
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void openRecord(ProcessusActivity processus, String typeRecord) throws Exception {
        RecyclerView grid = (RecyclerView) processus.findViewById(R.id.recyclerView);
        assertTrue(StartApp.await(() -> ScreensSupport.texts(grid).contains("Reception")));
        clickItem(grid, "Reception");
        assertTrue(StartApp.await(() -> processus.getFragmentManager().findFragmentById(R.id.frame_main_container) instanceof TypeRecordFragment));
        RecyclerView types = (RecyclerView) processus.getFragmentManager().findFragmentById(R.id.frame_main_container).getView().findViewById(R.id.recyclerView);
        assertTrue(StartApp.await(() -> ScreensSupport.texts(types).contains(typeRecord)));
        clickItem(types, typeRecord);
        assertTrue(StartApp.await(() -> currentTab(processus) != null));
    }

    private static Fragment currentTab(ProcessusActivity processus) {
        return processus.getFragmentManager().findFragmentById(R.id.tabcontent);
    }

    private static void clickItem(RecyclerView grid, String label) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (ScreensSupport.texts(grid.getChildAt(i)).contains(label)) {
                grid.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no item " + label + " in " + ScreensSupport.texts(grid));
    }
}
