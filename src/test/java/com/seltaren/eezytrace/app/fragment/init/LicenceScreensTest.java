/*
 * Drives the init screen's lost-codes and buy-licence screens in a Robolectric-run app whose
 * launched activity is followed to the tablet-initialisation activity. Each screen opens from a
 * button on the init activity. The test checks the screen through the fragment in the container
 * frame and leaves it through its return layout, after which the init fragment must be back. The
 * shown helper idles the main looper before each lookup, because the clicks' fragment transactions
 * are queued there.
 */
package com.seltaren.eezytrace.app.fragment.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.ScreensSupport;
import com.seltaren.eezytrace.app.activity.InitTabletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The init screen's lost-codes and buy-licence screens, and the way back; the tablet stays uninitialised. */
@RunWith(RobolectricTestRunner.class)
public class LicenceScreensTest {

    @Test
    public void opensTheLostCodesAndBuyLicenceScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch result is followed to the activity it starts, which on an uninitialised
        // tablet must be the init activity.
        Activity init = StartApp.follow(StartApp.launch());
        assertTrue(init instanceof InitTabletActivity);

        init.findViewById(R.id.codesLost).performClick();
        Fragment shown = shown(init);
        assertTrue(shown instanceof LostCodesFragment);
        assertTrue(ScreensSupport.texts(shown.getView()).contains(app.getString(R.string.lost_codes_message)));
        EditText email = (EditText) shown.getView().findViewById(R.id.editCode);
        shown.getView().findViewById(R.id.receiveCodesButton).performClick();
        // An empty field must get the invalid-email error on click; a well-formed address typed
        // afterwards must clear it.
        assertEquals(app.getString(R.string.invalid_email), email.getError().toString());
        email.setText("chef@example.com");
        shown.getView().findViewById(R.id.receiveCodesButton).performClick();
        assertNull(email.getError());
        assertEquals("to be implemented soon", ShadowToast.getTextOfLatestToast());
        shown.getView().findViewById(R.id.returnLayout).performClick();
        assertTrue(shown(init) instanceof InitTabletFragment);

        init.findViewById(R.id.buyLicence).performClick();
        shown = shown(init);
        assertTrue(shown instanceof BuyLicenceFragment);
        assertTrue(ScreensSupport.texts(shown.getView()).contains(app.getString(R.string.buy_licence_message)));
        shown.getView().findViewById(R.id.subscribeButton).performClick();
        // Subscribe must start a view intent on an http address. getNextStartedActivity removes
        // each intent it returns, so the null check after the return tap proves that returning
        // started nothing else.
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http", web.getData().getScheme());
        shown.getView().findViewById(R.id.returnLayout).performClick();
        assertTrue(shown(init) instanceof InitTabletFragment);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static Fragment shown(Activity activity) {
        // Without idling the looper, findFragmentById could still return the previous screen,
        // since the transaction committed by the click has not run yet.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(R.id.containerFrameLayout);
    }
}
