/*
 * Checks the sections screen of an initialised tablet. It shows the client and site title, the
 * sections in capitals, the pending sync count, the update date and the last sync label.
 * Connecting without a section must give a toast, and choosing Storage must lead to a users list
 * holding only Storage's user.
 */
package com.seltaren.eezytrace.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.ScreensSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The sections screen shows the client, the site, the sections and the tablet state, and leads to the users. */
@RunWith(RobolectricTestRunner.class)
public class SectionsActivityTest {

    @Test
    public void choosesASectionAndGoesToItsUsers() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            SectionsActivity sections = (SectionsActivity) ScreensSupport.initialisedTablet();
            // The title joins the client and site names with " - ".
            assertEquals("Demo catering - Central kitchen", ((TextView) sections.findViewById(R.id.titleSection)).getText().toString());
            String shown = ScreensSupport.texts(sections.getListView());
            assertTrue(shown, shown.contains("KITCHEN") && shown.contains("STORAGE"));
            // A freshly initialised tablet has 0 records waiting for sync.
            assertEquals("0", ((TextView) sections.findViewById(R.id.numberRecordsToSync)).getText().toString());
            assertTrue(((TextView) sections.findViewById(R.id.updateDateAppli)).getText().length() > 0);
            assertTrue(ScreensSupport.find(sections.getWindow().getDecorView(), "Last synchronization") != null);

            sections.findViewById(R.id.connectSection).performClick();
            // With no row chosen, the connect button only shows the no-section toast.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_section_selected), ShadowToast.getTextOfLatestToast());

            Activity users = ScreensSupport.chooseSection(sections, "Storage");
            assertTrue(users instanceof UsersActivity);
            shown = ScreensSupport.texts(((UsersActivity) users).getListView());
            // Storage lists Martin but not Durand, so the users list is filtered by the chosen
            // section.
            assertTrue(shown, shown.contains("MARTIN") && !shown.contains("DURAND"));
        } finally {
            server.stop();
        }
    }
}
