/*
 * Stands in for the app's web service, an ASP.NET .asmx JSON service that cannot be had here. It
 * serves the five methods the app calls on 127.0.0.1 only, from the users, vehicles, trips and track
 * points of a data file (stubs/service-data.json). Every answer is {"d": {"Data": ..., "Reason": n}},
 * n being 0 (SUCCESS) or 1 (ERROR: wrong password, unknown key, a unit that is not the user's); a
 * body that is not a JSON object answers HTTP 400. Times are read in this machine's time zone.
 */
package galvalor.service;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceStandIn {
    private static final String PATH = "/GalvaLor/service.asmx/";
    private static final Pattern MILLISECONDS = Pattern.compile("-?\\d+");

    private final JsonObject data;

    private ServiceStandIn(JsonObject data) {
        this.data = data;
    }

    /** Usage: ServiceStandIn PORT [DATA_FILE] */
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/service-data.json");
        System.out.println("Serving http://127.0.0.1:" + args[0] + PATH);
    }

    public static HttpServer start(int port, String dataFile) throws IOException {
        JsonObject data;
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        ServiceStandIn service = new ServiceStandIn(data);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, service::handle);
        server.start();
        return server;
    }

    /**
     * Answers any HTTP method and Content-Type, whereas an ASP.NET script service answers in JSON
     * only to a POST with an application/json body, unless the method allows GET.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring(PATH.length());
        String answerData;
        try {
            JsonObject params = JsonParser.parseReader(
                    new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            answerData = answer(method, params);
        } catch (RuntimeException | ParseException e) {
            send(exchange, 400, "Bad request: " + e.getMessage());
            return;
        }
        JsonObject d = new JsonObject();
        d.addProperty("Data", answerData == null ? "" : answerData);
        d.addProperty("Reason", answerData == null ? 1 : 0);
        JsonObject body = new JsonObject();
        body.add("d", d);
        send(exchange, 200, body.toString());
    }

    /** The Data of a successful answer, or null when the service refuses. */
    private String answer(String method, JsonObject params) throws ParseException {
        if (method.equals("AuthenticateUser")) {
            List<JsonObject> users = select("Users", user -> user.get("UserName").equals(params.get("UserName"))
                    && user.get("Password").equals(params.get("Password")));
            return users.isEmpty() ? null : users.get(0).get("UserKey").getAsString();
        }
        List<JsonObject> users = select("Users", user -> user.get("UserKey").equals(params.get("UserKey")));
        if (users.isEmpty()) {
            return null;
        }
        JsonArray units = users.get(0).getAsJsonArray("Units");
        JsonElement unitID = params.get("UnitID");
        switch (method) {
            case "GetVehiclesByLogin":
                return toArray(select("Vehicles", vehicle -> units.contains(vehicle.get("UnitID")))).toString();
            case "GetVehicleDetailsByUnitID":
                JsonArray vehicles = toArray(select("Vehicles", vehicle -> units.contains(vehicle.get("UnitID"))
                        && vehicle.get("UnitMasterID").equals(unitID)));
                return vehicles.size() == 0 ? null : vehicles.toString();
            case "GetVehicleTrips":
                if (!units.contains(unitID)) {
                    return null;
                }
                return trips(unitID, params.get("Date").getAsString()).toString();
            case "GetVehicleTripDetails":
                if (!units.contains(unitID)) {
                    return null;
                }
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long start = format.parse(params.get("StartDate").getAsString()).getTime();
                long end = format.parse(params.get("EndDate").getAsString()).getTime();
                List<JsonObject> points = select("TrackPoints", point -> point.get("UnitID").equals(unitID)
                        && time(point, "RecordDateTime") >= start && time(point, "RecordDateTime") <= end);
                points.sort(Comparator.comparingLong(point -> time(point, "RecordDateTime")));
                return toArray(points).toString();
            default:
                throw new IllegalArgumentException("no method " + method);
        }
    }

    /** The unit's trips that start on the day "yyyy-M-d", and a summary of them all. */
    private JsonObject trips(JsonElement unitID, String date) throws ParseException {
        Calendar day = Calendar.getInstance();
        day.setTime(new SimpleDateFormat("yyyy-M-d").parse(date));
        long from = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, 1);
        long to = day.getTimeInMillis();
        List<JsonObject> trips = select("Trips", trip -> trip.get("UnitID").equals(unitID)
                && time(trip, "StartDateTime") >= from && time(trip, "StartDateTime") < to);
        trips.sort(Comparator.comparingLong(trip -> time(trip, "StartDateTime")));
        JsonObject result = new JsonObject();
        result.add("TripData", toArray(trips));
        if (!trips.isEmpty()) {
            JsonObject first = trips.get(0);
            JsonObject last = trips.get(trips.size() - 1);
            double mileage = 0;
            for (JsonObject trip : trips) {
                mileage += trip.get("Mileage").getAsDouble();
            }
            JsonObject allDay = new JsonObject();
            allDay.addProperty("ID", "0");
            allDay.add("StartDateTime", first.get("StartDateTime"));
            allDay.add("EndDateTime", last.get("EndDateTime"));
            allDay.addProperty("Mileage", Math.round(mileage * 10) / 10.0);
            allDay.add("StartPoint", first.get("StartPoint"));
            allDay.add("EndPoint", last.get("EndPoint"));
            result.add("AllDayData", allDay);
        }
        return result;
    }

    private List<JsonObject> select(String table, Predicate<JsonObject> test) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : data.getAsJsonArray(table)) {
            if (test.test(row.getAsJsonObject())) {
                rows.add(row.getAsJsonObject());
            }
        }
        return rows;
    }

    private static JsonArray toArray(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return array;
    }

    /** The milliseconds of an ASP.NET JSON date, "/Date(1765000000000)/". */
    private static long time(JsonObject row, String key) {
        Matcher matcher = MILLISECONDS.matcher(row.get(key).getAsString());
        return matcher.find() ? Long.parseLong(matcher.group()) : 0;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
