/*
 * Logs Martin in to Kitchen and checks the process grid and its to-validate panel. It then rebinds
 * the first tile to a process with no colour and checks that no background stays on it. Finally it
 * opens Reception and checks that its record types fragment lists its two types. The test's
 * clickItem helper finds grid children by their text.
 */
package com.seltaren.eezytrace.app.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.ScreensSupport;
import com.seltaren.eezytrace.app.adapter.ProcessusAdapter;
import com.seltaren.eezytrace.app.fragment.TypeRecordFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The logged-in manager picks a process, then sees its record types. A process tile shown again
 * for a process without colour keeps none of the colour that it showed before.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessusActivityTest {

    @Test
    public void picksAProcessThenShowsItsRecordTypes() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            RecyclerView grid = (RecyclerView) processus.findViewById(R.id.recyclerView);
            assertTrue(StartApp.await(() -> ScreensSupport.texts(grid).contains("Reception")));
            // The to-validate records panel must be visible once the grid has loaded.
            assertTrue(processus.findViewById(R.id.toValidateRecordsLayout).getVisibility() == View.VISIBLE);

            // the coloured tile of the first process is bound again to the second, without colour
            ProcessusAdapter adapter = (ProcessusAdapter) grid.getAdapter();
            // The tile at position 0 must have a background at first, so the later null check
            // shows the rebind removed it.
            RecyclerView.ViewHolder tile = grid.findViewHolderForAdapterPosition(0);
            assertTrue(tile.itemView.getBackground() != null);
            // Setting the second process's colour to null is what makes the rebind test the
            // no-colour path.
            adapter.getItem(1).getProcessus().setColor(null);
            adapter.bindViewHolder(tile, 1);
            assertNull(tile.itemView.getBackground());
            // Binding position 0 again puts the tile back to match the data before the Reception
            // click.
            adapter.bindViewHolder(tile, 0);

            clickItem(grid, "Reception");
            // await's result is not asserted here; the next lines assert the fragment's type
            // directly.
            StartApp.await(() -> processus.getFragmentManager().findFragmentById(R.id.frame_main_container) instanceof TypeRecordFragment);
            Fragment types = processus.getFragmentManager().findFragmentById(R.id.frame_main_container);
            assertTrue(types instanceof TypeRecordFragment);
            RecyclerView typeGrid = (RecyclerView) types.getView().findViewById(R.id.recyclerView);
            assertTrue(StartApp.await(() -> ScreensSupport.texts(typeGrid).contains("Fridge temperatures")
                    && ScreensSupport.texts(typeGrid).contains("Delivery check")));
        } finally {
            server.stop();
        }
    }

    /**
     * Only children laid out in the grid are searched, so the label must be on screen; otherwise
     * the error lists what the grid shows.
     */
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
