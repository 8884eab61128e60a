package com.seltaren.eezytrace.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.StartApp;
import com.seltaren.eezytrace.app.activity.ProcessusActivity;

import org.robolectric.RuntimeEnvironment;

/** Walks the screens of the session as a user does, from the start of the app. */
public final class ScreensSupport {

    private ScreensSupport() {
    }

    /** Starts the app and initialises the tablet TAB-0001 against the stub server; returns the sections screen. */
    public static Activity initialisedTablet() throws Exception {
        Activity init = StartApp.follow(StartApp.launch());
        StartApp.type(init, R.id.codeTablet, "TAB-0001");
        StartApp.type(init, R.id.codeSecret, "s3cret-0001");
        init.findViewById(R.id.initAppButton).performClick();
        StartApp.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return StartApp.follow(init);
    }

    /** Chooses the section and connects: returns the users screen. */
    public static Activity chooseSection(Activity sections, String label) throws Exception {
        clickRow(((ListActivity) sections).getListView(), label);
        sections.findViewById(R.id.connectSection).performClick();
        return StartApp.follow(sections);
    }

    /** Logs the user in with his password on the identification screen: returns the process screen. */
    public static ProcessusActivity login(String section, String user, String password) throws Exception {
        Activity users = chooseSection(initialisedTablet(), section);
        clickRow(((ListActivity) users).getListView(), user);
        users.findViewById(R.id.connectUser).performClick();
        Activity identification = StartApp.follow(users);
        StartApp.type(identification, R.id.codeSecret, password);
        identification.findViewById(R.id.connectUser).performClick();
        Activity processus = StartApp.follow(identification);
        assertTrue(processus instanceof ProcessusActivity);
        return (ProcessusActivity) processus;
    }

    /** Clicks the row of the list whose texts hold the label (case ignored). */
    public static void clickRow(ListView list, String label) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (texts(row).toLowerCase().contains(label.toLowerCase())) {
                list.performItemClick(row, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + label + " in " + texts(list));
    }

    /** The texts of the visible views under the view, one a line. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
