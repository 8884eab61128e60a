/*
 * Runs the product tracking flows end to end against a stub server that each test starts and stops
 * in a finally block, after logging in. The first test opens "Chicken salad" under several record
 * types of "Rounds", each pass finishing a record through openProduct. It then checks the stored
 * trackings, closes one from the tracking grid, reopens its closing record from the history, and
 * finally clears an action's redirect to test the no-redirect path. The second test checks that a
 * tracking grid's last-page flag does not reach the element grid. Screens change through fragment
 * transactions, so each step waits with StartApp.await or calls StartApp.follow before reading
 * views.
 */
package com.seltaren.eezytrace.app.fragment.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.ListFragment;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.ScreensSupport;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.EezyTraceRecordMainFragment;
import com.seltaren.eezytrace.app.fragment.FinishedRecordsFragment;
import com.seltaren.eezytrace.app.fragment.TypeRecordFragment;
import com.seltaren.eezytrace.app.fragment.control.DlvCalculateFragment;
import com.seltaren.eezytrace.app.fragment.control.ProductTrackingCloseFragment;
import com.seltaren.eezytrace.common.enums.EnumFormat;
import com.seltaren.eezytrace.common.enums.EnumProductTrackingState;
import com.seltaren.eezytrace.database.dao.productTracking.ProductTrackingDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeActionDAO;
import com.seltaren.eezytrace.models.productTracking.ProductTracking;
import com.seltaren.eezytrace.models.record.Control;
import com.seltaren.eezytrace.models.typeRecord.TypeAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

/**
 * Each opening of a product starts its tracking; the type's action keeps, asks about,
 * replaces (sold) or redirects to the tracked ones; the product tracking grid closes a tracking
 * with a closing record, which the history reopens in the standard record view. Every tracking and
 * record waits for the sync.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ProductTrackingFragmentTest {

    @Test
    public void opensKeepsReplacesRedirectsAndClosesTrackings() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            ScreensSupport.clickItem(processus.findViewById(R.id.recyclerView), "Rounds");

            // One opening under this record type must store exactly one tracking.
            openProduct(processus, "Open a product");
            awaitTypeRecords(processus);
            assertEquals(1, ProductTrackingDAO.getInstance().findAll().size());

            // asked whether to replace the tracked product: no, both stay open
            openProduct(processus, "Reopen, asking");
            // The tracking dialog is found by tag on the activity's fragment manager; answering NO
            // keeps the earlier tracking and adds a second.
            answer(processus, "NO");
            awaitTypeRecords(processus);
            assertEquals(2, ProductTrackingDAO.getInstance().findAll().size());

            // replacing: the two open ones are sold
            openProduct(processus, "Reopen, replacing");
            // No count is asserted here. The end of the test checks that this opening sold the
            // first two trackings and left its own tracking on going.
            awaitTypeRecords(processus);

            // asked whether to go on to the product tracking record: yes, its grid shows the product
            openProduct(processus, "Open and track");
            answer(processus, "YES");
            // With YES the app goes on to the tracking grid instead of back to the record types,
            // so the test waits for that fragment and its view.
            assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof ProductTrackingFragment && ScreensSupport.tab(processus).getView() != null));
            // Advances the main looper's clock by 300 ms before the grid's rows are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            RecyclerView grid = (RecyclerView) ScreensSupport.tab(processus).getView().findViewById(R.id.recyclerView);
            // The grid must reach two child views before its second one is tapped. The tracking
            // closed this way is the fourth stored one at the end.
            assertTrue(StartApp.await(() -> grid.getChildCount() == 2));
            grid.getChildAt(1).performClick();
            StartApp.follow(processus);
            // left with the back key, without an answer, the dialog opens again on the next tap
            ((DialogFragment) ScreensSupport.tab(processus).getChildFragmentManager().findFragmentByTag("ProductTrackingDialog")).getDialog().onBackPressed();
            StartApp.follow(processus);
            grid.getChildAt(1).performClick();
            StartApp.follow(processus);
            DialogFragment close = (DialogFragment) ScreensSupport.tab(processus).getChildFragmentManager().findFragmentByTag("ProductTrackingDialog");
            // Choosing a reason and then Finish records the closing; its state and closing record
            // are checked below.
            ScreensSupport.clickText(close.getDialog().getWindow().getDecorView(), "Removed from sale");
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Finish");
            awaitTypeRecords(processus);

            List<ProductTracking> trackings = ProductTrackingDAO.getInstance().findAll();
            // Expected order: the two trackings sold by the replacing open, the one that open
            // started (still on going, no close date), then the one closed from the grid.
            assertEquals(4, trackings.size());
            for (int i = 0; i < 2; i++) {
                assertEquals(EnumProductTrackingState.SOLD, trackings.get(i).getState());
                assertTrue(trackings.get(i).getDateClose() != null && trackings.get(i).isUpdated());
            }
            assertEquals(EnumProductTrackingState.ON_GOING, trackings.get(2).getState());
            assertNull(trackings.get(2).getDateClose());
            ProductTracking removed = trackings.get(3);
            assertEquals(EnumProductTrackingState.REMOVED_SALES, removed.getState());
            String closedAs = null;
            // The closing record is loaded by its tablet-side id. Its CLOSE_PRODUCT_TRACKING
            // control holds the chosen state's name as the text of its first response. If no
            // control matches, closedAs stays null and the assertion fails.
            for (Control control : RecordDAO.getInstance().findById(removed.getRecordClose().getIdOnTablet()).getControls()) {
                if (control.getTypeControl().getFormat() == EnumFormat.CLOSE_PRODUCT_TRACKING) {
                    closedAs = control.getResponses().iterator().next().getTextResponse();
                }
            }
            assertEquals("REMOVED_SALES", closedAs);
            // four opening records and the closing one
            assertEquals(5, RecordDAO.getInstance().findToSynchronize(10, SessionApplication.getInstance().getTablet()).size());

            // the closing record, opened from the history in the standard record view, shows what it closed
            processus.findViewById(R.id.historyRecordsLayout).performClick();
            // The history list must hold the same five records before a row is chosen.
            assertTrue(StartApp.await(() -> ScreensSupport.main(processus) instanceof FinishedRecordsFragment
                    && ((ListFragment) ScreensSupport.main(processus)).getListAdapter() != null
                    && ((ListFragment) ScreensSupport.main(processus)).getListAdapter().getCount() == 5));
            ListView history = ((ListFragment) ScreensSupport.main(processus)).getListView();
            for (int i = 0; i < history.getAdapter().getCount(); i++) {
                View row = history.getAdapter().getView(i, null, history);
                // Rows are built directly from the adapter. The first row whose texts include
                // "Compliant" is taken as the closing record.
                if (ScreensSupport.texts(row).contains("Compliant")) {
                    // The swipe layout is given a raw down/up touch pair through tap, not a
                    // performClick.
                    tap(row.findViewById(R.id.itemRecordSwipeLayout));
                    break;
                }
            }
            assertTrue(StartApp.await(() -> ScreensSupport.extern(processus) instanceof EezyTraceRecordMainFragment && ScreensSupport.tab(processus) != null && ScreensSupport.tab(processus).getView() != null));
            StartApp.follow(processus);
            ViewGroup tabs = (ViewGroup) ScreensSupport.extern(processus).getView().findViewById(R.id.main_custom_tab_layout);
            // Tabs are clicked in order until the close-tracking tab is showing. If no tab shows
            // it, the loop stops after the last tab and the next assertion fails.
            for (int i = 0; i < tabs.getChildCount() && !(ScreensSupport.tab(processus) instanceof ProductTrackingCloseFragment); i++) {
                tabs.getChildAt(i).performClick();
                StartApp.follow(processus);
            }
            assertTrue(ScreensSupport.tab(processus) instanceof ProductTrackingCloseFragment);
            View shown = ScreensSupport.tab(processus).getView();
            // Both sides format the open date as dd/MM/yyyy in the default locale, so the
            // comparison holds under any locale.
            assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(removed.getDateOpen()),
                    ((TextView) shown.findViewById(R.id.ptDateOpen)).getText().toString());
            // viewing changes nothing that waits for the sync
            assertEquals(5, RecordDAO.getInstance().findToSynchronize(10, SessionApplication.getInstance().getTablet()).size());
            assertEquals(EnumProductTrackingState.REMOVED_SALES, ProductTrackingDAO.getInstance().findAll().get(3).getState());

            // back on the record types: without a redirect type record, "yes" creates the tracking and leaves the record
            processus.getFragmentManager().popBackStackImmediate();
            processus.getFragmentManager().popBackStackImmediate();
            // The action with id 407 is the one whose redirect record type the second test gives
            // to the tracking grid. Clearing and saving its redirect makes the next YES take the
            // path with no redirect.
            TypeAction track = TypeActionDAO.getInstance().findById(407);
            track.setRedirectTypeRecord(null);
            TypeActionDAO.getInstance().createOrUpdate(track);
            openProduct(processus, "Open and track");
            answer(processus, "YES");
            awaitTypeRecords(processus);
            // A fifth tracking is stored, and awaitTypeRecords shows the app stayed on the record
            // types instead of moving to a grid.
            assertEquals(5, ProductTrackingDAO.getInstance().findAll().size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aTrackingGridAtItsLastPageLeavesTheElementGridPaging() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            ScreensSupport.openProcessusAndTypeRecord(processus, "Rounds", "Fridge temperature round");
            assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof MultiElementTemperatureFragment && ScreensSupport.tab(processus).getView() != null));
            // The fridge round's tab is cast to EezyTraceMultiListFragment so that its
            // noMoreScroll flag can be read.
            EezyTraceMultiListFragment elements = (EezyTraceMultiListFragment) ScreensSupport.tab(processus);
            // the product tracking grid, alive at the same time, is searched down to its last page
            ProductTrackingFragment trackings = new ProductTrackingFragment();
            Bundle args = new Bundle();
            // The record type id goes in under the FragmentTypeRecordID argument key.
            args.putLong("FragmentTypeRecordID", TypeActionDAO.getInstance().findById(407).getRedirectTypeRecord().getId());
            trackings.setArguments(args);
            processus.getFragmentManager().beginTransaction().add(R.id.extern_view_container, trackings).commit();
            assertTrue(StartApp.await(() -> trackings.getView() != null));
            ((EditText) trackings.getView().findViewById(R.id.search_edittext)).setText("Chicken");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertTrue(StartApp.await(() -> trackings.noMoreScroll));
            assertFalse(elements.noMoreScroll);
        } finally {
            server.stop();
        }
    }

    /** Opens "Chicken salad" with the type, a shelf life of 3 days, and finishes the record. */
    private static void openProduct(ProcessusActivity processus, String typeRecord) throws Exception {
        ScreensSupport.openTypeRecord(processus, typeRecord);
        ScreensSupport.chooseElement(processus, "Chicken salad");
        // Choosing the element replaces the tab, so the wait lasts until the new tab has a view
        // holding the listElement list of shelf lives.
        assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) != null && ScreensSupport.tab(processus).getView() != null
                && ScreensSupport.tab(processus).getView().findViewById(R.id.listElement) != null));
        ListView shelfLives = (ListView) ScreensSupport.tab(processus).getView().findViewById(R.id.listElement);
        assertTrue(StartApp.await(() -> shelfLives.getCount() > 0));
        ScreensSupport.clickRow(shelfLives, "3 days");
        StartApp.follow(processus);
        ScreensSupport.clickText(processus.getWindow().getDecorView(), "Next");
        // Next must lead to a DlvCalculateFragment tab before Finish saves the record. Callers
        // then wait for either the record types or the tracking dialog.
        assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof DlvCalculateFragment && ScreensSupport.tab(processus).getView() != null));
        StartApp.follow(processus);
        ScreensSupport.clickText(processus.getWindow().getDecorView(), "Finish");
        StartApp.follow(processus);
    }

    private static void tap(View view) {
        // Down and up share one down time, with the up 50 ms later, both at (5, 5) inside the
        // view. The looper is then idled so the work triggered by the tap runs.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answer(ProcessusActivity processus, String button) {
        // Looked up by tag on the activity's fragment manager and answered by clicking the button
        // with the given text in the dialog's window.
        DialogFragment popup = (DialogFragment) processus.getFragmentManager().findFragmentByTag("ProductTrackingDialog");
        ScreensSupport.clickText(popup.getDialog().getWindow().getDecorView(), button);
    }

    private static void awaitTypeRecords(ProcessusActivity processus) throws InterruptedException {
        // Waits until the main container shows a TypeRecordFragment with a view, which is where a
        // finished record returns.
        assertTrue(StartApp.await(() -> ScreensSupport.main(processus) instanceof TypeRecordFragment && ScreensSupport.main(processus).getView() != null));
    }
}
