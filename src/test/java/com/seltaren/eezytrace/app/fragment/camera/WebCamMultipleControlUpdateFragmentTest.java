/*
 * Logs in, opens the Webcam photos type, chooses Fridge 1 and taps its control's photo button. On
 * this xlarge landscape screen that brings up the webcam fragment under the tag camera_fragment.
 * With no USB camera attached in the test environment, its disconnected panel turns visible with
 * its message. Pressing Try again leaves the panel visible.
 */
package com.seltaren.eezytrace.app.fragment.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.ScreensSupport;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.control.PhotoAudioTextFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** On a tablet, a photo of a control is taken with the USB webcam; with none plugged in, the screen says so. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class WebCamMultipleControlUpdateFragmentTest {

    @Test
    public void photoOnATabletOpensTheWebcamThatFindsNoCamera() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            ScreensSupport.openProcessusAndTypeRecord(processus, "Devices", "Webcam photos");
            ScreensSupport.chooseElement(processus, "Fridge 1");
            assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof PhotoAudioTextFragment && ScreensSupport.tab(processus).getView() != null));

            ScreensSupport.tab(processus).getView().findViewById(R.id.addPhoto).performClick();
            // The fragment is found by tag on the activity's manager; the type check makes a
            // different fragment under that tag fail the test.
            assertTrue(StartApp.await(() -> processus.getFragmentManager().findFragmentByTag("camera_fragment") instanceof WebCamMultipleControlUpdateFragment));
            Fragment webcam = processus.getFragmentManager().findFragmentByTag("camera_fragment");
            View disconnected = webcam.getView().findViewById(R.id.camera_disconnected);
            assertTrue(StartApp.await(() -> disconnected.getVisibility() == View.VISIBLE));
            assertTrue(ScreensSupport.texts(disconnected).contains("No camera connected"));

            // trying again still finds none
            ScreensSupport.clickText(disconnected, "Try again");
            // Checked at once, with no wait: a retry that finds no camera leaves the panel as it
            // was.
            assertEquals(View.VISIBLE, disconnected.getVisibility());
        } finally {
            server.stop();
        }
    }
}
