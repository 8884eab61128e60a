/*
 * Checks the login flow of one section user against the stub server. Durand is picked on the
 * Kitchen users screen and tried with an empty and a wrong password, then with the right one. The
 * right one leads to the process screen and sets the session user. The same login is then tried
 * again with Durand's profile, and then the tablet, marked inactive in the local database, and
 * each case must open its own refusal dialog. A second test finishes a record before any sync and
 * checks that the users screen still opens and stays.
 */
package com.seltaren.eezytrace.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.ScreensSupport;
import com.seltaren.eezytrace.app.SessionApplication;
import com.seltaren.eezytrace.app.fragment.TypeRecordFragment;
import com.seltaren.eezytrace.app.helper.IntentHelper;
import com.seltaren.eezytrace.database.dao.core.ProfileDAO;
import com.seltaren.eezytrace.database.dao.core.TabletDAO;
import com.seltaren.eezytrace.database.dao.core.UserDAO;
import com.seltaren.eezytrace.models.core.Profile;
import com.seltaren.eezytrace.models.core.Tablet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** A user of the section logs in with his tablet password, checked offline; an inactive profile or tablet is refused. */
@RunWith(RobolectricTestRunner.class)
public class IdentificationActivityTest {

    @Test
    public void logsInWithTheRightPasswordOnlyAndRefusesInactiveProfileOrTablet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = StartApp.startServer();
        try {
            UsersActivity users = (UsersActivity) ScreensSupport.chooseSection(ScreensSupport.initialisedTablet(), "Kitchen");
            // Selecting the row first is what gives the connect button a user to log in.
            ScreensSupport.clickRow(users.getListView(), "Durand");
            users.findViewById(R.id.connectUser).performClick();
            // follow returns the activity that the users screen started, which must be the
            // identification screen.
            Activity identification = StartApp.follow(users);
            assertTrue(identification instanceof IdentificationActivity);
            TextView error = (TextView) identification.findViewById(R.id.errorTextView);

            // No password typed yet, so this first click must already show the identification
            // error.
            identification.findViewById(R.id.connectUser).performClick();
            assertTrue(StartApp.await(() -> app.getString(R.string.identification_error).equals(error.getText().toString())));
            // Clearing the error text makes the next await wait for a fresh message instead of
            // passing on the old one.
            error.setText("");
            // 1234 is Martin's password in the other tests, so for Durand it must be refused.
            StartApp.type(identification, R.id.codeSecret, "1234");
            identification.findViewById(R.id.connectUser).performClick();
            assertTrue(StartApp.await(() -> app.getString(R.string.identification_error).equals(error.getText().toString())));

            StartApp.type(identification, R.id.codeSecret, "5678");
            identification.findViewById(R.id.connectUser).performClick();
            // Only 5678 passes, and it leads on to the process screen with Durand, first name
            // Bruno, as the session's local user.
            assertTrue(StartApp.follow(identification) instanceof ProcessusActivity);
            assertEquals("Bruno", SessionApplication.getInstance().getUserLocal().getFirstName());

            // The same user with his profile made inactive, then the tablet made inactive.
            UsersActivity again = Robolectric.buildActivity(UsersActivity.class, IntentHelper.getUsersIntent(app, false)).setup().get();
            // The user is reselected on the new users screen before each attempt below.
            ScreensSupport.clickRow(again.getListView(), "Durand");
            // The profile is changed and saved before the click, so the check made on that click
            // finds it inactive.
            Profile cook = UserDAO.getInstance().findById(2L).getProfile();
            cook.setActive(false);
            ProfileDAO.getInstance().createOrUpdate(cook);
            again.findViewById(R.id.connectUser).performClick();
            assertTrue(StartApp.await(() -> again.getFragmentManager().findFragmentByTag("UserProfileInactiveDialog") != null));

            // The profile stays inactive here; the tablet refusal must show its own dialog tag.
            Tablet tablet = SessionApplication.getInstance().getTablet();
            tablet.setActive(false);
            TabletDAO.getInstance().createOrUpdate(tablet);
            again.findViewById(R.id.connectUser).performClick();
            assertTrue(StartApp.await(() -> again.getFragmentManager().findFragmentByTag("TabletInactiveDialog") != null));
        } finally {
            server.stop();
        }
    }

    /** A record finished on a tablet never synchronized yet: the users screen shows again and stays. */
    @Test
    public void showsTheUsersWithARecordWaitingForTheFirstSync() throws Exception {
        StubServer server = StartApp.startServer();
        try {
            // Martin logs in, records a reception temperature and finishes, which leaves one
            // record waiting for the first sync.
            ProcessusActivity processus = ScreensSupport.login("Kitchen", "Martin", "1234");
            ScreensSupport.clickItem(processus.findViewById(R.id.recyclerView), "Reception");
            ScreensSupport.recordTemperature(processus, "3");
            ScreensSupport.clickText(processus.getWindow().getDecorView(), "Finish");
            // The record types screen coming back shows that the finished record was handled.
            assertTrue(StartApp.await(() -> ScreensSupport.main(processus) instanceof TypeRecordFragment));
            // With one record waiting for sync, this checks the state the users screen is opened
            // in below.
            ScreensSupport.recordToSynchronize(1);

            UsersActivity users = Robolectric.buildActivity(UsersActivity.class, IntentHelper.getUsersIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
            // A screen that finished at once would report isFinishing, so false shows that it
            // stays.
            assertFalse(users.isFinishing());
        } finally {
            server.stop();
        }
    }
}
