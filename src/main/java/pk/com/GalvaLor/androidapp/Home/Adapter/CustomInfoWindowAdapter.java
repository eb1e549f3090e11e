/*
 * Supplies the body of the Google Maps info window, filled from JSON carried in each marker's
 * snippet. The constructor inflates one view and caches its five text views in a ViewHolder stored
 * as the view's tag. Each time the map asks for contents, render decodes the snippet with Gson as
 * a Vehicle or a VehicleTripStep, chosen by the marker title, and overwrites the same five fields.
 */
package pk.com.GalvaLor.androidapp.Home.Adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import pk.com.GalvaLor.androidapp.Home.Model.Vehicle;
import pk.com.GalvaLor.androidapp.Home.Model.VehicleTripStep;
import pk.com.GalvaLor.androidapp.R;

public class CustomInfoWindowAdapter
        implements GoogleMap.InfoWindowAdapter{


    private Activity activity;
    /**
     * All markers share this one view, so every render must set every field, or text from the
     * previously shown marker would remain.
     */
    private View infoWindowView;

    public CustomInfoWindowAdapter(Activity a) {

        if (infoWindowView == null) {
            this.activity=a;
            infoWindowView = getActivity().getLayoutInflater().inflate(
                    R.layout.infowindow, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.alias= infoWindowView.findViewById(R.id.vehicle_alias);
            viewHolder.landmark= infoWindowView.findViewById(R.id.vehicle_landmark);
            viewHolder.reason=infoWindowView.findViewById(R.id.vehicle_reason);
            viewHolder.speed=infoWindowView.findViewById(R.id.vehicle_speed);
            viewHolder.recordDateTime=infoWindowView.findViewById(R.id.vehicle_datetime);
            infoWindowView.setTag(viewHolder);
        }
    }

    private Activity getActivity() {
        return activity;
    }

    @Override
    public View getInfoContents(Marker marker) {
        render(marker);
        return infoWindowView;
    }
    static class ViewHolder {
        public TextView alias;
        public TextView landmark;
        public TextView reason;
        public TextView speed;
        public TextView recordDateTime;
    }
    private void render(Marker marker) {
        ViewHolder viewHolder = (ViewHolder) infoWindowView.getTag();
        // Together the two checks accept only a title exactly equal to "Vehicle". Titles such as
        // "Vehicles" or "Vehicle 2" contain the word but differ in length, so they fall to the
        // trip step branch. Each marker must carry a title and a snippet in the matching JSON
        // shape.
        if(marker.getTitle().contains("Vehicle") && marker.getTitle().length()==("Vehicle").length())
        {
            Vehicle vehicle = new Gson().fromJson(marker.getSnippet(), Vehicle.class);
            viewHolder.alias.setText(vehicle.getAlias());
            viewHolder.landmark.setText(vehicle.getLandMark());
            viewHolder.reason.setText("Status - "+vehicle.getReason());
            viewHolder.speed.setText("Speed - " + vehicle.getSpeed()+" km/h");
            viewHolder.recordDateTime.setText("Record Time: " + vehicle.getRecordDateTimeString());
        }
        else {
            VehicleTripStep tripStep = new Gson().fromJson(marker.getSnippet(), VehicleTripStep.class);
            String title= "";
            // Index 0 is labelled START POINT; index 3, for example, gives "STEP: 3".
            if(tripStep.getIndex()==0){
                title="START POINT";
            }
            else{
                title="STEP: " + tripStep.getIndex();
            }
            viewHolder.alias.setText(title);
            viewHolder.landmark.setText(tripStep.getLandmark());
            viewHolder.reason.setText("Status - "+tripStep.getReason());
            viewHolder.speed.setText("Speed - " + tripStep.getSpeed()+" km/h");
            viewHolder.recordDateTime.setText("Record Time: " + tripStep.getRecordDateTimeString());

        }


    }

    /**
     * Returning null makes the map draw its default window frame and call getInfoContents for the
     * inside.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }
}
