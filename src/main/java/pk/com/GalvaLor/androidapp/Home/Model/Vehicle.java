/*
 * Parses one vehicle record from a service JSONObject into fields and returns them through
 * getters; the record time goes through VehicleTrip.readDate on the way in and VehicleTrip's
 * shared pattern on the way out, while coordinates stay strings until getLatLng parses them.
 */
package pk.com.GalvaLor.androidapp.Home.Model;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A vehicle as the web service describes it. Only plain fields are kept, so that the Gson copy
 * in a marker snippet reads back the same values.
 */
public class Vehicle {
    private String unitID;
    private String unitMasterID;
    private String alias;
    private String landMark;
    private String reason;
    private int speed;
    private float direction;
    private String latitude;
    private String longitude;
    /**
     * Milliseconds since the epoch, 0 when RecordDateTime holds no digits.
     */
    private long recordDateTime;

    /**
     * Every key is required: a missing key, or a Speed or Direction that is not numeric, throws
     * JSONException and no vehicle is made.
     */
    public Vehicle(JSONObject json) throws JSONException {
        unitID = json.getString("UnitID");
        unitMasterID = json.getString("UnitMasterID");
        alias = json.getString("Alias");
        landMark = json.getString("LandMark");
        reason = json.getString("Reason");
        speed = json.getInt("Speed");
        direction = (float) json.getDouble("Direction");
        latitude = json.getString("Latitude");
        longitude = json.getString("Longitude");
        recordDateTime = VehicleTrip.readDate(json.getString("RecordDateTime"));
    }

    public String getUnitID() {
        return unitID;
    }

    public String getUnitMasterID() {
        return unitMasterID;
    }

    public String getAlias() {
        return alias;
    }

    public String getLandMark() {
        return landMark;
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

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public long getRecordDateTime() {
        return recordDateTime;
    }

    public String getRecordDateTimeString() {
        // Formatted in the device's default locale, so month names and AM/PM follow it.
        return VehicleTrip.getFormattedDateTimeString(recordDateTime, VehicleTrip.DATE_TIME_PATTERN);
    }

    public LatLng getLatLng() {
        // Parsed on each call; a non-numeric string throws NumberFormatException.
        return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
    }
}
