package pk.com.GalvaLor.androidapp.Administration.Adapter;

import android.app.Activity;

import java.util.ArrayList;

import pk.com.GalvaLor.androidapp.Home.Adapter.CustomListAdapter;
import pk.com.GalvaLor.androidapp.Home.Model.Vehicle;

/**
 * The vehicles of the Exit tab, in the rows of the vehicle list.
 */
public class CustomExitVehiclesListAdapter extends CustomListAdapter {

    public CustomExitVehiclesListAdapter(Activity a, ArrayList<Vehicle> vehiclesList) {
        super(a, vehiclesList);
    }
}
