package pk.com.GalvaLor.androidapp.Home.Model;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recorded point of a trip; index 0 is its start point. Only plain fields are kept, so that
 * the Gson copy in a marker snippet reads back the same values.
 */
public class VehicleTripStep {
    private int index;
    private String latitude;
    private String longitude;
    private int speed;
    private float direction;
    private String reason;
    private String landmark;
    private long recordDateTime;

    public VehicleTripStep(String unitID, JSONObject json, int index) throws JSONException {
        this.index = index;
        latitude = json.getString("Latitude");
        longitude = json.getString("Longitude");
        speed = json.getInt("Speed");
        direction = (float) json.getDouble("Direction");
        reason = json.getString("Reason");
        landmark = json.getString("LandMark");
        recordDateTime = VehicleTrip.readDate(json.getString("RecordDateTime"));
    }

    public int getIndex() {
        return index;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getReason() {
        return reason;
    }

    public int getSpeed() {
        return speed;
    }

    public float getDirection() {
        return direction;
    }

    public String getRecordDateTimeString() {
        return VehicleTrip.getFormattedDateTimeString(recordDateTime, VehicleTrip.DATE_TIME_PATTERN);
    }

    public LatLng getLatLng() {
        return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
    }
}
