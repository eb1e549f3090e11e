/*
 * Shows one row per saved vehicle for the Exit tab of the commands screen. On every view creation
 * it reads the stored vehicle list string, parses it as a JSON array, builds a Vehicle from each
 * element and passes the list to CustomExitVehiclesListAdapter. If the array is empty, the list
 * view gets no adapter and a toast appears. If parsing fails, the JSON error message is shown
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

import pk.com.GalvaLor.androidapp.Administration.Adapter.CustomExitVehiclesListAdapter;
import pk.com.GalvaLor.androidapp.Home.Model.Vehicle;
import pk.com.GalvaLor.androidapp.R;
import pk.com.GalvaLor.androidapp.Utility.CommonMethods;
import pk.com.GalvaLor.androidapp.Utility.Reason;

public class ExitActionsFragment extends Fragment {
    ListView  exitListView;
    ArrayList<Vehicle> exitVehicleList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is created once per fragment instance, and onCreateView refills it.
        exitVehicleList= new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exit_actions, container, false);
        exitListView= view.findViewById(R.id.exitVehiclesListview);
        // A missing preference yields "[]", so that case shows "No Vehicles Found".
        String vehiclesString=CommonMethods.getStringPreference(getActivity(), "VEHICLES", "VEHICLES_LIST", "[]");
        // Without this clear, a view recreated on the same instance would list each vehicle twice.
        exitVehicleList.clear();
        try {
            // JSONException comes either from malformed text or from an element that is not an
            // object. Any vehicles parsed before the bad element remain in the list, but the
            // adapter is never attached.
            JSONArray data = new JSONArray(vehiclesString);
            for (int index = 0; index < data.length(); index++) {
                exitVehicleList.add(new Vehicle(data.getJSONObject(index)));
            }
            // For example, "[{...}]" yields one vehicle and one row; an empty array only shows the
            // toast.
            if (exitVehicleList.size() > 0) {
                CustomExitVehiclesListAdapter adapter = new CustomExitVehiclesListAdapter(getActivity(), exitVehicleList);
                exitListView.setAdapter(adapter);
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
