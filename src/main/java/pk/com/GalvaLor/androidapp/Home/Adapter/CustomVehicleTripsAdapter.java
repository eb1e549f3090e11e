/*
 * Feeds a ListView of vehicle trips in which the first row is a day summary and every later row is
 * a single trip. Lists passed to the constructor or to populateList are reversed in place, so the
 * caller's own list changes order. getItemViewType then sends position 0 to getAllDayView and
 * every other position to the trip layout. Two view types let the ListView recycle each layout
 * only for rows of the same kind.
 */
package pk.com.GalvaLor.androidapp.Home.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import pk.com.GalvaLor.androidapp.Home.Model.VehicleTrip;
import pk.com.GalvaLor.androidapp.R;

/**
 * Silences the lint warning about locale-free case changes, such as the toUpperCase call on the
 * month text.
 */
@SuppressLint("DefaultLocale")
public class CustomVehicleTripsAdapter extends BaseAdapter {

    /**
     * Type values must stay between 0 and TYPE_MAX_COUNT - 1, because the ListView uses them to
     * index its recycle pools.
     */
    private final static int TYPE_ALL_DAY=1;
    private final static int TYPE_TRIP = 0;
    private final static int TYPE_MAX_COUNT = 2;

    private ArrayList<VehicleTrip> vehicleTripsList;
    public Activity getActivity() {
        return activity;
    }

    protected Activity activity;

    public CustomVehicleTripsAdapter(Activity a, ArrayList<VehicleTrip> vehicleTripsList) {
        if(vehicleTripsList!=null) {
            // For example, [A, B, C] becomes [C, B, A], so C is drawn as the summary row at
            // position 0 and A as the last trip.
            Collections.reverse(vehicleTripsList);
        }
        activity=a;
        this.vehicleTripsList=vehicleTripsList;
    }


    @Override
    public int getCount() {
        return vehicleTripsList.size();
    }

    @Override
    public Object getItem(int position) {
        return vehicleTripsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolderAllDay {
        public TextView month;
        public TextView dayOfMonth;
        public TextView mileage;
    }

    static class ViewHolder {
        public TextView index;
        public TextView startTime;
        public TextView endTime;
        public TextView mileage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Because recycling is split by view type, a non-null convertView here carries the tag of
        // the same layout, which the tag casts below rely on.
        int rowType = getItemViewType(position);

        switch (rowType) {
            case TYPE_TRIP:
                rowView = convertView;
                if (rowView == null) {
                    rowView = getActivity().getLayoutInflater().inflate(R.layout.layout_vehicletripitem, null);
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.index= rowView.findViewById(R.id.trip_index);
                    viewHolder.startTime= rowView.findViewById(R.id.trip_start_time);
                    viewHolder.endTime= rowView.findViewById(R.id.trip_end_time);
                    viewHolder.mileage=rowView.findViewById(R.id.trip_mileage);
                    rowView.setTag(viewHolder);
                }

                ViewHolder holder = (ViewHolder) rowView.getTag();
                VehicleTrip vehicleTrips = vehicleTripsList.get(position);
                // The row number is the adapter position, so the first trip row after the summary
                // shows 1.
                holder.index.setText(String.valueOf(position));
                holder.startTime.setText(vehicleTrips.getStartTimeString());
                holder.endTime.setText(vehicleTrips.getEndTimeString());
                holder.mileage.setText(vehicleTrips.getMileageString());
                break;

            case TYPE_ALL_DAY:
                rowView = getAllDayView(position, convertView);
                break;
        }

        return rowView;
    }


    private View getAllDayView(int position, View convertView) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = getActivity().getLayoutInflater().inflate(R.layout.item_trips_allday, null);
            ViewHolderAllDay viewHolder = new ViewHolderAllDay();
            viewHolder.month = rowView.findViewById(R.id.date_month);
            viewHolder.dayOfMonth = rowView.findViewById(R.id.date_dayofmonth);
            viewHolder.mileage= rowView.findViewById(R.id.date_mileage);
            rowView.setTag(viewHolder);
        }

        ViewHolderAllDay holder = (ViewHolderAllDay) rowView.getTag();
        VehicleTrip vehicleTrips = vehicleTripsList.get(position);
        // A start time of 0 fills all three fields with N/A instead of formatting. Otherwise "MMM"
        // gives a short month name that is then upper-cased, and "d" gives the day with no leading
        // zero, such as 5 rather than 05.
        if(vehicleTrips.getStartDateTime()!=0) {
            String mnth = vehicleTrips.getFormattedDateTimeString(vehicleTrips.getStartDateTime(), "MMM");
            String day = vehicleTrips.getFormattedDateTimeString(vehicleTrips.getStartDateTime(), "d");

            holder.month.setText((mnth).toUpperCase());
            holder.dayOfMonth.setText(day);
            holder.mileage.setText(vehicleTrips.getMileageString());
        }
        else {
            holder.month.setText("N/A");
            holder.dayOfMonth.setText("N/A");
            holder.mileage.setText("N/A");
        }

        return rowView;
    }

    /**
     * Empties the held list in place, which is also the caller's list when one was passed in, then
     * redraws; a null list is left alone.
     */
    public void clearList() {

        if(vehicleTripsList!=null)
        {
            vehicleTripsList.clear();
            notifyDataSetChanged();
        }

    }

    /**
     * Reverses the new list in place, matching the constructor's ordering, then swaps it in and
     * redraws.
     */
    public void populateList(ArrayList<VehicleTrip> vehicleTripsList) {
        if(vehicleTripsList!=null) {
            Collections.reverse(vehicleTripsList);
        }
        this.vehicleTripsList = vehicleTripsList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_ALL_DAY : TYPE_TRIP;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

}
