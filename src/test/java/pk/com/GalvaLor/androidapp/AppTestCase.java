package pk.com.GalvaLor.androidapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import galvalor.service.ServiceStandIn;

import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pk.com.GalvaLor.androidapp.Activity.MainActivity;
import pk.com.GalvaLor.androidapp.Activity.SignInActivity;
import pk.com.GalvaLor.androidapp.Utility.CommonMethods;
import pk.com.GalvaLor.androidapp.Utility.CommonObjects;

/**
 * Runs the app under Robolectric against the service stand-in, which listens on the loopback port
 * that galvalor.baseUrl names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    private static HttpServer service;

    @BeforeClass
    public static void startService() throws Exception {
        if (service == null) {
            service = ServiceStandIn.start(new URL(SignInActivity.BASE_URL).getPort(), "stubs/service-data.json");
        }
    }

    /** What SplashScreenActivity does first, for tests that start behind it. */
    @Before
    public void handOverContext() {
        CommonObjects.setContext(RuntimeEnvironment.getApplication());
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** Waits for the activity to start another one and returns its intent. */
    public static Intent nextStarted(final Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Types into the sign-in form and taps Sign In, with the phone state permission given. */
    public static void submit(SignInActivity signIn, String userName, String password) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ((EditText) signIn.findViewById(R.id.username)).setText(userName);
        ((EditText) signIn.findViewById(R.id.password)).setText(password);
        signIn.findViewById(R.id.button_signin).performClick();
    }

    /** Opens the main screen on what sign-in stores: the demo user's key and this vehicle list. */
    public static MainActivity openMain(String vehicles, Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        CommonMethods.setStringPreference(app, "USER", "USER_AUTH_KEY", "K-demo-7f3a");
        CommonMethods.setStringPreference(app, "VEHICLES", "VEHICLES_LIST", vehicles);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The fragment that the main screen shows. */
    public static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentFrameLayout);
    }

    /** The first view under root that shows this text. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the TextViews with these ids in a list row. */
    public static String texts(View row, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            texts.append(texts.length() == 0 ? "" : " | ").append(((TextView) row.findViewById(id)).getText());
        }
        return texts.toString();
    }

    /** Signs in as the demo user and opens the main screen that sign-in starts. */
    public static MainActivity signedIn() throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        submit(signIn, "demo", "demo123");
        return Robolectric.buildActivity(MainActivity.class, nextStarted(signIn)).setup().get();
    }
}
