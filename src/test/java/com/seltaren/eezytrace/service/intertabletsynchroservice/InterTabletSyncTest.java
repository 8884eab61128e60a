package com.seltaren.eezytrace.service.intertabletsynchroservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.ScreensSupport;
import com.seltaren.eezytrace.service.server.bean.intertablet.EnvelopBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.util.concurrent.LinkedBlockingQueue;

import stubserver.StubServer;

/**
 * J28 inter-tablet sync, started with the other services: the discovery alarm runs every two
 * minutes and finds no Wi-Fi Direct peer here; the other tablet of the site (TAB-0002) says hello
 * to this one's server and is answered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InterTabletSyncTest.ShadowDiscoveringWifiP2pManager.class)
public class InterTabletSyncTest {

    /** Robolectric's Wi-Fi Direct, whose discovery (left out of its shadow) starts and finds no peer. */
    @Implements(WifiP2pManager.class)
    public static class ShadowDiscoveringWifiP2pManager extends ShadowWifiP2pManager {
        @Implementation
        protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        }
    }

    @Test
    public void discoversEveryTwoMinutesAndAnswersTheOtherTabletsHello() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            ScreensSupport.initialisedTablet();
        } finally {
            server.stop();
        }
        Intent discovery = null;
        AlarmManager alarmManager = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(DiscoveryService.class.getName()) && alarm.interval == 120000L) {
                discovery = intent;
            }
        }
        assertNotNull(discovery);
        Robolectric.buildService(DiscoveryService.class, discovery).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // The Wi-Fi Direct group that the other tablet joins has this tablet as its owner.
        TabletSynchronizationService.getInstance().setGroupOwner(true);
        LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
        ObjectMapper mapper = new ObjectMapper();
        WebSocket[] socket = new WebSocket[1];
        AsyncHttpClient.getDefaultInstance().websocket("ws://127.0.0.1:2935/websocket", "hello", (ex, webSocket) -> socket[0] = webSocket);
        assertTrue(StartApp.await(() -> socket[0] != null));
        socket[0].setStringCallback(received::add);
        socket[0].send(mapper.writeValueAsString(InterTabletHelper.createEnvlopBean("02:1a:11:f0:00:02", EnvelopBean.Statement.HELLO)));
        assertTrue(StartApp.await(() -> !received.isEmpty()));
        EnvelopBean answer = mapper.readValue(received.take(), EnvelopBean.class);
        assertEquals(EnvelopBean.Statement.NO_DATA, answer.getStatement());
        assertEquals("02:1a:11:f0:00:01", answer.getHmac());
        assertEquals(1, TabletSynchronizationService.getInstance().connectToClients());
        AsyncServer.getDefault().stop();
    }
}
