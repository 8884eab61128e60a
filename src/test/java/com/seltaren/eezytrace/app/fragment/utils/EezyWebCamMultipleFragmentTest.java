package com.seltaren.eezytrace.app.fragment.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.seltaren.eezytrace.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J15: the USB webcam screen finds no camera and says so. */
@RunWith(RobolectricTestRunner.class)
public class EezyWebCamMultipleFragmentTest {

    public static class WebCamFragment extends EezyWebCamMultipleFragment {
        protected void initUI() { }
        protected int getSizeReponses() { return 0; }
        protected int getLimitPhotos() { return 1; }
        protected View.OnClickListener getActionToPhotoNumberListener() { return null; }
        protected int getNumberPhotoTaken() { return 0; }
        protected int getColorHeaderBackground() { return R.color.eezyWhite; }
        protected WebCamPictureCallback getPictureCallback() { return null; }
        protected void onBackClicked() { }
    }

    @Test
    public void noUsbCameraShowsTheDisconnectedScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebCamFragment fragment = new WebCamFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, fragment.mRootView.findViewById(R.id.camera_disconnected).getVisibility());
    }
}
