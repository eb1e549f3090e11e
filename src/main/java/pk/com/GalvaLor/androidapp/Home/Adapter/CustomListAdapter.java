/*
 * Feeds a ListView with one row per Vehicle, showing alias, landmark, reason, speed and record
 * time. A row is inflated only when the ListView has none to recycle. A ViewHolder stored as the
 * row's tag keeps the looked-up text views, so later binds skip findViewById.
 */
package pk.com.GalvaLor.androidapp.Home.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pk.com.GalvaLor.androidapp.Home.Model.Vehicle;
import pk.com.GalvaLor.androidapp.R;

public class CustomListAdapter extends BaseAdapter {

    private ArrayList<Vehicle> vehiclesList;
    protected Activity activity;

    public CustomListAdapter(Activity a, ArrayList<Vehicle> vehiclesList) {
        activity=a;
        // Rows read the caller's list itself rather than a copy.
        this.vehiclesList=vehiclesList;
    }

    private Activity getActivity() {
        return activity;
    }

    @Override
    public int getCount() {
        return vehiclesList.size();
    }

    @Override
    public Object getItem(int position) {
        return vehiclesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids do not follow a vehicle when the list
        // changes.
        return position;
    }

    static class ViewHolder {
        public TextView alias;
        public TextView landmark;
        public TextView reason;
        public TextView speed;
        public TextView recordDateTime;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = getActivity().getLayoutInflater().inflate(R.layout.item_vehicleslist, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.alias= rowView.findViewById(R.id.vehicle_alias);
            viewHolder.landmark= rowView.findViewById(R.id.vehicle_landmark);
            viewHolder.reason=rowView.findViewById(R.id.vehicle_reason);
            viewHolder.speed=rowView.findViewById(R.id.vehicle_speed);
            viewHolder.recordDateTime=rowView.findViewById(R.id.vehicle_datetime);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        Vehicle  vehicle = vehiclesList.get(position);
        holder.alias.setText(vehicle.getAlias());
        holder.landmark.setText(vehicle.getLandMark());
        holder.reason.setText(vehicle.getReason());
        // Both branches set visibility because a recycled row may arrive with the field hidden by
        // an earlier vehicle. A speed of 0 shows "SPEED: 0 km/h", while -1 hides the field.
        if(vehicle.getSpeed()>=0){
            holder.speed.setVisibility(View.VISIBLE);
            holder.speed.setText("SPEED: "+vehicle.getSpeed() + " km/h");
        }
        else{
            holder.speed.setVisibility(View.GONE);
        }
        // A record time of 0 or less hides the time field; any positive value is shown through
        // getRecordDateTimeString.
        if(vehicle.getRecordDateTime()>0){
            holder.recordDateTime.setVisibility(View.VISIBLE);
            holder.recordDateTime.setText(vehicle.getRecordDateTimeString());
        }
        else{
            holder.recordDateTime.setVisibility(View.GONE);
        }
        return rowView;
    }

}
