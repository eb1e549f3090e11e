/*
 * Opens a vehicle's map from the list as the user does and checks what the fragment records on the
 * stub GoogleMap: markers, rotations, the route polyline, camera target, map type and info window
 * texts. openMap signs in again and sets the main, fragment and map fields that every helper and
 * assertion reads, so each test calls it first, and a second call replaces all three. tripsOf
 * drives the trips overlay and date picker, then waits for either a list adapter or a toast.
 */
package pk.com.GalvaLor.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pk.com.GalvaLor.androidapp.Activity.MainActivity;
import pk.com.GalvaLor.androidapp.Home.Fragment.VehiclesMapFragment;

public class VehiclesMapTest extends AppTestCase {
    private MainActivity main;
    private VehiclesMapFragment fragment;
    private GoogleMap map;

    /** Signs in and taps the vehicle in that row of the list, as the user does. */
    private void openMap(int row) throws Exception {
        openMap(row, true);
    }

    /** The same, with the location permission taken back before the map opens when not kept. */
    private void openMap(int row, boolean locationKept) throws Exception {
        main = signedIn();
        // Granted before the tap, since without it the tap only asks for the permission and the
        // map never opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        VehiclesListTest.list(main).performItemClick(null, row, row);
        if (!locationKept) {
            // Denied only after the tap, so the map fragment still opens but then runs without the
            // permission.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        waitFor(() -> shown(main) instanceof VehiclesMapFragment);
        fragment = (VehiclesMapFragment) shown(main);
        // getMap is a stub-only accessor for the same GoogleMap object the stub's getMapAsync
        // later posts to the fragment.
        map = ((MapView) fragment.getView().findViewById(R.id.mapView1)).getMap();
        // onMapReady runs from a post to the main looper, so no marker exists right after the
        // fragment is shown.
        waitFor(() -> !map.getMarkers().isEmpty());
    }

    private String infoWindow(Marker marker) {
        // Uses the info window adapter the fragment set on the map, asking only for the contents
        // view.
        return texts(map.getInfoWindowAdapter().getInfoContents(marker), R.id.vehicle_alias, R.id.vehicle_landmark,
                R.id.vehicle_reason, R.id.vehicle_speed);
    }

    private static void assertAt(double latitude, double longitude, LatLng point) {
        // The tolerance allows for centers computed as averages of doubles, as in the route test.
        assertEquals(latitude, point.latitude, 1e-9);
        assertEquals(longitude, point.longitude, 1e-9);
    }

    /** Opens the trips overlay, picks the day in the date picker and waits for the answer. */
    private ListView tripsOf(int year, int month, int day) throws Exception {
        main.findViewById(R.id.trips).performClick();
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.map_overlay).getVisibility());
        fragment.getView().findViewById(R.id.button_date).performClick();
        // Idling runs the date picker's show transaction, so findFragmentByTag can find it.
        shadowOf(main.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) main.getSupportFragmentManager()
                .findFragmentByTag(VehiclesMapFragment.DATEPICKER_TAG);
        assertTrue(picker.isAdded());
        // Clears earlier toasts so the wait below ends only on a toast from this date.
        ShadowToast.reset();
        // The picker's callback is called directly; months count from 0 as in Calendar, so 11
        // gives the DEC summary row.
        fragment.onDateSet(picker, year, month, day);
        final ListView trips = (ListView) fragment.getView().findViewById(android.R.id.list);
        waitFor(() -> trips.getAdapter() != null || ShadowToast.getTextOfLatestToast() != null);
        return trips;
    }

    @Test
    public void mapShowsTheVehicleAndItsInfoWindowSwitchesTypeAndRefreshes() throws Exception {
        openMap(0);
        Marker marker = map.getMarkers().get(0);
        assertEquals("Vehicle", marker.getTitle());
        assertAt(31.5546, 74.3572, marker.getPosition());
        assertEquals(90f, marker.getRotation(), 0);
        assertAt(31.5546, 74.3572, map.getCameraTarget());
        assertEquals("Truck LHR-101 | Mall Road, Lahore | Status - Moving | Speed - 54 km/h", infoWindow(marker));

        fragment.getView().findViewById(R.id.satellite_map).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        fragment.getView().findViewById(R.id.normal_map).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

        // Clearing the map and moving the camera away proves that the refresh below draws the
        // marker and centers on it again.
        map.clear();
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(0, 0)));
        fragment.getView().findViewById(R.id.button_refresh).performClick();
        waitFor(() -> map.getMarkers().size() == 1);
        assertAt(31.5546, 74.3572, map.getMarkers().get(0).getPosition());
        assertAt(31.5546, 74.3572, map.getCameraTarget());
    }

    @Test
    public void withoutLocationPermissionTheMapStillShowsTheVehicle() throws Exception {
        openMap(0, false);
        assertEquals("Vehicle", map.getMarkers().get(0).getTitle());
        assertAt(31.5546, 74.3572, map.getCameraTarget());
    }

    @Test
    public void onlyAVehicleWithItsIgnitionOnIsTurnedByItsDirection() throws Exception {
        // Row 1 is expected turned by 45 degrees, while row 2, whose status reads Ignition off,
        // keeps 0.
        openMap(1);
        assertEquals(45f, map.getMarkers().get(0).getRotation(), 0);
        openMap(2);
        assertEquals(0f, map.getMarkers().get(0).getRotation(), 0);
        assertEquals("Car ISB-303 | Blue Area, Islamabad | Status - Ignition off | Speed - 0 km/h",
                infoWindow(map.getMarkers().get(0)));
    }

    @Test
    public void tripsOfADayListTheDaySummaryThenTheTrips() throws Exception {
        openMap(0);
        // The summary's 22.2 km is 9.8 plus 12.4, and the later trip, at 01:10 PM, is expected as
        // number 1 ahead of the 08:00 AM trip.
        ListView trips = tripsOf(2026, 11, 1);
        assertEquals(3, trips.getAdapter().getCount());
        assertEquals("DEC | 1 | 22.2 km", texts(trips.getAdapter().getView(0, null, trips),
                R.id.date_month, R.id.date_dayofmonth, R.id.date_mileage));
        assertEquals("1 | 01:10 PM | 01:55 PM | 9.8 km", texts(trips.getAdapter().getView(1, null, trips),
                R.id.trip_index, R.id.trip_start_time, R.id.trip_end_time, R.id.trip_mileage));
        assertEquals("2 | 08:00 AM | 08:40 AM | 12.4 km", texts(trips.getAdapter().getView(2, null, trips),
                R.id.trip_index, R.id.trip_start_time, R.id.trip_end_time, R.id.trip_mileage));
    }

    @Test
    public void aDayWithNoTripsSaysSo() throws Exception {
        openMap(0);
        ListView trips = tripsOf(2026, 11, 9);
        assertEquals("No Trips Available", ShadowToast.getTextOfLatestToast());
        assertEquals(null, trips.getAdapter());
    }

    @Test
    public void leavingTheMapWhileTripsLoadHidesTheProgressDialog() throws Exception {
        openMap(0);
        // onDateSet is called with a null picker, so the fragment must not need that view to start
        // the request.
        fragment.onDateSet(null, 2026, 11, 1);
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        main.onBackPressed();
        // Runs the back-stack pop at once so the wait covers only the dialog.
        main.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void aTripWithoutStepsLeavesTheVehicleOnTheMap() throws Exception {
        openMap(0);
        ListView trips = tripsOf(2026, 11, 3);
        // Row 1 of this day is a trip with no steps; the overlay is still expected to close and
        // the dialog to end.
        trips.performItemClick(null, 1, 1);
        waitFor(() -> fragment.getView().findViewById(R.id.map_overlay).getVisibility() == View.GONE);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, map.getMarkers().size());
        assertAt(31.5546, 74.3572, map.getCameraTarget());
    }

    @Test
    public void tappingATripDrawsItsStepsAndOneRouteAndFitsTheCamera() throws Exception {
        openMap(0);
        ListView trips = tripsOf(2026, 11, 1);
        trips.performItemClick(null, 2, 2);
        // Four markers: the vehicle at index 0, the start at 1, its first step at 2, and one more
        // after them.
        waitFor(() -> map.getMarkers().size() == 4);
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.map_overlay).getVisibility());
        assertEquals(1, map.getPolylines().size());
        assertEquals(3, map.getPolylines().get(0).size());
        // The box runs from 31.5204 to 31.5820 and from 74.3294 to 74.3587, so its center is
        // 31.5512, 74.34405, the point the stub's newLatLngBounds yields.
        assertAt((31.5204 + 31.5820) / 2, (74.3294 + 74.3587) / 2, map.getCameraTarget());
        assertEquals("START POINT | Lawrence Road | Status - Ignition on | Speed - 0 km/h",
                infoWindow(map.getMarkers().get(1)));
        assertEquals("STEP: 1 | Jail Road | Status - Moving | Speed - 48 km/h", infoWindow(map.getMarkers().get(2)));
        assertEquals(330f, map.getMarkers().get(2).getRotation(), 0);

        trips.performItemClick(null, 1, 1);
        // The step-number prefix is dropped, so the landmark, status and speed alone show that the
        // other trip's route has been drawn.
        waitFor(() -> "Circular Road | Status - Moving | Speed - 36 km/h".equals(
                infoWindow(map.getMarkers().get(2)).replace("STEP: 1 | ", "")));
        // Still four markers and one polyline: the old route is replaced rather than added to, and
        // the vehicle marker stays first.
        assertEquals(4, map.getMarkers().size());
        assertEquals("Vehicle", map.getMarkers().get(0).getTitle());
        assertEquals(1, map.getPolylines().size());
    }
}
