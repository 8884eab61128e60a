/*
 * Drives the assistance console end to end against a stub server started by StartApp and stopped
 * in the finally block. It first opens the console's password dialog from the users screen and
 * checks that a wrong password is refused. It then builds the console from its intent and checks
 * the pending counts, the database export toast and the start of the synchronizer service. The
 * stub server stays up for the whole flow.
 */
package com.seltaren.eezytrace.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.ScreensSupport;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.service.intent.SynchronizerService;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Five taps on the users' banner ask for the console's password; the console counts what waits for sync, exports the database and syncs. */
@RunWith(RobolectricTestRunner.class)
public class AssistanceActivityTest {

    @Test
    public void showsPendingCountsExportsTheDatabaseAndSyncs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = StartApp.startServer();
        try {
            // The Kitchen users screen of an initialised tablet is the screen whose banner reacts
            // to the five taps.
            UsersActivity users = (UsersActivity) ScreensSupport.chooseSection(ScreensSupport.initialisedTablet(), "Kitchen");
            View banner = users.findViewById(R.id.headerBar);
            // Each tap is a DOWN then an UP at the same instant and position, so every one counts
            // as a quick tap on the banner.
            for (int i = 0; i < 5; i++) {
                long now = SystemClock.uptimeMillis();
                banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
                banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
            }
            // The dialog is added asynchronously, so the test polls for its tag; asserting await's
            // result fails the test if it never appears.
            assertTrue(StartApp.await(() -> users.getFragmentManager().findFragmentByTag("AssistantConsoleDialog") != null));
            DialogFragment password = (DialogFragment) users.getFragmentManager().findFragmentByTag("AssistantConsoleDialog");
            ((EditText) password.getDialog().findViewById(R.id.editPassword)).setText("wrong");
            password.getDialog().findViewById(R.id.goNextButton).performClick();
            // A wrong password must give the incorrect-password toast and leave the dialog on
            // screen instead of opening the console.
            assertEquals(app.getString(R.string.assistance_dialog_password_incorrect), ShadowToast.getTextOfLatestToast());
            assertTrue(password.getDialog().isShowing());

            // The console itself, as the dialog opens it once its password check passes.
            AssistanceActivity console = Robolectric.buildActivity(AssistanceActivity.class, IntentHelper.getAssistanceIntent(app)).setup().get();
            String shown = ScreensSupport.texts(console.findViewById(R.id.synchro_data_layout));
            // The pending record count must read 0, label then value on the next line; shown is
            // the failure message, so a failure prints what was on screen.
            assertTrue(shown, shown.contains("Record\n0") && shown.contains("Files to upload"));

            // The export runs on the click and is judged only by its completion toast.
            console.findViewById(R.id.export_bdd).performClick();
            assertEquals(app.getString(R.string.assistance_export_database_done), ShadowToast.getTextOfLatestToast());

            // The set lives outside the poll, so a service taken off the queue in an earlier poll
            // still counts later.
            Set<String> started = new HashSet<>();
            console.findViewById(R.id.sync_data).performClick();
            assertTrue(StartApp.await(() -> {
                // The loop drains every queued service start until none is left, because other
                // services may start before or after the synchronizer.
                for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                    started.add(service.getComponent().getClassName());
                }
                return started.contains(SynchronizerService.class.getName());
            }));
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the stub server running
            // into the next test.
            server.stop();
        }
    }
}
