/*
 * Signs the user in: once the phone-state permission is granted, the typed username and password
 * are posted with a device identifier to the AuthenticateUser service. On success, the returned
 * user key is posted to GetVehiclesByLogin. Both calls run in sequence inside AuthenticationTask,
 * which hands its final Reason to onPostExecute; success stores the vehicle data and opens
 * MainActivity, and any other Reason is shown as a toast. The remember checkbox decides whether
 * credentials are kept in or wiped from a private preferences file. Sign-in starts either straight
 * from the button or from onRequestPermissionsResult after a grant.
 */
package pk.com.GalvaLor.androidapp.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pk.com.GalvaLor.androidapp.Network.CustomHttpUrlConnection;
import pk.com.GalvaLor.androidapp.Network.CustomHttpUrlConnectionTest;
import pk.com.GalvaLor.androidapp.Network.MySingleton;
import pk.com.GalvaLor.androidapp.R;
import pk.com.GalvaLor.androidapp.Utility.CommonMethods;
import pk.com.GalvaLor.androidapp.Utility.Reason;

/**
 * Category: Activity
 * The Sign In page of the application.
 */

public class SignInActivity extends Activity {
    /**
     * Service root, which the galvalor.baseUrl system property can override; method names are
     * appended to it, e.g. BASE_URL + "AuthenticateUser".
     */
    public static final String BASE_URL = System.getProperty("galvalor.baseUrl", "http://203.0.113.10/GalvaLor/service.asmx/");
    /**
     * Request code that onRequestPermissionsResult matches on.
     */
    private static final int MY_PERMISSIONS_REQUEST_PHONE_STATE = 1;
    public String AUTH_USER_KEY = "";
    /**
     * Credentials captured on each sign-in click and read later by callAuthenticationTask,
     * including the call made after the permission dialog.
     */
    String username_text;
    String password_text;
    /**
     * Outcomes of the two service calls, written on the background thread by doInBackground.
     */
    Reason reasonAuthUser, reasonVehiclesByLogin;
    private SharedPreferences sharedPref;
    /**
     * Kept so that onPause can cancel a sign-in that is still running.
     */
    private AuthenticationTask authenticationTask;
    private SharedPreferences.Editor editor;
    public CheckBox rememberLoginCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_sign_in);
        final EditText username = findViewById(R.id.username);
        final EditText password = findViewById(R.id.password);


        // Must run before recallSignUpEditTexts and the listeners below, which use sharedPref and
        // editor.
        intializeSharedPref();
        recallSignUpEditTexts(username, password);

        rememberLoginCheckBox = findViewById(R.id.checkbox_staysigned);
        // Unticking wipes the whole preferences file at once, not only the two credential keys;
        // commit writes synchronously.
        rememberLoginCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(rememberLoginCheckBox.isChecked() == false) {
                    // Just to clear the remembered username and password so that it cant be used again
                    editor.clear();
                    editor.commit();
                }
            }
        });

        Button signInButton = findViewById(R.id.button_signin);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Credentials are saved or cleared before validation, so whatever was typed is
                // remembered even if it turns out empty.
                rememberSignUp();

                username_text = username.getText().toString();
                password_text = password.getText().toString();

                // Both fields must be non-empty; otherwise no request is made and the generic
                // failure toast is shown.
                if (username_text.length() > 0 && password_text.length() > 0) {

                    //Check to see whether permission has been been granted
                    if (ActivityCompat.checkSelfPermission(SignInActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(SignInActivity.this, Manifest.permission.READ_PHONE_STATE)) {
                            /*
                              Show an explanation to the user *asynchronously* -- don't block
                              this thread waiting for the user's response! After the user
                              sees the explanation, try again to request the permission.
                      */
                        }

                        // The answer arrives later in onRequestPermissionsResult, which starts the
                        // sign-in if granted; nothing else happens here.
                        ActivityCompat.requestPermissions(SignInActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, MY_PERMISSIONS_REQUEST_PHONE_STATE);
                    } else {
                        callAuthenticationTask();
                    }
                }
                else {
                    toast("The username or password you entered is incorrect.");
                }
            }
        });
        }

    private void callAuthenticationTask() {
        TelephonyManager mTelephonyManager;
        String deviceInfo;
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Without the permission this method does nothing, so callers rely on having checked or
        // requested it first.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED)) {

            if (mTelephonyManager == null || mTelephonyManager.getDeviceId() == null || mTelephonyManager.getDeviceSoftwareVersion() == null
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED)
            {

            }
            // DeviceInfo joins the device id and the software version with an underscore; for
            // example, id 35000 and version 02 give "35000_02".
            deviceInfo = mTelephonyManager.getDeviceId() + "_" + mTelephonyManager.getDeviceSoftwareVersion();


            try {
                JSONObject paramAuthenticateUser = new JSONObject();
                try {
                    paramAuthenticateUser.put("UserName", username_text);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                paramAuthenticateUser.put("Password", password_text);
                paramAuthenticateUser.put("DeviceInfo", deviceInfo);

                // Left empty here; doInBackground adds UserKey to it once authentication succeeds.
                JSONObject paramVehiclesByLogin = new JSONObject();
                // Arguments are positional: 0 and 1 are the authentication URL and body, and 2 and
                // 3 the vehicles URL and body, matching the indexes doInBackground reads.
                authenticationTask = (AuthenticationTask) new AuthenticationTask()
                        .execute(BASE_URL + "AuthenticateUser", paramAuthenticateUser, BASE_URL + "GetVehiclesByLogin", paramVehiclesByLogin);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Opens the private file named by sharedpref_filekey and keeps one editor that every later
     * write reuses.
     */
    public void intializeSharedPref() {
        sharedPref = getSharedPreferences(getResources().getString(R.string.sharedpref_filekey), Context.MODE_PRIVATE);
        editor = sharedPref.edit();
    }

    /**
     * Looks the checkbox up directly because rememberLoginCheckBox is not yet assigned when
     * onCreate calls this; a saved non-empty username counts as remembered.
     */
    public void recallSignUpEditTexts(EditText username, EditText password) {
        username.setText(sharedPref.getString("UserName", ""));
        password.setText(sharedPref.getString("Password", ""));

        // If user has been remembered then tick the checkbox
        if(sharedPref.getString("UserName", "").length() > 0)
            ((CheckBox) findViewById(R.id.checkbox_staysigned)).setChecked(true);
    }

    /**
     * Runs on every sign-in click: when ticked, it stores both field values as typed under
     * UserName and Password; when unticked, it clears the file.
     */
    public void rememberSignUp() {
        EditText username = findViewById(R.id.username);
        EditText password = findViewById(R.id.password);

        if (rememberLoginCheckBox.isChecked()) {

            //Save username and password in SharedPreference
            editor.putString("UserName", username.getText().toString());
            editor.putString("Password", password.getText().toString());
            editor.commit();
        } else {
            // Just to clear the remembered username and password so that it cant be used again
            editor.clear();
            editor.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the activity from showing an options menu.
        return false;
    }

    /**
     * Runs both service calls off the UI thread; the progress dialog shown in onPreExecute is
     * hidden on success, on failure and on cancellation.
     */
    private class AuthenticationTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected void onPreExecute() {
            CommonMethods.showProgressDialog(SignInActivity.this);
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            CommonMethods.hideProgressDialog();
            super.onCancelled();
        }

        @Override
        protected Object doInBackground(Object... objects) {
            String responseAuthUserString;
            String responseVehiclesByLogin;

            if (!isOnline()) {
                return Reason.NO_NETWORK;
            } else {
                try {

                        // Sends an extra Volley POST of the authentication body; its reply is only
                        // logged and plays no part in the result.
                        volleyTest((String) objects[0], (JSONObject)objects[1]);

                    // Call code to retrieve the JSON response from the server
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        CustomHttpUrlConnectionTest chu = new CustomHttpUrlConnectionTest();
                        responseAuthUserString = chu.getJSONFromUrl((String) objects[0], (JSONObject)objects[1]);

                    } else {
                        CustomHttpUrlConnection chu = new CustomHttpUrlConnection();
                        responseAuthUserString = chu.getJSONFromUrl((String) objects[0], (JSONObject)objects[1]);

                    }

                    // Reset so that a value from an earlier run is not left behind when
                    // authentication fails.
                    reasonVehiclesByLogin = Reason.ERROR;

                    // Convert the string into JSONObject
                    reasonAuthUser = handleResponse(new JSONObject(responseAuthUserString));

                    // Only SUCCESS continues to the vehicles call; any other Reason ends the task
                    // and is reported as it is.
                    switch (reasonAuthUser) {
                        case SUCCESS:
                            // Both replies map to the same shared SUCCESS constant, so the user
                            // key is copied into the request body and preferences before the
                            // second handleResponse call attaches the vehicles data.
                            JSONObject param2 = (JSONObject) objects[3];
                            param2.put("UserKey", reasonAuthUser.getData());

                            // Store the Authentication user key in the SharedPreference
                            CommonMethods.setStringPreference(SignInActivity.this, "USER", "USER_AUTH_KEY", reasonAuthUser.getData());

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                CustomHttpUrlConnectionTest chu = new CustomHttpUrlConnectionTest();
                                responseVehiclesByLogin = chu.getJSONFromUrl((String) objects[2], param2);

                            } else {
                                CustomHttpUrlConnection chu = new CustomHttpUrlConnection();
                                responseVehiclesByLogin = chu.getJSONFromUrl((String) objects[2], param2);

                            }

                            reasonVehiclesByLogin = handleResponse(new JSONObject(responseVehiclesByLogin));
                            return reasonVehiclesByLogin;
                        default:
                            return reasonAuthUser;

                    }

                } catch (IOException e) {
                    // A reply that is not valid JSON lands in the JSONException branch below.
                    e.printStackTrace();
                    return Reason.IO_EXCEPTION;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return Reason.JSON_EXCEPTION;
                }


            }

        }


        @Override
        protected void onPostExecute(Object result) {
            // On SUCCESS, the Reason data is the vehicles reply, saved as VEHICLES_LIST;
            // MainActivity is started without extras, and this activity stays open beneath it.
            Reason reason = (Reason) result;

            switch (reason) {
                case SUCCESS:
                    CommonMethods.setStringPreference(SignInActivity.this, "VEHICLES", "VEHICLES_LIST", reason.getData());

                    Intent i = new Intent(SignInActivity.this, MainActivity.class);
                    SignInActivity.this.startActivity(i);
                    CommonMethods.hideProgressDialog();

                    break;
                default:
                    CommonMethods.hideProgressDialog();
                    // Shows the Reason's message, e.g. the one for NO_NETWORK when isOnline was
                    // false.
                    toast(reason.getMessage());

                    break;
            }

        }

    }

    @Override
    protected void onPause() {
        // Cancelling makes the task run onCancelled instead of onPostExecute, which hides the
        // progress dialog and leaves MainActivity unopened.
        if (authenticationTask != null)
            authenticationTask.cancel(true);
        super.onPause();

    }

    /**
     * Expects a body such as {"d": {"Data": "...", "Reason": 0}}, where Reason is an index into
     * Reason.values(), so 0 maps to the first constant. Data is attached only for SUCCESS, and a
     * missing key yields JSON_EXCEPTION.
     */
    private Reason handleResponse(JSONObject jsonToHandle) {

        try {
            // The web service wraps its result in ".d", which holds the Data and Reason values.
            JSONObject postExecJSONObject = jsonToHandle.getJSONObject("d");

            // Retrieve the string value from "Data"
            String data = postExecJSONObject.getString("Data");

            // Retrieve the int value from "Reason"
            int reasonID = postExecJSONObject.getInt("Reason");
            Reason reason = Reason.values()[reasonID];

            switch (reason) {
                case SUCCESS:
                    reason.putData(data);
                    break;
            }
            return reason;

        } catch (JSONException e) {
            e.printStackTrace();
            return Reason.JSON_EXCEPTION;

        }

    }

    private void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * True only when an active network exists and reports connected; having no active network
     * counts as offline.
     */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected())
            return true;
        else
            return false;

    }

    /**
     * Gson flattens the JSON body into a string map that Volley sends as the request params. The
     * request goes to the shared queue from MySingleton, and both outcomes are only logged.
     */
    private void volleyTest(final String URL, JSONObject json) {
        Gson gson = new Gson();
        // Step1: convert json string to a map:
        final Map<String, String> retMap = gson.fromJson(
                json.toString(), new TypeToken<HashMap<String, String>>() {
                }.getType()
        );

        // Step2: do stringRequest
        StringRequest sr = new StringRequest(Request.Method.POST,URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("Success", "Success");
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("Fail", "Fail");
            }
        }
        ){
            @Override
            protected Map<String, String> getParams() {
                // Step3: use the generated map to do something
                return retMap;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String,String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Content-Length", retMap.toString());
                headers.put("Content-Language","en-US");
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return super.getBody();
            }
        };

        // Step4: send the http request to the server
        MySingleton.getInstance(this).addToRequestQueue(sr);
    }

    // Handles the user's answer to the phone state permission request
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only the phone-state request is handled. A grant restarts sign-in with the credentials
        // captured at the last click, and an empty result array, as on cancellation, counts as
        // denied.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, continue with the sign in
                    Toast.makeText(this, "Permission was granted!", Toast.LENGTH_SHORT).show();

                    callAuthenticationTask();
                } else {
                    // permission denied!
                    Toast.makeText(this, "Permission was denied!", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

}
