/*
 * Robolectric tests of SignInActivity: a click first requests READ_PHONE_STATE with code 1, and a
 * grant leads to the service call, the stored key and vehicles and a MainActivity start; each
 * failure ends in its own toast, pausing hides the progress dialog, and the stay-signed-in box
 * saves, refills and clears the login.
 */
package pk.com.GalvaLor.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pk.com.GalvaLor.androidapp.Activity.MainActivity;
import pk.com.GalvaLor.androidapp.Activity.SignInActivity;
import pk.com.GalvaLor.androidapp.Utility.CommonMethods;
import pk.com.GalvaLor.androidapp.Utility.Reason;

public class SignInTest extends AppTestCase {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
    private final String[] phoneState = {Manifest.permission.READ_PHONE_STATE};

    private void type(String userName, String password) {
        ((EditText) signIn.findViewById(R.id.username)).setText(userName);
        ((EditText) signIn.findViewById(R.id.password)).setText(password);
    }

    /**
     * These toasts come only after the service answers, so the main looper is polled until the
     * text matches.
     */
    private void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signInAsksForPhoneStateThenStoresKeyAndVehiclesAndOpensMain() throws Exception {
        type("demo", "demo123");
        signIn.findViewById(R.id.button_signin).performClick();
        assertEquals(1, shadowOf(signIn).getLastRequestedPermission().requestCode);
        // Pops the intent the permission request started, so nextStarted later returns the
        // MainActivity one.
        shadowOf(signIn).getNextStartedActivity();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(phoneState);
        // Granting in the shadow and then delivering the result plays the system dialog's part;
        // sign-in is expected to continue from here.
        signIn.onRequestPermissionsResult(1, phoneState, new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(MainActivity.class.getName(), nextStarted(signIn).getComponent().getClassName());
        assertEquals("K-demo-7f3a", CommonMethods.getStringPreference(app, "USER", "USER_AUTH_KEY", ""));
        JSONArray vehicles = new JSONArray(CommonMethods.getStringPreference(app, "VEHICLES", "VEHICLES_LIST", ""));
        assertEquals(3, vehicles.length());
        assertEquals("Truck LHR-101", vehicles.getJSONObject(0).getString("Alias"));
    }

    @Test
    public void eachFailureEndsInItsToast() throws Exception {
        type("demo", "");
        signIn.findViewById(R.id.button_signin).performClick();
        // Checked with no wait, so an empty password is rejected on the click itself, before the
        // permission request.
        assertEquals("The username or password you entered is incorrect.", ShadowToast.getTextOfLatestToast());

        type("demo", "demo123");
        signIn.findViewById(R.id.button_signin).performClick();
        signIn.onRequestPermissionsResult(1, phoneState, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission was denied!", ShadowToast.getTextOfLatestToast());
        // Pops the permission request's intent so the later null checks see only intents started
        // after it.
        shadowOf(signIn).getNextStartedActivity();

        // submit grants the permission, so this attempt reaches the service; a wrong password ends
        // in ERROR and no MainActivity start.
        submit(signIn, "demo", "wrong-password");
        waitForToast(Reason.ERROR.getMessage());
        assertNull(shadowOf(signIn).peekNextStartedActivity());

        // With no active network the NO_NETWORK message is expected and no MainActivity start.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit(signIn, "demo", "demo123");
        waitForToast(Reason.NO_NETWORK.getMessage());
        assertNull(shadowOf(signIn).peekNextStartedActivity());
    }

    @Test
    public void pausingWhileSigningInHidesTheProgressDialog() throws Exception {
        ActivityController<SignInActivity> paused = Robolectric.buildActivity(SignInActivity.class).setup();
        submit(paused.get(), "demo", "demo123");
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        paused.pause();
        // Waited for, because the dismissal is only expected after the looper has run.
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void staySignedInKeepsAndRefillsTheLoginUntilUnticked() {
        CheckBox staySigned = (CheckBox) signIn.findViewById(R.id.checkbox_staysigned);
        staySigned.setChecked(true);
        type("demo", "demo123");
        // The click itself saves the login when the box is ticked; a new activity then refills
        // both fields and the tick.
        signIn.findViewById(R.id.button_signin).performClick();

        SignInActivity next = Robolectric.buildActivity(SignInActivity.class).setup().get();
        assertEquals("demo", ((EditText) next.findViewById(R.id.username)).getText().toString());
        assertEquals("demo123", ((EditText) next.findViewById(R.id.password)).getText().toString());
        CheckBox nextStaySigned = (CheckBox) next.findViewById(R.id.checkbox_staysigned);
        assertTrue(nextStaySigned.isChecked());

        nextStaySigned.performClick();
        SharedPreferences login = app.getSharedPreferences(app.getString(R.string.sharedpref_filekey), Context.MODE_PRIVATE);
        // Unticking on the refilled screen empties the sharedpref_filekey file completely, so a
        // third screen starts blank.
        assertTrue(login.getAll().isEmpty());
        SignInActivity third = Robolectric.buildActivity(SignInActivity.class).setup().get();
        assertEquals("", ((EditText) third.findViewById(R.id.username)).getText().toString());
    }
}
