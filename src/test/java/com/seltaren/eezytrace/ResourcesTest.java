/*
 * Checks that the SiteURL resource points at the local machine, where the test helpers start their
 * stub server.
 */
package com.seltaren.eezytrace;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {
    @Test
    public void siteUrlPointsAtThisMachine() {
        assertTrue(RuntimeEnvironment.getApplication().getString(R.string.SiteURL).startsWith("http://127.0.0.1"));
    }
}
