/*
 * Starts the remote log service under Robolectric and reads its log over HTTP on loopback port
 * 2936. Each test destroys the service in a finally block, so a failing assertion still stops it
 * before the next test starts one.
 */
package com.seltaren.eezytrace.service.remote;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** While the remote log service runs, the lines that it is given are read on the tablet itself. */
@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {

    @Test
    public void servesTheLinesItIsGiven() throws Exception {
        // startCommand(0, 1) passes flags 0 and start id 1. The test then reaches the running
        // service through the static getInstance, not through the controller.
        ServiceController<RemoteService> controller = Robolectric.buildService(RemoteService.class).create().startCommand(0, 1);
        try {
            RemoteService.getInstance().log("Record synchronized : 3", "debug");
            String lines;
            try (InputStream in = new URL("http://127.0.0.1:2936/log").openStream()) {
                lines = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // The expected text shows the level in brackets ahead of the message given to log.
            assertTrue(lines.contains("[debug] Record synchronized : 3"));
        } finally {
            controller.destroy();
        }
        // Checked outside the finally, so it runs only when the read succeeded: destroying the
        // service must clear the static instance to null.
        assertNull(RemoteService.getInstance());
    }

    @Test
    public void answersNoOtherAddressThanTheLoopback() throws Exception {
        ServiceController<RemoteService> controller = Robolectric.buildService(RemoteService.class).create().startCommand(0, 1);
        try {
            assertThrows(ConnectException.class, () -> new URL("http://127.0.0.2:2936/log").openStream().close());
        } finally {
            controller.destroy();
        }
    }
}
