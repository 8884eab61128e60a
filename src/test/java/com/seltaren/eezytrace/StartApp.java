package com.seltaren.eezytrace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Plays the host's part for a person trying the app: starts the stub server on SiteURL, lets
 * Android (Robolectric) start the manifest's application and launcher activity, follows the
 * activities that they start and prints what each screen shows. With -Dcode=... -Dsecret=...
 * it also types them on the init screen and presses its button.
 * Run: mvn test -Dtest=StartApp [-Dcode=TAB-0001 -Dsecret=s3cret-0001]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = startServer();
        try {
            Activity activity = follow(launch());
            String code = System.getProperty("code");
            if (code != null) {
                type(activity, R.id.codeTablet, code);
                type(activity, R.id.codeSecret, System.getProperty("secret", ""));
                activity.findViewById(R.id.initAppButton).performClick();
                TextView error = (TextView) activity.findViewById(R.id.errorTextView);
                await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null || error.length() > 0);
                follow(activity);
            }
        } finally {
            server.stop();
        }
    }

    /** Starts the stub server with its data file on the port and API URI that the app is set to. */
    public static StubServer startServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int port = new URL(app.getString(R.string.SiteURL)).getPort();
        return StubServer.start(port, new File("stubs/server-data.json"), app.getString(R.string.ApiURI));
    }

    /** Starts the launcher activity of the manifest, as the home screen does. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        print(activity);
        return activity;
    }

    /**
     * Runs the main thread until the app is quiet (no activity started for two seconds), starting
     * each activity that it asks for; returns the last one.
     */
    public static Activity follow(Activity activity) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity first = activity;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 2000) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = start(next);
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
        if (activity == first) {
            print(activity);
        }
        return activity;
    }

    /** Runs the main thread until the condition holds (at most 20 s). */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    public static void type(Activity activity, int fieldId, String text) {
        ViewGroup field = (ViewGroup) activity.findViewById(fieldId);
        for (int i = 0; i < field.getChildCount(); i++) {
            if (field.getChildAt(i) instanceof EditText) {
                ((EditText) field.getChildAt(i)).setText(text);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints the texts of the activity's visible views. */
    public static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName() + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                texts.append("\n  ").append(text.getText());
            } else if (text.getHint() != null) {
                texts.append("\n  [").append(text.getHint()).append("]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
