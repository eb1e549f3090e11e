/*
 * Checks the app's start under Robolectric: the package's launcher intent must name
 * SplashScreenActivity, the intent that nextStarted takes from the built splash must name
 * SignInActivity, and a SignInActivity built from that same intent must show its sign-in button.
 */
package pk.com.GalvaLor.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import pk.com.GalvaLor.androidapp.Activity.SignInActivity;
import pk.com.GalvaLor.androidapp.Activity.SplashScreenActivity;

public class SplashScreenTest extends AppTestCase {

    @Test
    public void launcherOpensSignInAfterTheSplash() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when the manifest declares no launcher activity,
        // and the next line then fails with a NullPointerException instead of an assertion.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();

        Intent next = nextStarted(splash);
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, next).setup().get();
        assertNotNull(signIn.findViewById(R.id.button_signin));
        System.out.println("Sign-in screen opened: " + signIn.getClass().getSimpleName()
                + " against " + SignInActivity.BASE_URL);
    }
}
