/*
 * Fakes a connected Wi-Fi network, starts the stub server and opens the tablet sections screen. It
 * then checks two dialogs in turn. The help button must open a dialog that shows the client, site
 * and tablet lines. The connection light must open a dialog whose message ends on the text for a
 * 200 answer. The server is stopped in the finally block, so a failed assertion does not leave it
 * running.
 */
package com.seltaren.eezytrace.app.dialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.ScreensSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/** The tablet information and the connection test of the sections screen. */
@RunWith(RobolectricTestRunner.class)
public class InformationTabletDialogTest {

    @Test
    public void showsTheTabletAndTestsTheServerConnection() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A Wi-Fi network info in the connected state, used below as both the active network and
        // the Wi-Fi entry, so the app sees a connected Wi-Fi whichever way it asks.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // The stub server is started before the screen exists, since the screen and both dialogs
        // read from it.
        StubServer server = StartApp.startServer();
        try {
            Activity sections = ScreensSupport.initialisedTablet();
            sections.findViewById(R.id.help).performClick();
            // Waits until the fragment manager holds the dialog under this tag, so the lookup and
            // cast below do not meet null.
            StartApp.await(() -> sections.getFragmentManager().findFragmentByTag("InformationTabletDialog") != null);
            DialogFragment information = (DialogFragment) sections.getFragmentManager().findFragmentByTag("InformationTabletDialog");
            String shown = ScreensSupport.texts(information.getDialog().getWindow().getDecorView());
            // The gathered text is the assertion message, so a failure prints what the dialog
            // actually showed.
            assertTrue(shown, shown.contains("Client: C01 - Demo catering") && shown.contains("Site: S01 - Central kitchen")
                    && shown.contains("Tablet: TAB-0001"));
            // Dismissed before the connection light is clicked, so only one dialog is open for the
            // second check.
            information.dismiss();

            sections.findViewById(R.id.connectionWifiLight).performClick();
            StartApp.await(() -> sections.getFragmentManager().findFragmentByTag("WifiConnectionDialog") != null);
            DialogFragment connection = (DialogFragment) sections.getFragmentManager().findFragmentByTag("WifiConnectionDialog");
            TextView message = (TextView) connection.getDialog().findViewById(R.id.wifiTestMessage);
            // The message is compared with the resource string, not with literal text; await's
            // boolean result is what is asserted, because the text changes only once the server
            // has answered.
            assertTrue(message.getText().toString(), StartApp.await(() -> app.getString(R.string.wifi_response_200).equals(message.getText().toString())));
        } finally {
            server.stop();
        }
    }
}
