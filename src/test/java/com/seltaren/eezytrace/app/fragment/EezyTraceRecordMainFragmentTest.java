package com.seltaren.eezytrace.app.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.app.ListFragment;
import android.support.v7.widget.RecyclerView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.ScreensSupport;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** J9: a cook records a fridge temperature from the process screen. */
@RunWith(RobolectricTestRunner.class)
public class EezyTraceRecordMainFragmentTest {

    @Test
    public void recordsATemperatureWithinItsThresholds() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            RecyclerView grid = (RecyclerView) processus.findViewById(R.id.recyclerView);
            assertTrue(StartApp.await(() -> ScreensSupport.texts(grid).contains("Reception")));
            clickItem(grid, "Reception");
            StartApp.await(() -> main(processus) instanceof TypeRecordFragment);
            RecyclerView typeGrid = (RecyclerView) main(processus).getView().findViewById(R.id.recyclerView);
            assertTrue(StartApp.await(() -> ScreensSupport.texts(typeGrid).contains("Fridge temperatures")));
            clickItem(typeGrid, "Fridge temperatures");
            StartApp.await(() -> main(processus) instanceof EezyTraceRecordMainFragment && main(processus).getView() != null);
            StartApp.await(() -> tab(processus) instanceof ListFragment && ((ListFragment) tab(processus)).getListView().getCount() > 0);
            ScreensSupport.clickRow(((ListFragment) tab(processus)).getListView(), "Fridge 1");
            StartApp.follow(processus);
            System.out.println("TAB " + tab(processus));
            System.out.println("TEXTS " + ScreensSupport.texts(processus.getWindow().getDecorView()));
        } finally {
            server.stop();
        }
    }

    private static Fragment main(ProcessusActivity processus) {
        return processus.getFragmentManager().findFragmentById(R.id.frame_main_container);
    }

    private static Fragment tab(ProcessusActivity processus) {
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
