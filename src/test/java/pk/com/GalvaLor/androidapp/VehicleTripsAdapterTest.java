/*
 * Builds CustomVehicleTripsAdapter from two VehicleTrip objects parsed from JSON, a timed trip and
 * a day summary whose dates are "0", and checks the texts of the row views it inflates.
 */
package pk.com.GalvaLor.androidapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import pk.com.GalvaLor.androidapp.Home.Adapter.CustomVehicleTripsAdapter;
import pk.com.GalvaLor.androidapp.Home.Model.VehicleTrip;

public class VehicleTripsAdapterTest extends AppTestCase {

    /** The day summary that VehiclesMapFragment builds when the service sends none: its dates are "0". */
    @Test
    public void aDaySummaryWithNoDateShowsNA() throws Exception {
        // org.json accepts the single-quoted names and strings in these literals, so no double
        // quotes need escaping.
        String point = "{'Latitude': 0, 'Longitude': 0}";
        // The end is 2,400,000 ms, or 40 minutes, after the start, which matches the expected
        // 08:00 AM to 08:40 AM.
        VehicleTrip trip = new VehicleTrip("U100", new JSONObject("{'ID': 'T1', 'StartDateTime': '/Date(1796112000000)/', "
                + "'EndDateTime': '/Date(1796114400000)/', 'Mileage': 12.4, 'StartPoint': " + point + ", 'EndPoint': " + point + "}"));
        VehicleTrip noDate = new VehicleTrip("U100", new JSONObject("{'ID': '0', 'StartDateTime': '0', "
                + "'EndDateTime': '0', 'Mileage': 0, 'StartPoint': " + point + ", 'EndPoint': " + point + "}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        // Row 0 is expected to be the summary noDate even though it is second in this list, and
        // row 1 the timed trip, numbered 1.
        CustomVehicleTripsAdapter adapter = new CustomVehicleTripsAdapter(activity,
                new ArrayList<>(Arrays.asList(trip, noDate)));

        assertEquals("N/A | N/A | N/A", texts(adapter.getView(0, null, list),
                R.id.date_month, R.id.date_dayofmonth, R.id.date_mileage));
        assertEquals("1 | 08:00 AM | 08:40 AM | 12.4 km", texts(adapter.getView(1, null, list),
                R.id.trip_index, R.id.trip_start_time, R.id.trip_end_time, R.id.trip_mileage));
    }
}
