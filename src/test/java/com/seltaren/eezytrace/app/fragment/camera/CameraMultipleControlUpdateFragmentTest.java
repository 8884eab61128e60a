/*
 * Two Robolectric scenarios, on an xlarge screen held upright, drive the camera screen of a photo
 * control. One hands the screen a real JPEG and follows the photo to the viewer, back to the
 * control and into the finished record. The other hands it an empty frame and checks that the
 * screen's buttons stay enabled. Both start from openCamera, which registers a back camera with
 * ShadowCamera and declares the camera feature before tapping the photo button. The picture is
 * delivered by calling the fragment's own picture callback with the fragment's private mCamera,
 * read by reflection.
 */
package com.seltaren.eezytrace.app.fragment.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.ScreensSupport;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.PhotoMainViewerFragment;
import com.seltaren.eezytrace.app.fragment.TypeRecordFragment;
import com.seltaren.eezytrace.app.fragment.control.PhotoAudioTextFragment;
import com.seltaren.eezytrace.common.enums.EnumRecordState;
import com.seltaren.eezytrace.database.dao.record.RecordDAO;
import com.seltaren.eezytrace.helper.FileHelper;
import com.seltaren.eezytrace.models.record.ControlResponse;
import com.seltaren.eezytrace.models.record.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.List;

import stubserver.StubServer;

/**
 * On a tablet held upright the photo button opens the built-in camera; the picture that the
 * camera hands back is saved as a photo response, shown in the photo viewer and sent with the
 * finished record.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-port")
public class CameraMultipleControlUpdateFragmentTest {

    @Test
    public void aPhotoTakenWithTheCameraIsViewedAndSavedWithTheRecord() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            CameraMultipleControlUpdateFragment camera = openCamera(processus);
            // Capture is pressed first, as for a real shot; the picture data is then delivered by
            // hand.
            camera.getView().findViewById(R.id.btnCapture).performClick();
            // the camera hands its JPEG to the picture callback once focused
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // A 64×48 ARGB_8888 bitmap compressed to JPEG at quality 80 gives a real JPEG byte
            // array for the callback.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
            // mCamera is private, so ReflectionHelpers reads it; the callback receives the same
            // Camera object that the fragment holds.
            camera.getPictureCallback().onPictureTaken(jpeg.toByteArray(), (Camera) ReflectionHelpers.getField(camera, "mCamera"));
            // An enabled back button and the counter reading "1" show that the picture was taken
            // in; contentEquals compares the CharSequence without converting it to a String.
            assertTrue(StartApp.await(() -> camera.getView().findViewById(R.id.btnBack).isEnabled()
                    && "1".contentEquals(((TextView) camera.getView().findViewById(R.id.nbPhoto)).getText())));

            // Tapping the photo counter opens the photo viewer in the extern container.
            camera.getView().findViewById(R.id.rotateImagePhotoNumber).performClick();
            assertTrue(StartApp.await(() -> ScreensSupport.extern(processus) instanceof PhotoMainViewerFragment && ScreensSupport.extern(processus).getView() != null));
            View viewer = ScreensSupport.extern(processus).getView();
            // One page in the pager: the single photo just taken.
            assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());
            viewer.findViewById(R.id.exitPhotoViewer).performClick();
            assertTrue(StartApp.await(() -> ScreensSupport.extern(processus) instanceof CameraMultipleControlUpdateFragment && ScreensSupport.extern(processus).getView() != null));
            // Back leaves the camera and returns to the control in the tab, whose addedPhotos
            // count must also read 1.
            ScreensSupport.extern(processus).getView().findViewById(R.id.btnBack).performClick();
            assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof PhotoAudioTextFragment && ScreensSupport.tab(processus).getView() != null
                    && "1".contentEquals(((TextView) ScreensSupport.tab(processus).getView().findViewById(R.id.addedPhotos)).getText())));

            StartApp.follow(processus); // the control's save ends in the background
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Finish");
            assertTrue(StartApp.await(() -> ScreensSupport.main(processus) instanceof TypeRecordFragment));
            // Only this test's record is waiting for the sync, hence a size of 1.
            List<Record> records = RecordDAO.getInstance().findToSynchronize(10, SessionApplication.getInstance().getTablet());
            assertEquals(1, records.size());
            assertEquals(EnumRecordState.SUCCESS.getId(), records.get(0).getState().getId());
            // The first response of the first control is taken to be the photo, the record's only
            // response here.
            ControlResponse photo = records.get(0).getControls().iterator().next().getResponses().iterator().next();
            // A non-empty data file shows that the JPEG bytes themselves were written to storage,
            // not only the response row.
            assertTrue(FileHelper.getDataFile(photo.getFile().getPath()).length() > 0);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aPictureThatCannotBeSavedLeavesTheButtonsUsable() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            CameraMultipleControlUpdateFragment camera = openCamera(processus);
            camera.getView().findViewById(R.id.btnCapture).performClick();
            // the camera hands back a frame with no picture in it, which a tablet cannot decode
            ShadowBitmapFactory.setAllowInvalidImageData(false);
            // Zero bytes, so there is nothing to decode and the save fails.
            camera.getPictureCallback().onPictureTaken(new byte[0], (Camera) ReflectionHelpers.getField(camera, "mCamera"));
            StartApp.follow(processus);
            // Both buttons still enabled after the failed save show that the screen is not left
            // locked.
            assertTrue(camera.getView().findViewById(R.id.btnBack).isEnabled());
            assertTrue(camera.getView().findViewById(R.id.rotateImagePhotoNumber).isEnabled());
        } finally {
            server.stop();
        }
    }

    /**
     * With a back camera on the tablet, opens "Delivery photos" and taps its photo button: returns
     * the camera screen.
     */
    private static CameraMultipleControlUpdateFragment openCamera(ProcessusActivity processus) throws Exception {
        // Camera id 0 is registered as back-facing; together with FEATURE_CAMERA_ANY this is set
        // before the photo button is tapped.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // Delivery photos in the Quality process holds the photo control used by both tests.
        ScreensSupport.openProcessusAndTypeRecord(processus, "Quality", "Delivery photos");
        assertTrue(StartApp.await(() -> ScreensSupport.tab(processus) instanceof PhotoAudioTextFragment && ScreensSupport.tab(processus).getView() != null));
        ScreensSupport.tab(processus).getView().findViewById(R.id.addPhoto).performClick();
        // The camera screen appears in the extern container, not the tab; the cast in the return
        // relies on this wait having passed.
        assertTrue(StartApp.await(() -> ScreensSupport.extern(processus) instanceof CameraMultipleControlUpdateFragment && ScreensSupport.extern(processus).getView() != null));
        return (CameraMultipleControlUpdateFragment) ScreensSupport.extern(processus);
    }
}
