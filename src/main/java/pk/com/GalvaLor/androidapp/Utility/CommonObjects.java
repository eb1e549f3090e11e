package pk.com.GalvaLor.androidapp.Utility;

import android.content.Context;

/**
 * Holds the application Context, handed over by SplashScreenActivity, for the static helpers.
 */
public class CommonObjects {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        CommonObjects.context = context;
    }
}
