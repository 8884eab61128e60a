/*
 * Runs Robolectric tests of the sync-or-update dialog on an initialised tablet backed by a stub
 * server. openDialog opens the dialog with five taps on the date view. Holding the lock on
 * server.data() both guards edits to the server's JSON and, as the test comments say, delays the
 * server's answers until the lock is released. That delay lets a test close the dialog while a
 * request is still pending. The tests check the server's request log, the DAO state and the
 * progress bar, and collect uncaught exceptions from any thread to show that the app did not
 * crash.
 */
package com.seltaren.eezytrace.app.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.EezyTraceApplication;
import com.seltaren.eezytrace.app.ScreensSupport;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.common.enums.workflow.EnumWorkflowVersion;
import com.seltaren.eezytrace.database.dao.common.RecordStateDAO;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.core.TabletDAO;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;
import com.seltaren.eezytrace.models.record.Record;
import com.seltaren.eezytrace.service.intent.DownloadService;
import com.seltaren.eezytrace.service.intent.SynchronizerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * Five taps on the last update date open the dialog whose update button brings the server's changed parameters, then nothing more;
 * the tablet's last synchronization date outlives the update.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncOrUpdateDialogTest {

    @Test
    public void updatesTheParametersChangedOnTheServer() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            // An initialised tablet gives the activity that shows the last update date.
            Activity sections = ScreensSupport.initialisedTablet();
            Record record = new Record(SessionApplication.getInstance().getTablet(), TypeRecordDAO.getInstance().findById(1L), EnumWorkflowVersion.VERSION_2);
            record.setState(RecordStateDAO.getInstance().findById(EnumRecordState.SUCCESS.getId()));
            // A finished record of type 1 is stored so that the synchronizer has a record to
            // handle.
            RecordDAO.getInstance().createOrUpdate(record);
            EezyTraceApplication.getInstance().setIsOnlineAndConnectedToServer(true);
            // Runs the synchronizer on the test thread through Robolectric's intent-service
            // controller, with the app marked online just before.
            Robolectric.buildIntentService(SynchronizerService.class, new Intent()).create().handleIntent();
            // The server's JSON is edited while holding its data lock, moving the site to revision
            // 2 and renaming the section at index 1, which is section 2 in the tablet's database.
            synchronized (server.data()) {
                ObjectNode site = server.site(server.tablet("TAB-0001"));
                ((ObjectNode) site.path("coreCompositeBean").path("site")).put("revision", 2);
                ((ObjectNode) site.path("coreCompositeBean").path("sections").get(1)).put("label", "Cold storage").put("_rev", 2);
            }
            SyncOrUpdateDialog dialog = openDialog(sections);
            View progress = dialog.getDialog().findViewById(R.id.progressBar_update);
            dialog.getDialog().findViewById(R.id.update_data).performClick();

            // The dialog's download is the one started with its receiver (the app's start starts others).
            Intent[] download = new Intent[1];
            assertTrue(server.log().toString(), StartApp.await(() -> {
                // Drains the started services, keeping the first one with a "receiver" extra; the
                // others are dropped. The one-element array lets the lambda keep the result
                // between polls.
                for (Intent i; download[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                    download[0] = i.hasExtra("receiver") ? i : null;
                }
                return download[0] != null;
            }));
            assertEquals(DownloadService.class.getName(), download[0].getComponent().getClassName());
            // The server already logged that revision 2 was applied before the download service is
            // run here.
            assertTrue(server.log().contains("POST /update/successful/2 200"));
            assertEquals("Cold storage", SectionDAO.getInstance().findById(2L).getLabel());
            // The tablet now stores revision 2, which is the revision the second update asks from.
            assertEquals(2L, TabletDAO.getInstance().findBySerialNumber("TAB-0001").getCurrentRevision());
            // The last synchronization date is kept both in the stored tablet and in the session's
            // tablet.
            assertNotNull(TabletDAO.getInstance().findBySerialNumber("TAB-0001").getLastSynchronizationDate());
            assertNotNull(SessionApplication.getInstance().getTablet().getLastSynchronizationDate());
            // The progress bar stays visible until the download service with the dialog's receiver
            // has run.
            assertEquals(View.VISIBLE, progress.getVisibility());

            // Running that service on the test thread is what hides the progress bar.
            Robolectric.buildIntentService(DownloadService.class, download[0]).create().handleIntent();
            assertTrue(StartApp.await(() -> progress.getVisibility() == View.GONE));

            // A second update asks from the saved revision and finds nothing new.
            dialog.getDialog().findViewById(R.id.update_data).performClick();
            assertTrue(StartApp.await(() -> "No Update needed".equals(ShadowToast.getTextOfLatestToast())));
            // The server answers the request for revision 2 with 204, meaning no content, and the
            // toast says no update is needed.
            assertTrue(server.log().toString(), server.log().toString().contains("GET /update/2 204"));
        } finally {
            server.stop();
        }
    }

    /** The dialog closed while the server is asked for an update, with none to give, leaves the app running. */
    @Test
    public void closingTheDialogWhileNoUpdateIsFound() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            Activity sections = ScreensSupport.initialisedTablet();
            SyncOrUpdateDialog dialog = openDialog(sections);
            // While the lock is held the server cannot answer, so the update is still pending when
            // the dialog is closed.
            synchronized (server.data()) { // the server answers once the dialog is closed
                dialog.getDialog().findViewById(R.id.update_data).performClick();
                dialog.getDialog().findViewById(R.id.closeButton).performClick();
                assertTrue(StartApp.await(() -> !dialog.isAdded()));
            }
            // The request asks from revision 1 because nothing was changed on the server in this
            // test.
            assertTrue(server.log().toString(), StartApp.await(() -> server.log().toString().contains("GET /update/1 204")));
            // The test passes when the activity's pending work runs without throwing.
            StartApp.follow(sections);
        } finally {
            server.stop();
        }
    }

    /** The dialog closed while an update is received: the update is saved and the app keeps running. */
    @Test
    public void closingTheDialogWhileAnUpdateIsReceived() throws Exception {
        StubServer server = StartApp.startServer();
        // The previous default handler is kept and put back in the finally block, so other tests
        // keep it.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Exceptions from any thread are collected instead of ending the test run, so the final
        // check can list them.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            Activity sections = ScreensSupport.initialisedTablet();
            SyncOrUpdateDialog dialog = openDialog(sections);
            synchronized (server.data()) { // the server answers once the dialog is closed
                ObjectNode site = server.site(server.tablet("TAB-0001"));
                ((ObjectNode) site.path("coreCompositeBean").path("site")).put("revision", 2);
                ((ObjectNode) site.path("coreCompositeBean").path("sections").get(1)).put("label", "Cold storage").put("_rev", 2);
                dialog.getDialog().findViewById(R.id.update_data).performClick();
                dialog.getDialog().findViewById(R.id.closeButton).performClick();
                assertTrue(StartApp.await(() -> !dialog.isAdded()));
            }
            // The update is acknowledged only after the lock is released, and so after the dialog
            // is gone.
            assertTrue(server.log().toString(), StartApp.await(() -> server.log().toString().contains("POST /update/successful/2 200")));
            StartApp.follow(sections);
            // The renamed section is saved even though the dialog was closed while the update was
            // received.
            assertEquals("Cold storage", SectionDAO.getInstance().findById(2L).getLabel());
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
            server.stop();
        }
    }

    /** The dialog closed right after a tap on sync, before the sync task runs, leaves the app running. */
    @Test
    public void closingTheDialogBeforeTheSyncTaskRuns() throws Exception {
        StubServer server = StartApp.startServer();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            Activity sections = ScreensSupport.initialisedTablet();
            SyncOrUpdateDialog dialog = openDialog(sections);
            // closed holds back the blocking task until the dialog is gone; ran counts down once
            // the tasks queued before it have run.
            CountDownLatch closed = new CountDownLatch(1);
            CountDownLatch ran = new CountDownLatch(1);
            // the sync task waits in the serial queue of the tasks until the dialog is closed
            AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { closed.await(); } catch (InterruptedException e) { } });
            // The sync task is queued behind the blocking task on the serial executor, so it
            // cannot run yet.
            dialog.getDialog().findViewById(R.id.sync_data).performClick();
            // Queued after the sync task, this countdown shows that the sync task has run.
            AsyncTask.SERIAL_EXECUTOR.execute(ran::countDown);
            dialog.getDialog().findViewById(R.id.closeButton).performClick();
            assertTrue(StartApp.await(() -> !dialog.isAdded()));
            // Releasing the blocker lets the sync task run after the dialog has been closed.
            closed.countDown();
            // Waits at most 20 seconds for the queue to reach the marker.
            assertTrue(ran.await(20, TimeUnit.SECONDS));
            StartApp.follow(sections);
            assertTrue(crashes.toString(), crashes.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
            server.stop();
        }
    }

    /** Five taps on the last update date open the dialog. */
    private static SyncOrUpdateDialog openDialog(Activity sections) throws Exception {
        // The taps go to the view that shows the last update date.
        View date = sections.findViewById(R.id.updateDateAppli);
        for (int i = 0; i < 5; i++) {
            // Each tap sends a down and an up event at the same uptime, so all five count as taps.
            long now = SystemClock.uptimeMillis();
            date.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
            date.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        // The dialog is looked up under the "SyncOrUpdateDialog" tag once it has been added.
        assertTrue(StartApp.await(() -> sections.getFragmentManager().findFragmentByTag("SyncOrUpdateDialog") != null));
        return (SyncOrUpdateDialog) sections.getFragmentManager().findFragmentByTag("SyncOrUpdateDialog");
    }
}
