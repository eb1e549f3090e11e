/*
 * Shows the splash layout for 1.5 seconds on a background thread, then opens SignInActivity and
 * finishes itself so that back does not return here.
 */
package pk.com.GalvaLor.androidapp.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import pk.com.GalvaLor.androidapp.R;
import pk.com.GalvaLor.androidapp.Utility.CommonObjects;

public class SplashScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is stored first, so code that reads CommonObjects later already
        // has it.
        CommonObjects.setContext(getApplicationContext());

        setContentView(R.layout.activity_splash_screen);


        Thread timer = new Thread() {
            public void run() {
                try {
                    sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Running this in finally starts sign-in even if the sleep is interrupted.
                    Intent signInActivity = new Intent(SplashScreenActivity.this, SignInActivity.class);
                    startActivity(signInActivity);
                    finish();
                }

            }
        };

        timer.start();

    }

}
