/*
 * Drives MainActivity's vehicle list under Robolectric by clicking its menu buttons as a user
 * would and reading rows through the list's adapter. openMain starts the activity from the vehicle
 * JSON in its first argument; a refresh then brings three vehicles, which the search box filters
 * by alias. A refresh sets a new adapter asynchronously, so tests keep the old adapter object and
 * wait until the list holds another. VehiclesMapTest reuses list to open a vehicle's map.
 */
package pk.com.GalvaLor.androidapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pk.com.GalvaLor.androidapp.Activity.MainActivity;
import pk.com.GalvaLor.androidapp.Home.Fragment.VehiclesListFragment;
import pk.com.GalvaLor.androidapp.Home.Fragment.VehiclesMapFragment;
import pk.com.GalvaLor.androidapp.Utility.Reason;

public class VehiclesListTest extends AppTestCase {
    /**
     * One vehicle with the field names the rows read; RecordDateTime uses the "/Date(ms)/" form.
     */
    static final String TRUCK = "{'UnitID': 'U100', 'UnitMasterID': 'M100', 'Alias': 'Truck LHR-101', "
            + "'LandMark': 'Mall Road, Lahore', 'Reason': 'Moving', 'Speed': 54, 'Direction': 90, "
            + "'Latitude': 31.5546, 'Longitude': 74.3572, 'RecordDateTime': '/Date(1796492700000)/'}";

    /**
     * Looks the ListView up again in the view of whatever fragment shown returns, at every call.
     */
    static ListView list(MainActivity main) {
        return (ListView) shown(main).getView().findViewById(R.id.list);
    }

    /**
     * Inflates a new row with no view to recycle and reads alias, landmark, reason and speed, in
     * the order of the expected strings.
     */
    private static String row(ListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list), R.id.vehicle_alias, R.id.vehicle_landmark,
                R.id.vehicle_reason, R.id.vehicle_speed);
    }

    @Test
    public void rowsShowTheStoredVehiclesSearchFiltersByAliasRefreshReloads() throws Exception {
        final MainActivity main = openMain("[" + TRUCK + "]", null);
        assertEquals(1, list(main).getAdapter().getCount());
        assertEquals(View.GONE, shown(main).getView().findViewById(R.id.emptyList).getVisibility());
        assertEquals("Truck LHR-101 | Mall Road, Lahore | Moving | SPEED: 54 km/h", row(list(main), 0));
        // A real RecordDateTime keeps the time visible; the second test expects it hidden for "0".
        View time = list(main).getAdapter().getView(0, null, list(main)).findViewById(R.id.vehicle_datetime);
        assertEquals(View.VISIBLE, time.getVisibility());

        final ListAdapter stale = list(main).getAdapter();
        main.findViewById(R.id.ibMenuRefresh).performClick();
        waitFor(() -> list(main).getAdapter() != stale);
        assertEquals(3, list(main).getAdapter().getCount());
        assertEquals("Van KHI-202 | Shahrah-e-Faisal, Karachi | Ignition on | SPEED: 0 km/h", row(list(main), 1));

        EditText search = (EditText) shown(main).getView().findViewById(R.id.search_box);
        main.findViewById(R.id.ibMenuSearch).performClick();
        assertEquals(View.VISIBLE, search.getVisibility());
        // "vAN" still finds "Van KHI-202", so the alias match ignores case.
        search.setText("vAN");
        assertEquals(1, list(main).getAdapter().getCount());
        assertTrue(row(list(main), 0).startsWith("Van KHI-202"));
        // Closing the search hides the box and brings back all three rows, so the filter does not
        // outlive the search.
        main.findViewById(R.id.ibMenuSearch).performClick();
        assertEquals(View.GONE, search.getVisibility());
        assertEquals(3, list(main).getAdapter().getCount());
    }

    @Test
    public void emptyHiddenAndUnreadableListsShowSo() throws Exception {
        final MainActivity main = openMain("[]", null);
        // "empty" holds the fragment's whole view and is read again after the refresh, so the
        // refresh must switch visibilities within this same view.
        View empty = shown(main).getView();
        assertEquals(View.GONE, empty.findViewById(R.id.list).getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.emptyList).getVisibility());
        main.findViewById(R.id.ibMenuRefresh).performClick();
        waitFor(() -> list(main).getAdapter() != null);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.list).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.emptyList).getVisibility());

        // Speed -1 and RecordDateTime "0" are expected to hide the row's speed and time views.
        ListView list = list(openMain("[" + TRUCK.replace("54", "-1").replace("/Date(1796492700000)/", "0") + "]", null));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.vehicle_speed).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.vehicle_datetime).getVisibility());

        // Stored text that cannot be parsed as JSON is expected to end in a toast with
        // Reason.JSON_EXCEPTION's message.
        openMain("", null);
        assertEquals(Reason.JSON_EXCEPTION.getMessage(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheListWhileARefreshRunsHidesItsProgressDialog() throws Exception {
        MainActivity main = openMain("[" + TRUCK + "]", null);
        main.findViewById(R.id.ibMenuRefresh).performClick();
        // Taken right after the click, while the refresh is still under way.
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        main.feedBackBtn_Click(null);
        // Runs the fragment change at once, so the wait below covers only the dialog closing.
        main.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void tappingARowOpensItsMapOnTheBackStack() throws Exception {
        final MainActivity main = signedIn();
        // Granted before the tap: without it a tap only asks for the permission, as the last test
        // shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Position 2 needs at least three rows in the list signedIn leaves.
        list(main).performItemClick(null, 2, 2);
        waitFor(() -> shown(main) instanceof VehiclesMapFragment);
        // One back-stack entry lets Back return to the list rather than finish the activity, as
        // checked below.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.trips).getVisibility());

        main.onBackPressed();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(shown(main) instanceof VehiclesListFragment);
        assertFalse(main.isFinishing());
    }

    @Test
    public void tappingARowWithoutLocationPermissionAsksForIt() {
        MainActivity main = openMain("[" + TRUCK + "]", null);
        list(main).performItemClick(null, 0, 0);
        // The tap is expected to ask with request code 1 and leave the list shown.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        assertTrue(shown(main) instanceof VehiclesListFragment);
    }
}
