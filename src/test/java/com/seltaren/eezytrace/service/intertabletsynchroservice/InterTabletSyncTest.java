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
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.ScreensSupport;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;
import com.seltaren.eezytrace.app.fragment.TypeRecordFragment;
import com.seltaren.eezytrace.service.server.bean.intertablet.EnvelopBean;
import com.seltaren.eezytrace.service.server.bean.intertablet.EnvelopRecordBean;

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
 * Inter-tablet sync, started with the other services: the discovery alarm runs every two
 * minutes and finds no Wi-Fi Direct peer here; the other tablet of the site (TAB-0002) says hello
 * to this one's server and is offered the record made here, then nothing more once it has it.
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
            // The tablet records a fridge temperature, which it offers to the other tablets.
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            ScreensSupport.clickItem(processus.findViewById(R.id.recyclerView), "Reception");
            ScreensSupport.recordTemperature(processus, "3");
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Finish");
            assertTrue(StartApp.await(() -> ScreensSupport.main(processus) instanceof TypeRecordFragment));
        } finally {
            server.stop();
        }
        String uuid = ScreensSupport.recordToSynchronize(1).getUuid();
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
        WebSocket[] socket = new WebSocket[1];
        AsyncHttpClient.getDefaultInstance().websocket("ws://127.0.0.1:2935/websocket", "hello", (ex, webSocket) -> socket[0] = webSocket);
        assertTrue(StartApp.await(() -> socket[0] != null));
        socket[0].setStringCallback(received::add);
        EnvelopBean search = exchange(socket[0], received, InterTabletHelper.createEnvlopBean("02:1a:11:f0:00:02", EnvelopBean.Statement.HELLO));
        assertEquals(EnvelopBean.Statement.SEARCH, search.getStatement());
        assertEquals("02:1a:11:f0:00:01", search.getHmac());
        assertEquals(uuid, search.getTabletSynchroDataArrayList().get(0).getUuid());

        // TAB-0002 has not the record: it is sent whole, and TAB-0002 says it has it now.
        EnvelopBean notFound = InterTabletHelper.createEnvlopBean("02:1a:11:f0:00:02", EnvelopBean.Statement.NOT_FIND);
        notFound.setTabletSynchroDataArrayList(search.getTabletSynchroDataArrayList());
        EnvelopBean insert = exchange(socket[0], received, notFound);
        assertEquals(EnvelopBean.Statement.INSERT, insert.getStatement());
        assertEquals(uuid, ((EnvelopRecordBean) insert).getListRecordBean().get(0).getUuid());
        EnvelopBean find = InterTabletHelper.createEnvlopBean("02:1a:11:f0:00:02", EnvelopBean.Statement.FIND);
        find.setTabletSynchroDataArrayList(search.getTabletSynchroDataArrayList());
        socket[0].send(new ObjectMapper().writeValueAsString(find));
        EnvelopBean answer = exchange(socket[0], received, InterTabletHelper.createEnvlopBean("02:1a:11:f0:00:02", EnvelopBean.Statement.HELLO));
        assertEquals(EnvelopBean.Statement.NO_DATA, answer.getStatement());
        assertEquals(1, TabletSynchronizationService.getInstance().connectToClients());
        AsyncServer.getDefault().stop();
    }

    /** Sends the message to this tablet's server as TAB-0002 and reads the answer. */
    private static EnvelopBean exchange(WebSocket socket, LinkedBlockingQueue<String> received, EnvelopBean message) throws Exception {
        socket.send(new ObjectMapper().writeValueAsString(message));
        assertTrue(StartApp.await(() -> !received.isEmpty()));
        return new ObjectMapper().readValue(received.take(), EnvelopBean.class);
    }
}
