/*
 * Shows the signed-in user's vehicles as a searchable list, refreshes that list from the server,
 * and opens a map screen with the details of a tapped vehicle. onCreateView reads the cached
 * vehicle JSON and the user key from preferences, fills masterVehicleList and binds a
 * CustomListAdapter; the search watcher rebinds the list view to a filtered copy on every
 * keystroke. The refresh button or menu item runs RefreshVehiclesListTask, which posts the user
 * key, decodes the reply through handleResponse and rebuilds masterVehicleList in place. A tap
 * checks location permission and then runs GetVehicleDetailsTask, whose success replaces this
 * fragment with VehiclesMapFragment. onPause cancels running tasks and hides the activity's
 * toolbar buttons, and onResume shows them again.
 */
package pk.com.GalvaLor.androidapp.Home.Fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pk.com.GalvaLor.androidapp.Activity.SignInActivity;
import pk.com.GalvaLor.androidapp.Home.Adapter.CustomListAdapter;
import pk.com.GalvaLor.androidapp.Home.Model.Vehicle;
import pk.com.GalvaLor.androidapp.Network.CustomHttpUrlConnection;
import pk.com.GalvaLor.androidapp.Network.CustomHttpUrlConnectionTest;
import pk.com.GalvaLor.androidapp.R;
import pk.com.GalvaLor.androidapp.Utility.CommonMethods;
import pk.com.GalvaLor.androidapp.Utility.Reason;

public class VehiclesListFragment extends Fragment {
    /**
     * Rebuilt as a new adapter every time the shown list changes (search, refresh), rather than
     * updated in place.
     */
    CustomListAdapter mAdapter;
    /**
     * Full unfiltered list that every search filters from; it is cleared and refilled in place,
     * and an empty search hands this same instance to the adapter.
     */
    ArrayList<Vehicle> masterVehicleList = new ArrayList<Vehicle>();
    /**
     * Empty until onCreateView reads it from the "USER" preferences; sent as "UserKey" in every
     * request body.
     */
    public String AUTH_USER_KEY = "";
    /**
     * Lives in the activity's toolbar rather than this fragment's layout, so it is looked up
     * through getActivity().
     */
    private ImageButton refreshImageButton;
    private ImageButton searchImageButton;
    EditText searchBoxView;
    private ListView vehiclesListView;
    /**
     * Both task handles are kept only so onPause can cancel whichever is still running.
     */
    private RefreshVehiclesListTask refreshVehiclesListTask;
    private GetVehicleDetailsTask vehicleDetailsTask;
    /**
     * Set on each list tap; if the tap ends in a permission request, it still holds the tapped
     * vehicle.
     */
    Vehicle selectedVehicle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        View view = inflater.inflate(R.layout.activity_vehicleslist, container, false);
        // Get the search box and the list view
        this.searchBoxView = view.findViewById(R.id.search_box);
        this.vehiclesListView = view.findViewById(R.id.list);
        // Add listener on searchbBox when someone types something
        searchBoxChangeListener();

        // Implement onClick for refresh menu which gets all vehicles from the server and returns VEHICLE LIST
        this.refreshImageButton = getActivity().findViewById(R.id.ibMenuRefresh);
        // Made visible here because onPause hides these shared toolbar buttons when the fragment
        // leaves the screen.
        refreshImageButton.setVisibility(View.VISIBLE);
        refreshImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The body is {"UserKey": key}, posted to BASE_URL plus "GetVehiclesByLogin";
                    // the cast works because execute returns the task itself.
                    JSONObject param = new JSONObject();
                    param.put("UserKey", AUTH_USER_KEY);
                    refreshVehiclesListTask = (RefreshVehiclesListTask) new RefreshVehiclesListTask().execute(SignInActivity.BASE_URL + "GetVehiclesByLogin", param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Implement onClick for Search menu which toggles search box
        this.searchImageButton = getActivity().findViewById(R.id.ibMenuSearch);
        searchImageButton.setVisibility(View.VISIBLE);
        searchImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Toggles the search box; hiding it first clears the text, which fires the
                    // watcher and restores the full list.
                    if(searchBoxView != null) {
                        if (searchBoxView.getVisibility() == View.GONE) {
                            searchBoxView.setVisibility(View.VISIBLE);
                        } else {
                            searchBoxView.setText("");
                            searchBoxView.setVisibility(View.GONE);
                        }
                    }
            }
        });


        // READ VEHICLES_LIST FROM LOCAL STORAGE
        String vehiclesString = CommonMethods.getStringPreference(getActivity(), "VEHICLES", "VEHICLES_LIST", "[]");
        // GET AUTHENTICATION KEY OF SIGNED IN USER
        AUTH_USER_KEY = CommonMethods.getStringPreference(getActivity(), "USER", "USER_AUTH_KEY", "");

        //clear masterVehicleList before populating it
        masterVehicleList.clear();
        // populate local masterVehicleList , based on vehiclesString from local storage of app
        try {
            // The preference defaults to "[]", so a missing cache gives zero vehicles and the
            // empty-list screen.
            JSONArray data = new JSONArray(vehiclesString);
            for(int index=0 ; index<data.length() ; index++) {
                masterVehicleList.add(new Vehicle(data.getJSONObject(index)));
            }
            // check if masterVehicleList has vehicles or not show an empty list screen if no vehicles
            if (masterVehicleList.size() > 0) {
                // Pass results to CustomListAdapter
                mAdapter = new CustomListAdapter(getActivity(), masterVehicleList);
                // Binds the Adapter to the ListView
                vehiclesListView.setAdapter(mAdapter);
            } else {
                // With no cached vehicles no adapter is bound; the list view is hidden and the
                // emptyList view is shown instead.
                vehiclesListView.setVisibility(View.GONE);
                view.findViewById(R.id.emptyList).setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // A malformed entry throws before the adapter is bound, so only the toast reports the
            // failure.
            e.printStackTrace();
            toast(Reason.JSON_EXCEPTION.getMessage());
        }

            // getItemAtPosition reads from the adapter currently bound, so while a search is
            // active the position refers to the filtered list.
            vehiclesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // get selected vehicle from the list
                    selectedVehicle = (Vehicle) parent.getItemAtPosition(position);

                    // check for location permissions before loading the vehicle details
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        // both Permissions are not already granted! Requesting for permissions
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                                Manifest.permission.ACCESS_FINE_LOCATION)
                                && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                                Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            // no rationale is shown
                        }

                        // Reached only when neither fine nor coarse location is granted; this tap
                        // then ends without loading details, and a later tap proceeds once either
                        // permission is granted.
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION
                                        , Manifest.permission.ACCESS_COARSE_LOCATION},
                                MY_PERMISSIONS_REQUEST_FINE_LOCATION_PHONE);
                        // MY_PERMISSIONS_REQUEST_FINE_LOCATION_PHONE is an
                        // app-defined int constant
                    } else {
                        // Call Web Service For Individual Vehicle Details
                        callGetVehicleDetailsTask(selectedVehicle);
                    }
                }
            });
                // The inflated root becomes the fragment's view, which getView() later returns in
                // the refresh task.
                return view;
        }

        @Override
        public void onResume(){
            super.onResume();
            // Undoes onPause, which hides both toolbar buttons when the fragment is paused.
            int visibilitySearchImageButton = this.searchImageButton.getVisibility();
            if (visibilitySearchImageButton == View.GONE)
                this.searchImageButton.setVisibility(View.VISIBLE);
            int visibilityRefreshImageButton = this.refreshImageButton.getVisibility();
            if (visibilityRefreshImageButton == View.GONE)
                this.refreshImageButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onDestroy(){
            super.onDestroy();
        }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            // Menu items mirror the toolbar buttons; returning true marks the item as consumed.
            boolean result;
            switch (item.getItemId()) {
                case R.id.action_refresh:
                    try {
                        JSONObject param = new JSONObject();
                        param.put("UserKey", AUTH_USER_KEY);
                        refreshVehiclesListTask = (RefreshVehiclesListTask) new RefreshVehiclesListTask().execute(SignInActivity.BASE_URL + "GetVehiclesByLogin", param);
                        result = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A failure to build the request body falls back to the superclass result
                        // instead of reporting the item as consumed.
                        result = super.onOptionsItemSelected(item);
                    }
                    break;

                case android.R.id.home:
                    // Goes to the activity's declared parent rather than popping the fragment back
                    // stack.
                    NavUtils.navigateUpFromSameTask(getActivity());
                    result = true;
                    break;

                case R.id.action_search:
                    // Same toggle as the search button: hiding clears the text first, so the full
                    // list comes back.
                    if(searchBoxView != null) {
                        if (searchBoxView.getVisibility() == View.GONE) {
                            searchBoxView.setVisibility(View.VISIBLE);
                        } else {
                            searchBoxView.setText("");
                            searchBoxView.setVisibility(View.GONE);
                        }
                    }
                    result = true;
                    break;

                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
            return result;
        }

        /**
         * Must run after searchBoxView is assigned in onCreateView, otherwise the null check skips
         * registering the watcher.
         */
        public void searchBoxChangeListener() {
        if(searchBoxView != null) {
            searchBoxView.addTextChangedListener(new TextWatcher() {
                @Override
                @SuppressLint("DefaultLocale")
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Reads the box itself instead of s; both hold the same text at this point.
                    String text = searchBoxView.getText().toString();
                    ArrayList<Vehicle> filterVehiclesList = new ArrayList<Vehicle>();

                    // If search text field is empty
                    if (text.length() == 0) {
                        // An empty query shows masterVehicleList itself, not a copy.
                        filterVehiclesList = masterVehicleList;
                    } else {
                        // Loop through the vehicles from the list
                        for (int i = 0; i < masterVehicleList.size(); i++) {
                            // Matching is a case-insensitive substring test on the alias only,
                            // e.g. query "AB" matches alias "cab 12".
                            String vehicleAliasValue = masterVehicleList.get(i).getAlias();
                            // If any vehicle name match the search text then add to new list
                            if (vehicleAliasValue.toLowerCase().contains(text.toLowerCase()))
                                filterVehiclesList.add(masterVehicleList.get(i));
                        }
                    }

                    // Update adapter and notify device about changes
                    mAdapter = new CustomListAdapter(getActivity(), filterVehiclesList);
                    // A fresh adapter is set on every keystroke, so the list always reflects the
                    // current query.
                    vehiclesListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    @Override
    public void onPause() {
        // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so the progress
        // dialog is closed there and no fragment change or list rebind happens after pause.
        if(vehicleDetailsTask != null)
            vehicleDetailsTask.cancel(true);
        if(refreshVehiclesListTask != null)
            refreshVehiclesListTask.cancel(true);
        super.onPause();
        // Hidden because these buttons belong to the activity and stay on screen for whatever
        // replaces this fragment.
        this.refreshImageButton.setVisibility(View.GONE);
        this.searchImageButton.setVisibility(View.GONE);
    }

    /**
     * Expects a reply shaped like {"d": {"Data": string, "Reason": int}}, where Reason is an index
     * into Reason.values(); e.g. an index equal to SUCCESS's ordinal yields SUCCESS carrying Data,
     * while a missing key yields JSON_EXCEPTION.
     */
    private Reason handleResponse(JSONObject result) {
        Reason reason;
        try {
            JSONObject response;
            response = result.getJSONObject("d");
            String data = response.getString("Data");
            int reasonIndex = response.getInt("Reason");
            reason = Reason.values()[reasonIndex];
            switch (reason){
                case SUCCESS:
                    // Data is handed to the constant only on SUCCESS; onPostExecute reads it back
                    // with getData.
                    reason.putData(data);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            reason = Reason.JSON_EXCEPTION;
        }
        return reason;
    }

    private void toast(String msg){
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Called from doInBackground; true only when an active network exists and reports itself
     * connected.
     */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
            return true;
        else
            return false;
    }

    /**
     * Replaces the frame content under the tag "fragment" without adding to the back stack, so
     * Back does not return here.
     */
    private void changeFragment(android.support.v4.app.Fragment fragment){
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.enter, R.anim.exit)
                .replace(R.id.fragmentFrameLayout, fragment, "fragment");
        fragmentTransaction.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only shows a toast; the vehicle tapped before the prompt is not loaded from here.
        Toast.makeText(getActivity(), "IN REQUEST Permission", Toast.LENGTH_SHORT).show();
    }

    /**
     * Request code passed to requestPermissions and returned to onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION_PHONE = 1;

    /**
     * Builds {"UnitID": unit id, "UserKey": key}; the vehicle is passed as a third parameter, but
     * doInBackground reads only the URL and the body.
     */
    private void callGetVehicleDetailsTask(Vehicle vehicle) {
        JSONObject param = new JSONObject();
        try {
            param.put("UnitID", vehicle.getUnitMasterID());
            param.put("UserKey", AUTH_USER_KEY);
            vehicleDetailsTask = (GetVehicleDetailsTask) new GetVehicleDetailsTask().execute(SignInActivity.BASE_URL + "GetVehicleDetailsByUnitID", param, vehicle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one vehicle's details off the main thread and, on success, swaps in the map fragment
     * with those details.
     */
    private class GetVehicleDetailsTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected void onPreExecute() {
            // The dialog opened here is closed in onPostExecute on every branch, or in onCancelled
            // if onPause cancels the task.
            CommonMethods.showProgressDialog(getActivity());
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            CommonMethods.hideProgressDialog();
            super.onCancelled();
        }

        @Override
        protected Object doInBackground(Object... params) {
            Reason reason;
            // Without a connection no request is made and the result is NO_NETWORK, which
            // onPostExecute shows as a toast.
            if (!isOnline())
                reason = Reason.NO_NETWORK;
            else {
                String jsonString;
                try {
                    // Lollipop and newer use CustomHttpUrlConnectionTest, older devices use
                    // CustomHttpUrlConnection; both take the URL and JSON body and return the
                    // reply text.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        CustomHttpUrlConnectionTest customHttpUrlConnectionTest = new CustomHttpUrlConnectionTest();
                        jsonString = customHttpUrlConnectionTest.getJSONFromUrl((String) params[0], (JSONObject) params[1]);
                    } else {
                        CustomHttpUrlConnection customHttpUrlConnection = new CustomHttpUrlConnection();
                        jsonString = customHttpUrlConnection.getJSONFromUrl((String) params[0], (JSONObject) params[1]);
                    }
                    reason = Reason.ERROR;
                    reason = handleResponse(new JSONObject(jsonString));
                } catch (IOException e) {
                    e.printStackTrace();
                    // Network and parse failures become Reason values, so onPostExecute always
                    // receives a Reason and never an exception.
                    reason = Reason.IO_EXCEPTION;
                } catch (JSONException e) {
                    e.printStackTrace();
                    reason = Reason.JSON_EXCEPTION;
                }
            }
            return reason;
        }

        @Override
        protected void onPostExecute(Object result) {
            Reason reason = (Reason) result;
            switch (reason) {
                case SUCCESS:
                    Bundle bundle = new Bundle();
                    // The raw Data string is passed on under "vehicle" for VehiclesMapFragment to
                    // parse.
                    bundle.putString("vehicle", reason.getData());
                    Fragment vehiclesMapFragment = new VehiclesMapFragment();
                    vehiclesMapFragment.setArguments(bundle);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Added to the back stack, so Back returns from the map to this list.
                    fragmentTransaction.replace(R.id.fragmentFrameLayout, vehiclesMapFragment)
                            .addToBackStack(null);
                    fragmentTransaction.commit();
                    CommonMethods.hideProgressDialog();
                    break;
                default:
                    CommonMethods.hideProgressDialog();
                    // Every non-success Reason, including NO_NETWORK and IO_EXCEPTION, is shown
                    // through its message.
                    toast(reason.getMessage());
                    super.onPostExecute(result);
                    break;
            }
        }
    }

        // Fetches the vehicles list from the server and rebinds it to the list view
        private class RefreshVehiclesListTask extends AsyncTask<Object, Object, Object> {
            /**
             * The dialog opened here is closed in every onPostExecute branch, or in onCancelled
             * when onPause cancels the task.
             */
            @Override
            protected void onPreExecute() {
                CommonMethods.showProgressDialog(getActivity());
                super.onPreExecute();
            }

            @Override
            protected void onCancelled() {
                CommonMethods.hideProgressDialog();
                super.onCancelled();
            }

            @Override
            protected Object doInBackground(Object... params) {
                Reason reason;
                // Same offline short-cut as the details task, giving NO_NETWORK.
                if (!isOnline())
                    reason = Reason.NO_NETWORK;
                else {
                    String jsonString;
                    reason = Reason.ERROR;
                    try {
                        // Same API-level split as the details task, posting to
                        // "GetVehiclesByLogin".
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            CustomHttpUrlConnectionTest customHttpUrlConnectionTest = new CustomHttpUrlConnectionTest();
                            jsonString = customHttpUrlConnectionTest.getJSONFromUrl((String) params[0], (JSONObject) params[1]);
                        } else {
                            CustomHttpUrlConnection customHttpUrlConnection = new CustomHttpUrlConnection();
                            jsonString = customHttpUrlConnection.getJSONFromUrl((String) params[0], (JSONObject) params[1]);
                        }
                        reason = handleResponse(new JSONObject(jsonString));

                    } catch (IOException e) {
                        e.printStackTrace();
                        reason = Reason.IO_EXCEPTION;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        reason = Reason.JSON_EXCEPTION;
                    }
                }
                return reason;
            }

            @Override
            protected void onPostExecute(Object result) {
                Reason reason = (Reason) result;
                switch (reason) {
                    case SUCCESS:
                        // Cleared in place, so an adapter still bound to this same list sees the
                        // change before the rebind below.
                        masterVehicleList.clear();
                        try {
                            JSONArray data = new JSONArray(reason.getData());
                            for (int index = 0; index < data.length(); index++) {
                                // Logs progress as index over last index, e.g. "0/4" through "4/4"
                                // for five vehicles.
                                System.out.println(index + "/" + String.valueOf(data.length() - 1));
                                masterVehicleList.add(new Vehicle(data.getJSONObject(index)));
                            }
                            // Clear and hide the search box if it exists
                            if (searchBoxView != null) {
                                // Clearing the text fires the watcher, which binds the full list;
                                // the adapter set below then replaces it.
                                searchBoxView.setText("");
                                if (searchBoxView.getVisibility() == View.VISIBLE)
                                    searchBoxView.setVisibility(View.GONE);
                            }
                            // Update Adapter and Notify Device about changes
                            mAdapter = new CustomListAdapter(getActivity(), masterVehicleList);
                            // Binds the Adapter to the ListView
                            vehiclesListView.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                            // Also reverses onCreateView's empty state: a non-empty result shows
                            // the list and hides emptyList, and an empty one does the opposite.
                            vehiclesListView.setVisibility(masterVehicleList.size() > 0 ? View.VISIBLE : View.GONE);
                            // getView() is used because the inflated view from onCreateView is not
                            // kept in a field.
                            getView().findViewById(R.id.emptyList).setVisibility(masterVehicleList.size() > 0 ? View.GONE : View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast(Reason.JSON_EXCEPTION.getMessage());
                        }
                        CommonMethods.hideProgressDialog();
                        break;
                    default:
                        // Failure keeps the previous list on screen and only shows the Reason's
                        // message.
                        CommonMethods.hideProgressDialog();
                        toast(reason.getMessage());
                        super.onPostExecute(result);
                        break;
                }
            }
        }
    }
