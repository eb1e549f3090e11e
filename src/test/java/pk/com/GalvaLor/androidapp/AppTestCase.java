package pk.com.GalvaLor.androidapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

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

    /** Signs in as the demo user and opens the main screen that sign-in starts. */
    public static MainActivity signedIn() throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        submit(signIn, "demo", "demo123");
        return Robolectric.buildActivity(MainActivity.class, nextStarted(signIn)).setup().get();
    }
}
