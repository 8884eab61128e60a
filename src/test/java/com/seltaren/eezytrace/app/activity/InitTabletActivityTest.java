/*
 * Initialises a fresh install from the init screen against the stub server. The database manager
 * is rebuilt before the test, so earlier tests' data is gone. The test checks the empty-field
 * error and a wrong secret refused with a 401. It then checks the QR code dialog failing without a
 * camera and succeeding with one. A good code must lead to the sections screen, report success to
 * the server and fill sections, users and record types. A second launch then skips the init
 * screen.
 */
package com.seltaren.eezytrace.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.dialog.fragment.QrCodeDialog;
import com.seltaren.eezytrace.database.DatabaseManager;
import com.seltaren.eezytrace.database.dao.core.SectionDAO;
import com.seltaren.eezytrace.database.dao.core.UserDAO;
import com.seltaren.eezytrace.database.dao.typeRecord.TypeRecordDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubserver.StubServer;

/** The tablet is initialised from the init screen against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class InitTabletActivityTest {

    @Before
    public void newInstall() throws Exception {
        // The database manager is a process-wide singleton that outlives a Robolectric test.
        Field manager = DatabaseManager.class.getDeclaredField("mInstance");
        // Clearing mInstance before init means init starts from an empty field rather than the
        // instance an earlier test left behind.
        manager.setAccessible(true);
        manager.set(null, null);
        DatabaseManager.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void initialisesTheTabletWithItsCodeAndSecret() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = StartApp.startServer();
        try {
            // follow gives the activity that the launch screen started; on a fresh install this
            // must be the init screen.
            Activity init = StartApp.follow(StartApp.launch());
            assertTrue(init instanceof InitTabletActivity);
            TextView error = (TextView) init.findViewById(R.id.errorTextView);

            init.findViewById(R.id.initAppButton).performClick();
            // With both fields empty, the click must show the required-field error.
            assertEquals(app.getString(R.string.error_field_required), error.getText().toString());

            StartApp.type(init, R.id.codeTablet, "TAB-0001");
            StartApp.type(init, R.id.codeSecret, "wrong");
            init.findViewById(R.id.initAppButton).performClick();
            assertTrue(StartApp.await(() -> error.getText().toString().equals(app.getString(R.string.tablet_not_found_error))));
            // The server log line proves the wrong secret reached the server and was rejected with
            // 401.
            assertTrue(server.log().contains("GET /init 401"));

            // Without a camera the logo's QR code dialog tells of the error and the init screen stays.
            init.findViewById(R.id.logo).performClick();
            // Running the main looper's pending work lets the click's effects, here the toast,
            // happen before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(app.getString(R.string.error_global), ShadowToast.getTextOfLatestToast());
            assertNull(init.getFragmentManager().findFragmentByTag("QrCodeDialog"));

            // The right codes come from the tablet's QR code (the host gets a camera for it).
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
            // Both the camera feature flag and a registered camera are set before the second
            // click.
            ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
            init.findViewById(R.id.logo).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((QrCodeDialog) init.getFragmentManager().findFragmentByTag("QrCodeDialog"))
                    .onQRCodeRead("{\"serialNumber\":\"TAB-0001\",\"secret\":\"s3cret-0001\"}", new PointF[0]);
            // peek waits without taking the intent off the queue, so getNextStartedActivity on the
            // next line still finds it.
            assertTrue(StartApp.await(() -> shadowOf(app).peekNextStartedActivity() != null));
            assertEquals(SectionsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertTrue(server.log().contains("POST /init/successful/1 200"));
            assertEquals("TAB-0001", SessionApplication.getInstance().getTabletCode(app));
            // After a successful init the local database holds 2 sections, user 2 and record type
            // 1.
            assertEquals(2, SectionDAO.getInstance().findAll().size());
            assertNotNull(UserDAO.getInstance().findById(2L));
            assertNotNull(TypeRecordDAO.getInstance().findById(1L));

            // A second start goes straight to the sections.
            StartApp.launch();
            assertTrue(StartApp.await(() -> shadowOf(app).peekNextStartedActivity() != null));
            assertEquals(SectionsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }
}
