package pk.com.GalvaLor.androidapp.Administration.Adapter;

import android.app.Activity;

import java.util.ArrayList;

import pk.com.GalvaLor.androidapp.Home.Adapter.CustomListAdapter;
import pk.com.GalvaLor.androidapp.Home.Model.Vehicle;

/**
 * The vehicles of the Mobility tab, in the rows of the vehicle list.
 */
public class CustomMobilityVehiclesListAdapter extends CustomListAdapter {

    public CustomMobilityVehiclesListAdapter(Activity a, ArrayList<Vehicle> vehiclesList) {
        super(a, vehiclesList);
    }
}
