/*
 * Static helpers for the screens: toasts through the context CommonObjects holds, one tracked
 * progress dialog, and string values in private SharedPreferences files named by the caller.
 */
package pk.com.GalvaLor.androidapp.Utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class CommonMethods {
    private static ProgressDialog progressDialog;

    public static void showToast(String message, int duration) {
        // Needs CommonObjects.setContext to have run; the context field stays null until then.
        Toast.makeText(CommonObjects.getContext(), message, duration).show();
    }

    /**
     * Shows one progress dialog at a time; hideProgressDialog may be called when none shows.
     */
    public static void showProgressDialog(Activity activity) {
        hideProgressDialog();
        progressDialog = ProgressDialog.show(activity, null, "Please wait...", true);
    }

    public static void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes a repeated hide do nothing.
            progressDialog = null;
        }
    }

    public static void setStringPreference(Context context, String file, String key, String value) {
        // commit writes before returning, so a read right after sees the value.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String getStringPreference(Context context, String file, String key, String defaultValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
