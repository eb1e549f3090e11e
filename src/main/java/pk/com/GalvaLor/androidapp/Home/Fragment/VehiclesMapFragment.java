/*
 * Shows one vehicle on a map and lets the user browse its trips for a chosen day. The vehicle
 * arrives as a JSON array string in the fragment arguments; onCreateView parses it and asks the
 * MapView for its map, and onMapReady then centres the camera and draws the vehicle marker.
 * Picking a date starts GetVehicleTripsTask, which fills the overlay list of trips. Tapping a trip
 * starts GetVehicleTripDetailsTask, whose steps showTripOnMap draws as markers and a polyline,
 * while the refresh button re-fetches the vehicle's position. The tasks share googleMap, vehicle,
 * vehicleUnitId, AUTH_USER_KEY and the marker fields, and onPause cancels any that are still
 * running.
 */
package pk.com.GalvaLor.androidapp.Home.Fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pk.com.GalvaLor.androidapp.Activity.SignInActivity;
import pk.com.GalvaLor.androidapp.Home.Adapter.CustomInfoWindowAdapter;
import pk.com.GalvaLor.androidapp.Home.Adapter.CustomVehicleTripsAdapter;
import pk.com.GalvaLor.androidapp.Home.Model.Vehicle;
import pk.com.GalvaLor.androidapp.Home.Model.VehicleTrip;
import pk.com.GalvaLor.androidapp.Home.Model.VehicleTripStep;
import pk.com.GalvaLor.androidapp.Network.CustomHttpUrlConnection;
import pk.com.GalvaLor.androidapp.Network.CustomHttpUrlConnectionTest;
import pk.com.GalvaLor.androidapp.R;
import pk.com.GalvaLor.androidapp.Utility.CommonMethods;
import pk.com.GalvaLor.androidapp.Utility.Reason;

public class VehiclesMapFragment extends Fragment implements DatePickerDialog.OnDateSetListener, OnMapReadyCallback
{
    /**
     * Markers for the current trip's steps, filled by addTripStepMarkers; showTripOnMap treats a
     * non-empty list as the sign that an earlier trip must be cleared off the map first.
     */
    private ArrayList<Marker> markersList;
    /**
     * Tag under which the date picker is shown in the activity's support fragment manager.
     */
    public static final String DATEPICKER_TAG = "datepicker";

    /**
     * Null until onMapReady runs, which is why the map-type buttons and addTripStepMarkers check
     * it before use.
     */
    private GoogleMap googleMap;
    /**
     * The single vehicle marker; drawMarkerVehicle removes it before adding a new one, so the map
     * never holds two of them.
     */
    private Marker markerVehicle;
    private View view;
    private Vehicle vehicle;
    /**
     * Raw JSON array text from the "vehicle" argument; only its first element is parsed.
     */
    private String vehicleString;
    /**
     * Unit ID sent with the trip and trip-detail requests and handed to both parsers; the refresh
     * request uses the vehicle's unit master ID instead.
     */
    private String vehicleUnitId;

    /**
     * The three task references are kept only so onPause can cancel whichever ones are still
     * running.
     */
    private GetVehicleTripsTask vehicleTripsTask;
    private GetVehicleTripDetailsTask vehicleTripDetailsTask;
    private GetVehicleDetailsOnMapTask vehicleDetailsOnMapTask;

    /**
     * Read from preferences in onCreateView and sent as "UserKey" with every request.
     */
    public String AUTH_USER_KEY = "";
    /**
     * Replaced on each successful trips parse; kept so the failure paths of GetVehicleTripsTask
     * can clear the list shown before.
     */
    private CustomVehicleTripsAdapter mAdapter;
    /**
     * Built once in onCreateView with today's date; it reports the chosen date back through
     * onDateSet.
     */
    DatePickerDialog datePickerDialog;
    private MapView mMapView;
    /**
     * Belongs to the host activity's layout, not to this fragment's view; it is shown while the
     * fragment lives and hidden in onDestroy.
     */
    private TextView Trips;
    private Button Trip;

    public VehiclesMapFragment()
    {
        // Created here so markersList is never null when showTripOnMap checks its size.
        markersList = new ArrayList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle, since getArguments() returning
        // null would throw here.
        vehicleString = getArguments().getString("vehicle");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.activity_vehiclesmap, container, false);
        ImageButton refreshButton = view.findViewById(R.id.button_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onRefreshButtonPressed(v);
            }
        });

        // Looked up in the activity, so the activity's layout must contain R.id.trips before this
        // view is created.
        Trips = this.getActivity().findViewById(R.id.trips);
        Trips.setVisibility(View.VISIBLE);
        // Toggles the trip-list overlay between VISIBLE and GONE; an INVISIBLE overlay matches
        // neither branch and stays as it is.
        Trips.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LinearLayout mapOverlay = view.findViewById(R.id.map_overlay);
                if (mapOverlay.getVisibility() == View.VISIBLE)
                {
                    mapOverlay.setVisibility(View.GONE);
                }
                else if (mapOverlay.getVisibility() == View.GONE)
                {
                    mapOverlay.setVisibility(View.VISIBLE);
                }
            }
        });
        // Supplies today's year, month and day as the picker's first selection.
        Calendar calendar = Calendar.getInstance();

        mMapView = view.findViewById(R.id.mapView1);
        // A MapView must get its lifecycle calls forwarded; onResume is called at once so the map
        // draws without waiting for the fragment's own onResume.
        mMapView.onCreate(savedInstanceState);

        mMapView.onResume();
        try
        {
            // Prepares the map library's factories, such as BitmapDescriptorFactory and
            // CameraUpdateFactory, before they are used; a failure is only logged.
            MapsInitializer.initialize(this.getActivity().getApplicationContext());
            Log.i("AA", "try");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.i("AA", "exceptoion");
        }

        // With autoDismiss true the dialog closes by itself once a date is set.
        datePickerDialog = DatePickerDialog.newInstance(this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), /*autoDismiss*/true);

        AUTH_USER_KEY = CommonMethods.getStringPreference(getActivity(), "USER", "USER_AUTH_KEY", "");
        // Needs view to be inflated already, since it finds the date button inside it.
        setDateDialogButton();

        try
        {
            // If the argument cannot be parsed, vehicle stays null, the map is never requested
            // below, and onMapReady and readyMap never run.
            JSONArray data = new JSONArray(vehicleString);
            vehicle = new Vehicle(data.getJSONObject(0));
            vehicleUnitId = vehicle.getUnitID();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The map is only requested when vehicle exists, because readyMap and drawMarkerVehicle
        // read its position.
        if (vehicle != null)
        {
            mMapView = view.findViewById(R.id.mapView1);
            mMapView.onCreate(savedInstanceState);

            mMapView.onResume();

            try
            {
                MapsInitializer.initialize(this.getActivity().getApplicationContext());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // onMapReady is called back on the main thread once the map is ready.
            mMapView.getMapAsync(this);
        }

        // The two radio buttons change the map type only once the map exists and only when the
        // type actually differs.
        RadioButton normalMap = view.findViewById(R.id.normal_map);
        normalMap.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (googleMap != null)
                {
                    if (googleMap.getMapType() != GoogleMap.MAP_TYPE_NORMAL)
                    {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                }
            }
        });
        RadioButton satelliteMap = view.findViewById(R.id.satellite_map);
        satelliteMap.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (googleMap != null)
                {
                    if (googleMap.getMapType() != GoogleMap.MAP_TYPE_SATELLITE)
                    {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Forwards resume to the MapView and shows the activity's Trips view again if it had been
        // hidden.
        mMapView.onResume();
        if (Trips.getVisibility() == View.GONE)
        {
            Trips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Hides the activity-owned Trips view, since the activity outlives this fragment, then
        // lets the MapView release its map.
        Trips.setVisibility(View.GONE);
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        // Forwards the low-memory signal so the MapView can free cached map data.
        mMapView.onLowMemory();
    }

    /**
     * Replaces the vehicle marker, picking its icon from the vehicle's state. Speed above 0 gives
     * the moving icon rotated to the heading. Otherwise a reason equal to "Ignition on", ignoring
     * case, gives the ignition-on icon, also rotated. Anything else gives an unrotated
     * ignition-off icon. For example, speed 0 with reason "IGNITION ON" takes the second branch.
     * The snippet holds the whole vehicle as Gson JSON rather than readable text. googleMap must
     * already be set.
     */
    public void drawMarkerVehicle(Vehicle vehicle)
    {
        if (markerVehicle != null)
        {
            markerVehicle.remove();
        }
        final String markerSnippet = new Gson().toJson(vehicle);

        if (vehicle.getSpeed() > 0)
        {
            // The icon is scaled to 35 px wide, and getMarkerBitmap keeps its aspect ratio.
            Bitmap smallMarker = getMarkerBitmap(getActivity(), "marker_moving", 35);
            // flat and a centre anchor make the marker lie on the map and turn about its middle by
            // the vehicle's direction.
            markerVehicle = googleMap.addMarker(new MarkerOptions()
                    .title("Vehicle")
                    .snippet(markerSnippet)
                    .flat(true)
                    .position(vehicle.getLatLng())
                    .icon(BitmapDescriptorFactory.fromBitmap(smallMarker))
                    .anchor(0.5f, 0.5f)
                    .rotation(vehicle.getDirection()));
        }
        else if (vehicle.getReason().equalsIgnoreCase("Ignition on"))
        {
            Bitmap smallMarker = getMarkerBitmap(getActivity(), "marker_ignition_on", 35);
            markerVehicle = googleMap.addMarker(new MarkerOptions()
                    .title("Vehicle")
                    .snippet(markerSnippet)
                    .flat(true)
                    .position(vehicle.getLatLng())
                    .icon(BitmapDescriptorFactory.fromBitmap(smallMarker))
                    .anchor(0.5f, 0.5f)
                    .rotation(vehicle.getDirection()));
        }
        else
        {
            Bitmap smallMarker = getMarkerBitmap(getActivity(), "marker_ignition_off", 35);
            markerVehicle = googleMap.addMarker(new MarkerOptions()
                    .title("Vehicle")
                    .snippet(markerSnippet)
                    .flat(true)
                    .position(vehicle.getLatLng())
                    .icon(BitmapDescriptorFactory.fromBitmap(smallMarker))
                    .anchor(0.5f, 0.5f));
        }
    }

    /**
     * Up navigates to the parent activity and action_trips toggles the trip overlay, and both
     * return true to consume the event; any other item is left to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean itemSelected;
        // Respond to the action bar's Up/Home button
        switch (item.getItemId())
        {
            case android.R.id.home:
                // NavUtils needs a parent activity declared for the host activity in the manifest.
                NavUtils.navigateUpFromSameTask(getActivity());
                break;
            case R.id.action_trips:
                LinearLayout mapOverlay = view.findViewById(R.id.map_overlay);
                if (mapOverlay.getVisibility() == View.VISIBLE)
                {
                    mapOverlay.setVisibility(View.GONE);
                }
                else if (mapOverlay.getVisibility() == View.GONE)
                {
                    mapOverlay.setVisibility(View.VISIBLE);
                }
                break;
            default:
                itemSelected = super.onOptionsItemSelected(item);
                return itemSelected;
        }
        itemSelected = true;
        return itemSelected;
    }

    /**
     * Binds the date button to show the shared picker; vibration and the year range are set again
     * on every click before showing it.
     */
    public void setDateDialogButton()
    {
        Button button_date = view.findViewById(R.id.button_date);
        button_date.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                datePickerDialog.setVibrate(true);
                datePickerDialog.setYearRange(1985, 2028);
                datePickerDialog.show(getActivity().getSupportFragmentManager(), DATEPICKER_TAG);
            }
        });
    }

    /**
     * Sends Date, UnitID and UserKey to the "GetVehicleTrips" endpoint in the background; the
     * result comes back in GetVehicleTripsTask.onPostExecute.
     */
    public void callGetVehicleTripsTask(String date)
    {
        JSONObject param = new JSONObject();
        try
        {
            param.put("Date", date);
            param.put("UnitID", vehicleUnitId);
            param.put("UserKey", AUTH_USER_KEY);
            vehicleTripsTask = (GetVehicleTripsTask) new GetVehicleTripsTask().execute(SignInActivity.BASE_URL + "GetVehicleTrips", param);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Asks the "GetVehicleTripDetails" endpoint for the steps between the trip's start and end
     * strings, for this unit; the result goes to parseVehicleTripSteps.
     */
    public void callGetVehicleTripDetailsTask(VehicleTrip vehicleTrip)
    {
        JSONObject param = new JSONObject();
        try
        {
            param.put("StartDate", vehicleTrip.getStartDateString());
            param.put("EndDate", vehicleTrip.getEndDateString());
            param.put("UnitID", vehicleUnitId);
            param.put("UserKey", AUTH_USER_KEY);

            Log.i("StartDate", vehicleTrip.getStartDateString());
            Log.i("EndDate", vehicleTrip.getEndDateString());
            Log.i("UnitID", vehicleUnitId);

            vehicleTripDetailsTask =
                    (GetVehicleTripDetailsTask) new GetVehicleTripDetailsTask().execute(SignInActivity.BASE_URL + "GetVehicleTripDetails", param);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day)
    {
        // The picker's month is zero-based, hence the +1, and no zero padding is added: month
        // index 2 and day 7 give year + "-3-7".
        String vehicleSelectedDate = year + "-" + (month + 1) + "-" + day;

        callGetVehicleTripsTask(vehicleSelectedDate);
    }

    /**
     * Looks up the overlay inside the view it is passed, which hides the field of the same name,
     * so callers must pass a view that contains map_overlay.
     */
    public void onTripsTextViewPressed(View view)
    {
        LinearLayout mapOverlay = view.findViewById(R.id.map_overlay);
        if (mapOverlay.getVisibility() == View.VISIBLE)
        {
            mapOverlay.setVisibility(View.GONE);
        }
        else if (mapOverlay.getVisibility() == View.GONE)
        {
            mapOverlay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMapReady(GoogleMap map)
    {
        // Stores the map before readyMap, because everything that draws reads the googleMap field.
        googleMap = map;
        readyMap();
    }

    /**
     * Cancels running tasks with interruption so that their onCancelled, not onPostExecute, runs
     * and hides the progress dialog; the MapView is paused before the superclass call.
     */
    @Override
    public void onPause()
    {
        if (vehicleTripsTask != null)
        {
            vehicleTripsTask.cancel(true);
        }
        if (vehicleTripDetailsTask != null)
        {
            vehicleTripDetailsTask.cancel(true);
        }
        if (vehicleDetailsOnMapTask != null)
        {
            vehicleDetailsOnMapTask.cancel(true);
        }
        mMapView.onPause();
        super.onPause();
    }

    /**
     * Expects a body of the form {"d": {"Data": string, "Reason": int}}, where Reason is taken as
     * the ordinal of the Reason enum, so 0 maps to its first constant. Only SUCCESS gets the Data
     * string attached through putData, which each task's onPostExecute reads back with getData. A
     * missing key or a wrong type gives JSON_EXCEPTION.
     */
    private Reason handleResponse(JSONObject result)
    {
        Reason reason;

        try
        {
            JSONObject response = result.getJSONObject("d");
            String data = response.getString("Data");
            int reasonId = response.getInt("Reason");
            reason = Reason.values()[reasonId];

            switch (reason)
            {
                case SUCCESS:
                    reason.putData(data);
                    break;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            reason = Reason.JSON_EXCEPTION;
        }

        return reason;
    }

    public void onPostProgress(boolean b)
    {

    }

    /**
     * results[0] is a JSON object string with a "TripData" array and an optional "AllDayData"
     * object, and results[1] is the unit ID. Each TripData entry becomes one VehicleTrip, and the
     * all-day entry is added last, so 3 trips give 4 rows. An empty array shows a toast and
     * returns false, and the caller then clears the old list. Returns true only when the list was
     * bound.
     */
    private boolean parseVehicleTrips(Object... results)
    {
        ArrayList<VehicleTrip> vehicleTripsList = new ArrayList<>();
        try
        {
            String jsonString = (String) results[0];
            String unitID = (String) results[1];

            JSONObject response = new JSONObject(jsonString);

            JSONObject allDayData;

            // When AllDayData is absent or not an object, a placeholder with every field set to
            // zero stands in, so the list still gets its final all-day row.
            try
            {
                allDayData = response.getJSONObject("AllDayData");

            }
            catch (Exception e)
            {
                String jsonStr = "{\'ID\': \'0\'," +
                        "\'StartDateTime\': \'0\'," +
                        "\'EndDateTime\': \'0\'," +
                        "\'Mileage\': 0," +
                        "\'StartPoint\': {" +
                        "\'Latitude\': 0," +
                        "\'Longitude\': 0" +
                        "}," +
                        "\'EndPoint\': {" +
                        "\'Latitude\': 0," +
                        "\'Longitude\': 0" +
                        "}" +
                        "}";
                allDayData = new JSONObject(jsonStr);
            }

            // A missing TripData key throws JSONException, which the outer catch turns into false.
            JSONArray data = response.getJSONArray("TripData");

            // Comparing the serialized array to "[]" is the emptiness test; any entry at all makes
            // it differ.
            if (!data.toString().equals("[]"))
            {
                for (int index = 0; index < data.length(); index++)
                {
                    vehicleTripsList.add(new VehicleTrip(unitID, data.getJSONObject(index)));
                }

                VehicleTrip allDay = new VehicleTrip(unitID, allDayData);
                vehicleTripsList.add(allDay);

                // A new adapter is built on each success and bound to the list with the platform
                // id android.R.id.list inside this fragment's view.
                mAdapter = new CustomVehicleTripsAdapter(getActivity(), vehicleTripsList);
                ListView list = view.findViewById(android.R.id.list);
                list.setAdapter(mAdapter);

                // Any row, the all-day row included, asks for the steps between that row's start
                // and end times.
                list.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> l, View v, int position, long id)
                    {
                        VehicleTrip vt = (VehicleTrip) l.getItemAtPosition(position);
                        callGetVehicleTripDetailsTask(vt);
                    }
                });
            }
            else
            {
                CommonMethods.showToast("No Trips Available", Toast.LENGTH_SHORT);
                return false;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * results[0] is a JSON array of step objects, and each one becomes a VehicleTripStep along
     * with its position in the array. The overlay is hidden so the map is visible, then the steps
     * are drawn. A parse error shows a toast, returns false, and leaves the map as it was.
     */
    private boolean parseVehicleTripSteps(Object... results)
    {
        ArrayList<VehicleTripStep> vehicleTripStepsList = new ArrayList<>();

        try
        {
            String jsonString = (String) results[0];
            String unitID = (String) results[1];

            JSONArray data = new JSONArray(jsonString);

            for (int index = 0; index < data.length(); index++)
            {

                vehicleTripStepsList.add(new VehicleTripStep(unitID, data.getJSONObject(index), index));
            }

            LinearLayout mapOverlay = view.findViewById(R.id.map_overlay);
            if (mapOverlay.getVisibility() == View.VISIBLE)
            {
                mapOverlay.setVisibility(View.GONE);
            }

            showTripOnMap(vehicleTripStepsList);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            CommonMethods.showToast(Reason.JSON_EXCEPTION.getMessage(), Toast.LENGTH_SHORT);
            return false;
        }

        return true;
    }

    /**
     * Drawing a new trip first wipes the earlier one: when step markers exist, the whole map is
     * cleared, the previous polyline and vehicle marker included, and the vehicle marker is drawn
     * again. Each step adds a point to the polyline, to the camera bounds and to the step markers.
     * An empty list adds an empty polyline and returns before the camera moves.
     */
    public void showTripOnMap(ArrayList<VehicleTripStep> tripStepsList)
    {
        googleMap = mMapView.getMap();

        ArrayList<LatLng> points = new ArrayList<>();
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        if (markersList.size() > 0)
        {
            googleMap.clear();
            markersList.clear();
            drawMarkerVehicle(vehicle);
        }
        for (int index = 0; index < tripStepsList.size(); index++)
        {
            LatLng to = tripStepsList.get(index).getLatLng();
            points.add(to);
            b.include(to);
            addTripStepMarkers(tripStepsList.get(index));
        }

        googleMap.addPolyline(new PolylineOptions().addAll(points).geodesic(true).width(15).color(Color.parseColor("#80669900")));
        if (points.isEmpty())
        {
            // This return matters because LatLngBounds.Builder.build() throws when no point was
            // included.
            return;
        }
        LatLngBounds bounds = b.build();
        // Fits every step inside a 400 by 400 px area with 5 px padding; this overload does not
        // wait for the map's layout size.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 400, 400, 5);
        googleMap.animateCamera(cu);
    }

    public boolean isOnline()
    {
        // Reports true only for an active network that is connected; doInBackground checks it
        // before any request.
        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Decodes a drawable, copies it into a mutable bitmap because decoded resources cannot be
     * drawn on, and writes the text in black with a white shadow at 15 dp converted to pixels.
     */
    public static Bitmap drawTextToBitmap(Context gContext, int gResId, String gText)
    {
        Resources resources = gContext.getResources();
        float scale = resources.getDisplayMetrics().density;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, gResId);

        Bitmap.Config bitmapConfig = bitmap.getConfig();
        // set default bitmap config if none
        if (bitmapConfig == null)
        {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        bitmap = bitmap.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(bitmap);
        // new antialised Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // text size in pixels
        paint.setTextSize((int) (15 * scale));
        // text shadow
        paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

        // draw text to the Canvas center
        Rect bounds = new Rect();
        paint.getTextBounds(gText, 0, gText.length(), bounds);
        // x and y would centre the text's bounds, y using + because drawText takes the baseline;
        // both are multiplied by density when drawn, so with a width of 100, text 40 wide and
        // density 2, x is 30 and the text starts at 60.
        int x = (bitmap.getWidth() - bounds.width()) / 2;
        int y = (bitmap.getHeight() + bounds.height()) / 2;

        canvas.drawText(gText, x * scale, y * scale, paint);

        return bitmap;
    }

    // TASKS

    private class GetVehicleTripsTask extends AsyncTask<Object, Object, Object>
    {
        @Override
        protected void onPreExecute()
        {
            // Each task shows the progress dialog before it starts, and every later path,
            // onCancelled included, hides it again.
            CommonMethods.showProgressDialog(getActivity());
            super.onPreExecute();
        }

        @Override
        protected void onCancelled()
        {
            CommonMethods.hideProgressDialog();
            onPostProgress(true);
            super.onCancelled();
        }

        /**
         * Runs off the main thread and returns a Reason: NO_NETWORK when offline, IO_EXCEPTION or
         * JSON_EXCEPTION on failure, or otherwise whatever handleResponse makes of the body. The
         * connection class depends on whether the SDK is at least LOLLIPOP.
         */
        @Override
        protected Object doInBackground(Object... params)
        {
            Reason reason;

            if (!isOnline())
            {
                reason = Reason.NO_NETWORK;
            }
            else
            {
                try
                {
                    String vehicleTripsString;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        vehicleTripsString = new CustomHttpUrlConnectionTest().
                                getJSONFromUrl((String) params[0], (JSONObject) params[1]);
                    }
                    else
                    {
                        vehicleTripsString = new CustomHttpUrlConnection().
                                getJSONFromUrl((String) params[0], (JSONObject) params[1]);
                    }
                    reason = Reason.ERROR;
                    reason = handleResponse(new JSONObject(vehicleTripsString));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    reason = Reason.JSON_EXCEPTION;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    reason = Reason.IO_EXCEPTION;
                }
            }
            return reason;
        }

        /**
         * On SUCCESS the trips are parsed, and the old list is cleared if parsing fails. Any other
         * reason clears the list and shows that reason's message. Both paths hide the progress
         * dialog.
         */
        @Override
        protected void onPostExecute(Object result)
        {
            Reason reason = (Reason) result;
            switch (reason)
            {
                case SUCCESS:
                    // The payload attached by handleResponse is parsed together with the current
                    // unit ID.
                    if (!parseVehicleTrips(reason.getData(), vehicleUnitId))
                    {
                        if (mAdapter != null)
                        {
                            mAdapter.clearList();
                        }
                    }
                    CommonMethods.hideProgressDialog();
                    onPostProgress(true);
                    break;
                default:
                    if (mAdapter != null)
                    {
                        mAdapter.clearList();
                    }
                    CommonMethods.hideProgressDialog();
                    onPostProgress(true);
                    CommonMethods.showToast(reason.getMessage(), Toast.LENGTH_SHORT);
                    super.onPostExecute(result);
                    break;
            }
        }

    }

    private class GetVehicleTripDetailsTask extends AsyncTask<Object, Object, Object>
    {
        @Override
        protected void onPreExecute()
        {
            CommonMethods.showProgressDialog(getActivity());
            super.onPreExecute();
        }

        @Override
        protected void onCancelled()
        {
            CommonMethods.hideProgressDialog();
            onPostProgress(true);
            super.onCancelled();
        }

        /**
         * The same request flow as the trips task, against the trip-details endpoint; the Reason
         * it returns decides what onPostExecute does.
         */
        @Override
        protected Object doInBackground(Object... params)
        {
            Reason reason;
            if (!isOnline())
            {
                reason = Reason.NO_NETWORK;
            }
            else
            {
                try
                {
                    String vehicleTripDetailsString;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        vehicleTripDetailsString = new CustomHttpUrlConnectionTest()
                                .getJSONFromUrl((String) params[0], (JSONObject) params[1]);
                    }
                    else
                    {
                        vehicleTripDetailsString = new CustomHttpUrlConnection()
                                .getJSONFromUrl((String) params[0], (JSONObject) params[1]);
                    }
                    reason = Reason.ERROR;
                    reason = handleResponse(new JSONObject(vehicleTripDetailsString));
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    reason = Reason.IO_EXCEPTION;
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    reason = Reason.JSON_EXCEPTION;
                }
            }
            return reason;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            Reason reason = (Reason) result;
            switch (reason)
            {
                case SUCCESS:
                    // A failed parse adds a second toast on top of the one parseVehicleTripSteps
                    // already showed.
                    if (!parseVehicleTripSteps(reason.getData(), vehicleUnitId))
                    {
                        CommonMethods.showToast("onPostExecute: Unable to parse STEPS", Toast.LENGTH_SHORT);
                    }
                    CommonMethods.hideProgressDialog();
                    onPostProgress(true);
                    break;
                default:
                    CommonMethods.hideProgressDialog();
                    onPostProgress(true);
                    CommonMethods.showToast(reason.getMessage(), Toast.LENGTH_SHORT);
                    super.onPostExecute(result);
                    break;
            }
        }
    }

    private class GetVehicleDetailsOnMapTask extends AsyncTask<Object, Object, Object>
    {
        @Override
        protected void onPreExecute()
        {
            CommonMethods.showProgressDialog(getActivity());
            super.onPreExecute();
        }

        @Override
        protected void onCancelled()
        {
            CommonMethods.hideProgressDialog();
            onPostProgress(true);
            super.onCancelled();
        }

        /**
         * Fetches the vehicle's current details with the same connection choice and error mapping
         * as the other tasks.
         */
        @Override
        protected Object doInBackground(Object... params)
        {
            Reason reason;

            if (!isOnline())
            {
                reason = Reason.NO_NETWORK;
            }
            else
            {
                try
                {
                    String vehicleDetailsString;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        vehicleDetailsString = new CustomHttpUrlConnectionTest()
                                .getJSONFromUrl((String) params[0], (JSONObject) params[1]);
                    }
                    else
                    {
                        vehicleDetailsString = new CustomHttpUrlConnection()
                                .getJSONFromUrl((String) params[0], (JSONObject) params[1]);
                    }

                    reason = Reason.ERROR;
                    reason = handleResponse(new JSONObject(vehicleDetailsString));
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    reason = Reason.IO_EXCEPTION;
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    reason = Reason.JSON_EXCEPTION;
                }
            }

            return reason;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            Reason reason = (Reason) result;
            switch (reason)
            {
                case SUCCESS:
                    if (markerVehicle != null)
                    {
                        markerVehicle.remove();
                    }

                    try
                    {
                        JSONArray data = new JSONArray(reason.getData());
                        vehicle = new Vehicle(data.getJSONObject(0));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        reason = Reason.JSON_EXCEPTION;
                        break;
                    }

                    // Latitude and longitude come as strings and are parsed to doubles for the
                    // camera target.
                    LatLng vehicleLocation = new LatLng(
                            Double.parseDouble(vehicle.getLatitude()),
                            Double.parseDouble(vehicle.getLongitude()));

                    googleMap.animateCamera(CameraUpdateFactory.newLatLng(vehicleLocation));

                    drawMarkerVehicle(vehicle);

                    CommonMethods.hideProgressDialog();
                    onPostProgress(true);
                    return;
                default:
                    break;
            }

            CommonMethods.hideProgressDialog();
            onPostProgress(true);
            CommonMethods.showToast(reason.getMessage(), Toast.LENGTH_SHORT);
            super.onPostExecute(result);
        }
    }

    /**
     * Does nothing until the map is ready. Steps with speed above 0 get a 52 px icon rotated by
     * their bearing, "Ignition on" steps get an unrotated yellow icon, and all others an unrotated
     * black one. Each added marker is kept in markersList so showTripOnMap can tell that a trip is
     * drawn.
     */
    @SuppressLint("SimpleDateFormat")
    private void addTripStepMarkers(VehicleTripStep tripStep)
    {
        if (googleMap != null)
        {
            Marker marker = null;
            float bearing = tripStep.getDirection();
            String title = "VehicleTripStep";

            final String markerSnippet = new Gson().toJson(tripStep);

            if (tripStep.getSpeed() > 0)
            {
                Bitmap smallMarker = getMarkerBitmap(getActivity(), "marker_90", 52);
                marker = googleMap.addMarker(new MarkerOptions()
                        .title(title)
                        .snippet(markerSnippet)
                        .flat(true)
                        .position(tripStep.getLatLng())
                        .icon(BitmapDescriptorFactory.fromBitmap(smallMarker))
                        .anchor(0.5f, 0.5f)
                        .rotation(bearing));
            }
            else if (tripStep.getReason().equalsIgnoreCase("Ignition on"))
            {
                Bitmap smallMarker = getMarkerBitmap(getActivity(), "marker_yellow", 52);
                marker = googleMap.addMarker(new MarkerOptions()
                        .title(title)
                        .snippet(markerSnippet)
                        .flat(true)
                        .position(tripStep.getLatLng())
                        .icon(BitmapDescriptorFactory.fromBitmap(smallMarker))
                        .anchor(0.5f, 0.5f));
            }
            else
            {
                Bitmap smallMarker = getMarkerBitmap(getActivity(), "marker_black", 52);
                marker = googleMap.addMarker(new MarkerOptions()
                        .title(title)
                        .snippet(markerSnippet)
                        .flat(true)
                        .position(tripStep.getLatLng())
                        .icon(BitmapDescriptorFactory.fromBitmap(smallMarker))
                        .anchor(0.5f, 0.5f));
            }

            if (marker != null)
            {
                markersList.add(marker);
            }
        }
    }

    /**
     * Finds the drawable by name at run time and scales it to maxWidth while keeping the aspect
     * ratio. The height is worked out in integer arithmetic before rounding: a 100 x 150 image
     * with maxWidth 52 gives 150 * 52 / 100 = 78, so 52 x 78.
     */
    private Bitmap getMarkerBitmap(Activity context, String name, int maxWidth)
    {

        int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), resId);

        int maxHeight = Math.round(imageBitmap.getHeight() * maxWidth / imageBitmap.getWidth());

        return Bitmap.createScaledBitmap(imageBitmap, maxWidth, maxHeight, true);
    }

    /**
     * Sends the vehicle's unit master ID and the user key to "GetVehicleDetailsByUnitID"; vehicle
     * must be non-null, so the fragment's argument must have parsed.
     */
    public void onRefreshButtonPressed(View view)
    {
        JSONObject param = new JSONObject();
        try
        {
            param.put("UnitID", vehicle.getUnitMasterID());
            param.put("UserKey", AUTH_USER_KEY);
            vehicleDetailsOnMapTask =
                    (GetVehicleDetailsOnMapTask) new GetVehicleDetailsOnMapTask()
                            .execute(SignInActivity.BASE_URL + "GetVehicleDetailsByUnitID", param);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * If either location permission is already granted, the my-location layer is turned on; no
     * permission is requested here. Either way the camera jumps to the vehicle at zoom 13 without
     * animation, the custom info window adapter and zoom controls are set, and the vehicle marker
     * is drawn.
     */
    private void readyMap()
    {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat
                .checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {

            googleMap.setMyLocationEnabled(true);
            googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener()
            {
                @Override
                public boolean onMyLocationButtonClick()
                {
                    LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                    boolean GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (!GpsStatus)
                    {
                        CommonMethods.showToast("GPS is disabled, Please Enable GPS from settings", Toast.LENGTH_SHORT);
                    }

                    // Returning false keeps the map's default action of moving to the user's
                    // location; the toast only warns when the GPS provider is off.
                    return false;
                }
            });
        }
        googleMap.moveCamera(CameraUpdateFactory
                .newLatLngZoom(vehicle.getLatLng(), 13));
        googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(getActivity()));
        googleMap.getUiSettings().setZoomControlsEnabled(true);

        drawMarkerVehicle(vehicle);
    }
}
