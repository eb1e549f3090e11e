/*
 * Shows one row per saved vehicle for the Arm tab of the commands screen. Each time the view is
 * created, it reads the stored vehicle list string, parses it as a JSON array, turns every element
 * into a Vehicle and hands the list to CustomArmVehiclesListAdapter. An empty array leaves the
 * list view without an adapter and shows a toast. A parse failure shows the JSON error message
 * instead.
 */
package pk.com.GalvaLor.androidapp.Administration.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import pk.com.GalvaLor.androidapp.Administration.Adapter.CustomArmVehiclesListAdapter;
import pk.com.GalvaLor.androidapp.Home.Model.Vehicle;
import pk.com.GalvaLor.androidapp.R;
import pk.com.GalvaLor.androidapp.Utility.CommonMethods;
import pk.com.GalvaLor.androidapp.Utility.Reason;

public class ArmActionsFragment extends Fragment {
    ListView  armListView;
    ArrayList<Vehicle> armVehicleList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is created once per fragment instance, and onCreateView refills it.
        armVehicleList= new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_arm_actions, container, false);
        armListView= view.findViewById(R.id.armVehiclesListview);
        // A missing preference yields "[]", so that case shows "No Vehicles Found".
        String vehiclesString=CommonMethods.getStringPreference(getActivity(), "VEHICLES", "VEHICLES_LIST", "[]");
        // Clearing first stops a second onCreateView on the same instance from adding every
        // vehicle twice.
        armVehicleList.clear();
        try {
            // Both the JSONArray constructor and getJSONObject can throw JSONException;
            // getJSONObject throws when an element is not an object. Vehicles added before the
            // failure stay in the list, but no adapter is set, so nothing is shown.
            JSONArray data = new JSONArray(vehiclesString);
            for (int index = 0; index < data.length(); index++) {
                armVehicleList.add(new Vehicle(data.getJSONObject(index)));
            }
            // For example, an array of two objects gives two vehicles and two rows, while "[]"
            // lands in the else branch.
            if (armVehicleList.size() > 0) {
                CustomArmVehiclesListAdapter adapter = new CustomArmVehiclesListAdapter(getActivity(), armVehicleList);
                armListView.setAdapter(adapter);
            } else {
                CommonMethods.showToast("No Vehicles Found", Toast.LENGTH_SHORT);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CommonMethods.showToast(Reason.JSON_EXCEPTION.getMessage(), Toast.LENGTH_SHORT);
        }
        return view;
    }
}
