package pk.com.GalvaLor.androidapp.Home.Model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One trip of a vehicle, or the summary of a whole day. Times are kept in milliseconds, 0 when
 * none is known.
 */
public class VehicleTrip {
    static final String DATE_TIME_PATTERN = "dd MMM yyyy hh:mm a";
    private static final Pattern MILLISECONDS = Pattern.compile("-?\\d+");

    private long startDateTime;
    private long endDateTime;
    private double mileage;

    public VehicleTrip(String unitID, JSONObject json) throws JSONException {
        startDateTime = readDate(json.getString("StartDateTime"));
        endDateTime = readDate(json.getString("EndDateTime"));
        mileage = json.getDouble("Mileage");
    }

    /**
     * Reads the milliseconds of an ASP.NET JSON date, "/Date(1765000000000)/"; "0" gives 0.
     */
    static long readDate(String date) {
        Matcher matcher = MILLISECONDS.matcher(date);
        return matcher.find() ? Long.parseLong(matcher.group()) : 0;
    }

    public static String getFormattedDateTimeString(long milliseconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(milliseconds));
    }

    public long getStartDateTime() {
        return startDateTime;
    }

    public String getStartTimeString() {
        return getFormattedDateTimeString(startDateTime, "hh:mm a");
    }

    public String getEndTimeString() {
        return getFormattedDateTimeString(endDateTime, "hh:mm a");
    }

    public String getMileageString() {
        return String.format(Locale.getDefault(), "%.1f km", mileage);
    }

    /**
     * The trip's bounds in the form GetVehicleTripDetails reads.
     */
    public String getStartDateString() {
        return getFormattedDateTimeString(startDateTime, "yyyy-MM-dd HH:mm:ss");
    }

    public String getEndDateString() {
        return getFormattedDateTimeString(endDateTime, "yyyy-MM-dd HH:mm:ss");
    }
}
