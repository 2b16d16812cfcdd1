/*
 * Gathers traffic incidents in a box around the device's current location and turns the ones worth
 * reporting into a short spoken update saved as an audio file. doInBackground reads the last known
 * location and reverse-geocodes it, and picks a home or office destination from LocationService's
 * stored locations and time-of-day guesses. It then queries the Bing Maps traffic incidents
 * endpoint. getAndFilterIncidentsToReport keeps incidents by type, severity and recency, collects
 * a sentence for each in incidentList, and joins at most the first two. onPostExecute downloads
 * speech for that text on a new thread, writes traffic.mp3 to the external cache and sets
 * NewsPlayApplication.readyToPlayTrafficUpdate; it also stops location updates.
 */
package com.ixrovex.tdv.kcpq.tasks;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.json.LocationJsonObject;
import com.ixrovex.tdv.kcpq.services.LocationService;
import com.ixrovex.tdv.kcpq.tools.HttpUtils;
import com.ixrovex.tdv.kcpq.utils.ReadspeakerHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This will gather traffic information around the
 * current location and either home or office
 * location.
 */
public class TrafficTask extends AsyncTask<Void, Void, Void> implements LocationListener  {

    private static final String TAG = TrafficTask.class.getSimpleName();

    /**
     * Two hours in milliseconds: 2 * 60 * 60 * 1000 = 7,200,000, the recency window used by
     * addIncident.
     */
    private static final long TWOHOURS = 2 * 60 * 60 * 1000;
    private static final String MS_KEY = "YOUR_BING_MAPS_KEY";
    public static final String NOTIFICATION = "com.ixrovex.tdv.kcpq.tasks.TrafficTask";
    /**
     * Holds the resources array from the most recently parsed response.
     */
    private JSONArray resources;

    private Context context;
    /**
     * Points at the most recently constructed instance; getCurrLocation registers it as the
     * location listener, so with several tasks alive, updates go to the newest one.
     */
    private static TrafficTask trafficTask;
    /**
     * Public and static, so each new task replaces it with an empty object in the constructor, and
     * doInBackground replaces it again with the parsed result; onPostExecute reads its
     * description.
     */
    public static TrafficIncidentsInfo trafficIncidentsInfo;

    /**
     * Only ever appended to, by addIncidentToList; its first two entries become the spoken text.
     */
    private ArrayList<String> incidentList;

    public Location _location;
    /**
     * Either "lat,lon" of the latest fix or an empty string when there is none.
     */
    private String _location_lat_lon;

    private LocationJsonObject _currLocJson;
    private LocationJsonObject _destLocJson;
    private LocationManager _locationManager;
    private LocationJsonObject _currLocationJsonObject;
    /**
     * Built up by downloadAndSaveTrafficFile into the audio folder path and then the full path of
     * traffic.mp3.
     */
    public static StringBuilder trafficPath;

    public TrafficTask(Context context) {
        this.context = context;
        _currLocationJsonObject = new LocationJsonObject();

        trafficTask = this;
        trafficIncidentsInfo = new TrafficIncidentsInfo();
        trafficPath = new StringBuilder();
        incidentList = new ArrayList<>();
    }

    @Override
    protected Void doInBackground(Void... params) {
        _currLocJson = getCurrLocation(context);
        // The destination is computed even when no current location was found.
        _destLocJson = getDestLocation();

        // Without a current location, trafficIncidentsInfo keeps the empty object from the
        // constructor, whose description is null.
        if(_currLocJson != null) {
            trafficIncidentsInfo = getTrafficIncidents(_currLocJson, _destLocJson);
            Log.d(TAG, "Traffic incidents: " + trafficIncidentsInfo.description);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // The download runs on its own thread because onPostExecute runs on the main thread, where
        // network I/O is not allowed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // TextUtils.isEmpty is true for both null and "", so a failed query or an empty
                // filter result skips the download.
                if(!(TextUtils.isEmpty(trafficIncidentsInfo.description))) {
                    downloadAndSaveTrafficFile(ReadspeakerHelper.getMaleVoiceUrl("Here is your traffic update. " + trafficIncidentsInfo.description));
                }
            }
        }).start();

        // Removes any listener registered in getCurrLocation; _locationManager is assigned only
        // there.
        if(_locationManager != null)
            _locationManager.removeUpdates(this);
    }

    /**
     * Get the destination location - home or office location based on
     * the trends around the current time.
     * @return
     */
    public LocationJsonObject getDestLocation() {

        // Uses the device's local time zone to get the hour and weekday passed to the
        // LocationService guesses.
        Calendar cal      = Calendar.getInstance();
        int hourofday     = cal.get(Calendar.HOUR_OF_DAY);
        int dayofweek     = cal.get(Calendar.DAY_OF_WEEK);

        LocationJsonObject destLocation = null;
        // With both places known, a likely-at-home time yields the office and a likely-at-office
        // time yields home. With only one place known, that place is returned only when the guess
        // says the user is at the other one. Any other case returns null.
        if(LocationService._homeLocJson!=null && LocationService._officeLocJson!=null ) {
            if(LocationService.isMayBeAtHome(dayofweek, hourofday)) {
                destLocation = LocationService._officeLocJson;
            }
            else if(LocationService.isMayBeAtOffice(dayofweek, hourofday)) {
                destLocation = LocationService._homeLocJson;
            }
        }
        else if(LocationService._homeLocJson != null) {
            if(LocationService.isMayBeAtOffice(dayofweek, hourofday)) {
                destLocation = LocationService._homeLocJson;
            }
        }
        else if(LocationService._officeLocJson != null) {
            if(LocationService.isMayBeAtHome(dayofweek, hourofday)) {
                destLocation = LocationService._officeLocJson;
            }
        }

        return destLocation;
    }

    /**
     * Get the current location from the device's location providers.
     * @param context
     * @return
     */
    public LocationJsonObject getCurrLocation(Context context) {

        // The provider is chosen in the order network, then GPS, then the secure settings string;
        // an exception is only logged and leaves provider as whatever was assigned before it.
        _locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = null;
        try	{
            /* Prefer the network provider, then GPS */
            if (_locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            {
                provider = LocationManager.NETWORK_PROVIDER;
            }
            else if	(_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                provider = LocationManager.GPS_PROVIDER;
            }
            else {
                provider = Settings.Secure.getString
                        (context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
                if(provider.equals("")) {
                }
            }
        } catch (Exception ex)	{
            Log.e(TAG, ex.getMessage());
            Log.d(TAG, "Null pointer exception here in getCurrLocation");
        }

        // The chosen name is lowercased and compared whole, so only a provider value that equals
        // "gps" or "network" leads to a location read.
        if (provider != null && provider.toLowerCase(Locale.US).equals(LocationManager.GPS_PROVIDER)) {
            _location = _locationManager.getLastKnownLocation(provider);
            if (_location == null) {
                // When no cached GPS fix exists, this task is registered for updates on the main
                // looper with a 1 ms minimum interval and a 100 m minimum distance. The cache is
                // then read again and may still return null.
                _locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 100, trafficTask, Looper.getMainLooper());
                Log.d("GPS", "GPS Enabled");

                if (_locationManager != null) {
                    _location = _locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            }
        } else if (provider != null && provider.toLowerCase(Locale.US).equals(LocationManager.NETWORK_PROVIDER)) {
            _location = _locationManager.getLastKnownLocation(provider);
            if (_location == null) {
                // The network provider is registered with no minimum time or distance, so the
                // first update that arrives is delivered.
                _locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, trafficTask, Looper.getMainLooper());
                if (_locationManager != null) {
                    _location = _locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
        }

        if (_location != null) {
            _currLocationJsonObject.lat = _location.getLatitude();
            _currLocationJsonObject.lon = _location.getLongitude();
            // The coordinates set just above are passed in as arguments; the returned object
            // replaces _currLocationJsonObject and carries the geocoded address fields.
            _currLocationJsonObject = getLocationJsonFromLatlon(_currLocationJsonObject.lat,  _currLocationJsonObject.lon);
            _location_lat_lon = Double.toString(_currLocationJsonObject.lat) + "," + Double.toString(_currLocationJsonObject.lon);
        }
        else {
            _location_lat_lon = "";
            // A null return makes doInBackground skip the traffic query.
            return null;
        }

        return _currLocationJsonObject;
    };

    /**
     * For the given lat/lon, get all the location details
     * from the Geocoder.
     * @param lat
     * @param lon
     * @return
     */
    private LocationJsonObject getLocationJsonFromLatlon(double lat, double lon) {
        LocationJsonObject curr_location = new LocationJsonObject();
        curr_location.lat = lat;
        curr_location.lon = lon;

        // Asks for at most one address. After an IOException or an empty result, only lat and lon
        // are set on the returned object, and each address field can be null when the Address
        // lacks it.
        Geocoder gcd = new Geocoder(NewsPlayApplication.getInstance(), Locale.getDefault());
        List<Address> addrs = null;
        try {
            addrs = gcd.getFromLocation(lat, lon, 1);
        }
        catch (IOException e) {
            addrs = null;
            e.printStackTrace();
            Log.e(TAG, "Exception in geocoder service");
        }

        if (addrs != null && addrs.size() > 0) {

            if(addrs.get(0) !=  null ) {
                curr_location.street  =  addrs.get(0).getThoroughfare();
                curr_location.city    =  addrs.get(0).getLocality();
                curr_location.state   =  addrs.get(0).getAdminArea();
                curr_location.country =  addrs.get(0).getCountryName();
                curr_location.zipCode = addrs.get(0).getPostalCode();
            }
        }

        return curr_location;
    }

    /**
     * Get the current traffic incidents using the Bing Maps traffic API.
     * @param currLocJson
     * @param destLocJson
     * @return
     */
    private TrafficIncidentsInfo getTrafficIncidents(LocationJsonObject currLocJson, LocationJsonObject destLocJson) {
        TrafficIncidentsInfo curr_traffic = new TrafficIncidentsInfo();

        if(currLocJson != null) {
            double la_1 = 0.0, la_2 = 0.0, ln_1 = 0.0, ln_2 = 0.0;

            StringBuilder urlBuilder = new StringBuilder();
            curr_traffic.curr_point = String.valueOf(la_1) + "," + String.valueOf(ln_1);
            curr_traffic.dest_point = String.valueOf(la_2) + "," + String.valueOf(ln_2);

            // Builds a box of ±0.15 degrees around the current point. For example, lat 47.60 and
            // lon -122.33 give roughly 47.45, -122.48 as the south-west corner and 47.75, -122.18
            // as the north-east corner, appended in the order south, west, north, east.
            la_1 = currLocJson.lat - 15 * .01;;
            ln_1 = currLocJson.lon - 15 * .01;;
            la_2 = currLocJson.lat + 15 * .01;;
            ln_2 = currLocJson.lon + 15 * .01;;

            StringBuilder description= new StringBuilder();
            urlBuilder.append("https://dev.virtualearth.net/REST/v1/Traffic/Incidents/");
            urlBuilder.append(la_1);
            urlBuilder.append(",");
            urlBuilder.append(ln_1);
            urlBuilder.append(",");
            urlBuilder.append(la_2);
            urlBuilder.append(",");
            urlBuilder.append(ln_2);
            // The t list holds the same incident type codes that getAndFilterIncidentsToReport
            // handles.
            urlBuilder.append("/true?t=1,2,3,5,7,8,9,10,11&s=1,2,3,4");
            urlBuilder.append("&key=");
            urlBuilder.append(MS_KEY);

            // A failed request leaves jString null, and description then stays null.
            InputStream ins = HttpUtils.openGetURL(urlBuilder.toString());
            String jString = HttpUtils.getStringFromInput(ins);

            Log.d(TAG, "Traffic info: " + jString);
            if(jString != null) {
                JSONObject traffic_incidents = HttpUtils.parseJson(jString);
                if(traffic_incidents != null) {
                    try {
                        // Only the first resource set is read; a missing key throws JSONException,
                        // which sets description to null.
                        JSONArray resourceSets = traffic_incidents.getJSONArray("resourceSets");
                        JSONObject resourceSet = resourceSets.getJSONObject(0);
                        curr_traffic.estimated_total_incidents = resourceSet.getDouble("estimatedTotal");
                        resources = resourceSet.getJSONArray("resources");


                        Log.d(TAG, "Total incidents reported by Bing: " + String.valueOf(resources.length()));

                        if(resources.length() > 0) {
                            // With zero resources, description becomes the empty string rather
                            // than null, and onPostExecute skips the download either way.
                            description = getAndFilterIncidentsToReport(resources);
                        }
                        curr_traffic.description =description.toString();
                    }
                    catch (JSONException e) {
                        curr_traffic.description = null;
                        e.printStackTrace();
                    }
                }
                else {
                    Log.d(TAG, "no traffic info found from around your location ");
                }
            }
        }

        return curr_traffic;
    }

    /**
     * Filter all the incidents reported based on the criteria.
     * @param incidents
     * @return
     */
    private StringBuilder getAndFilterIncidentsToReport(JSONArray incidents) {

        Log.d(TAG, "Filtering incidents");

        StringBuilder incidentsToReport = new StringBuilder();

        String startDate = "";
        String endDate = "";
        long end = 0;
        long current;
        String congestion = "";
        String lane = "";
        String roadClosed = "";

        for (int inc = 0; inc < incidents.length(); inc++) {

            try {
                // Optional fields must not carry over from the previous incident
                lane = "";
                congestion = "";
                roadClosed = "";

                JSONObject resource= incidents.getJSONObject(inc);
                String type = resource.getString("type");
                startDate = resource.getString("start");
                endDate = resource.getString("end");
                String lastModifiedDate = resource.getString("lastModified");
                String severity = resource.getString("severity");

                // Keeps the text between the first "(" and ")", so a value like "/Date(123)/"
                // becomes "123", read later as milliseconds.
                startDate = TextUtils.substring(startDate, startDate.indexOf("(")+1, startDate.indexOf(")"));
                endDate = TextUtils.substring(endDate, endDate.indexOf("(")+1, endDate.indexOf(")"));
                lastModifiedDate = TextUtils.substring(lastModifiedDate, lastModifiedDate.indexOf("(")+1, lastModifiedDate.indexOf(")"));

                // The last modified time is used when present; otherwise the start time stands in
                // as the incident's time.
                current = !TextUtils.isEmpty(lastModifiedDate)?Long.valueOf(lastModifiedDate):Long.valueOf(startDate);
                end = Long.valueOf(endDate);

                // These fields are optional in the response and stay empty when absent.
                if(resource.has("lane")) {
                    lane = resource.getString("lane");
                }

                if(resource.has("congestion")) {
                    congestion = resource.getString("congestion");
                }

                if(resource.has("roadClosed")) {
                    roadClosed = resource.getString("roadClosed");
                }

                String orgDescription = resource.getString("description");
                String description;
                // Text after the last " - " is dropped; a hyphen inside a name such as US-101 stays.
                // Example: "Crash on Main St - Expect delays" gives "Crash on Main St".
                if(orgDescription.contains(" - ")) {
                    description = orgDescription.substring(0, orgDescription.lastIndexOf(" - "));
                }
                else {
                    description = orgDescription;
                }

                // Each type code has its own minimum severity: type 1 needs 2–4, type 2 needs 1–4,
                // types 3, 5 and 8 need 3–4, and types 7, 9, 10 and 11 need 4. Severity is matched
                // with contains, so a digit anywhere in the string counts, and any other type adds
                // nothing.
                if(TextUtils.equals(type, "1") && (severity.contains("2") || severity.contains("3") || severity.contains("4"))) {
                    if(addIncident(current, end)) {
                        addIncidentToList("An accident is reported ", description, lane, congestion, roadClosed);
                    }
                }

                if(TextUtils.equals(type, "2") && (severity.contains("1") || severity.contains("2") || severity.contains("3") || severity.contains("4"))) {
                    if(addIncident(current, end)) {
                        addIncidentToList("Congestion is reported ", description, lane, congestion, roadClosed);
                    }
                }

                if(TextUtils.equals(type, "3") && (severity.contains("3") || severity.contains("4"))) {
                    if(addIncident(current, end)) {
                        addIncidentToList("A Disabled Vehicle is reported ", description, lane, congestion, roadClosed);
                    }
                }

                if(TextUtils.equals(type, "5") && (severity.contains("3") || severity.contains("4"))) {
                    if(addIncident(current, end)) {
                        addIncidentToList("A traffic incident is reported ", description, lane, congestion, roadClosed);
                    }
                }

                if(TextUtils.equals(type, "7") && (severity.contains("4"))) {
                    if(addIncident(current, end)) {
                        addIncidentToList("A Planned Event is reported ", description, lane, congestion, roadClosed);
                    }
                }

                if(TextUtils.equals(type, "8") && (severity.contains("3") || severity.contains("4"))) {
                    if(addIncident(current, end)) {
                        addIncidentToList("A Road Hazard is reported ", description, lane, congestion, roadClosed);
                    }
                }

                if(TextUtils.equals(type, "9") && (severity.contains("4"))) {
                    if(addIncident(current, end)) {
                        addIncidentToList("Construction activity is reported ", description, lane, congestion, roadClosed);
                    }
                }

                if(TextUtils.equals(type, "10") && (severity.contains("4"))) {
                    if(addIncident(current, end)) {
                        addIncidentToList("A trafffic alert is reported ", description, lane, congestion, roadClosed);
                    }
                }

                if(TextUtils.equals(type, "11") && (severity.contains("4"))) {
                    if(addIncident(current, end)) {
                        addIncidentToList("Inclement weather is reported ", description, lane, congestion, roadClosed);
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(!incidentList.isEmpty()) {
            for (String s: incidentList) {
                Log.d(TAG, "Incident:"+s);
            }

            // Only the first two sentences are reported, in response order, with the
            // "rs_pause=850ms" marker between them; any further ones are only logged.
            incidentsToReport.append(incidentList.get(0));
            if(incidentList.size() > 1) {
                incidentsToReport.append("rs_pause=850ms");
                incidentsToReport.append(incidentList.get(1));
            }

            Log.d(TAG, "Incidents to report:"+incidentsToReport.toString());
        }

        return incidentsToReport;
    }

    /**
     * Add the incident to a list
     * @param type
     * @param description
     */
    private void addIncidentToList(String type, String description, String lane, String congestion, String roadClosed) {
        // Example: prefix "Congestion is reported ", description "Main St", lane "Left lane
        // blocked", congestion "slow" and roadClosed "false" give "Congestion is reported Main St.
        // Left lane blocked The traffic is slow."
        StringBuilder incidentData = new StringBuilder();
        incidentData.append(type);
        incidentData.append(description);
        incidentData.append(".");

        // Lane details are left out when the road is closed; the closure sentence below is added
        // instead.
        if(!TextUtils.isEmpty(lane) && !TextUtils.equals(roadClosed, "true")) {
            incidentData.append(" ");
            incidentData.append(lane);
        }
        if(!TextUtils.isEmpty(congestion)) {
            incidentData.append(" The traffic is ");
            incidentData.append(congestion);
            incidentData.append(".");
        }

        if(TextUtils.equals(roadClosed, "true")) {
            incidentData.append(" The road is closed.");
        }

        incidentList.add(incidentData.toString());
    }

    @Override
    public void onLocationChanged(Location location) {
        // Updates only _location and _location_lat_lon, so a fix arriving after getCurrLocation
        // has returned does not change this run's query.
        _location = location;

        if (_location != null) {
            _location_lat_lon = Double.toString(_location.getLatitude()) + "," + Double.toString(_location.getLongitude());
        }
        else {
            _location_lat_lon = "";
        }

        // Unregisters after the first fix, making the request a single-shot update.
        _locationManager.removeUpdates(this);
    }

    @Override
    public void onProviderDisabled(String provider) { }

    @Override
    public void onProviderEnabled(String provider) {  }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Download the spoken traffic update and save it as traffic.mp3
     * in the app's external cache folder.
     * @param fileUrl
     */
    private void downloadAndSaveTrafficFile(String fileUrl) {
        if(!TextUtils.isEmpty(fileUrl)) {
            // If trafficPath is null
            if(trafficPath == null) {
                trafficPath = new StringBuilder();
            }

            // Store the file on the app cache folder
            File cacheDirectory = context.getExternalCacheDir();

            // Check if cacheDirectory is not null
            if(cacheDirectory != null) {
                // The folder path is <external cache>/tdv_audio/, and it is created with mkdir
                // only after the download stream has opened.
                trafficPath.append(cacheDirectory);
                trafficPath.append(File.separator);
                trafficPath.append("tdv_audio");
                trafficPath.append(File.separator);

                InputStream in = null;
                FileOutputStream fos = null;
                BufferedOutputStream bos = null;

                try {
                    in = downloadUrl(fileUrl);
                    if( in != null) {
                        byte[] buffer = new byte[1024];
                        int len = 0;

                        File check = new File(trafficPath.toString());
                        if(!check.exists()) {
                            check.mkdir();
                        }

                        // The file name goes on last; the stream opens with append set to false,
                        // so each run overwrites the previous traffic.mp3.
                        trafficPath.append("traffic.mp3");

                        File file = new File(trafficPath.toString());
                        fos = new FileOutputStream(file, false);
                        bos = new BufferedOutputStream(fos);

                        while ((len = in.read(buffer)) != -1) {
                            bos.write(buffer, 0, len);
                        }

                        bos.flush();

                        // The flag is set only after every byte has been written and flushed; a
                        // null stream or an exception leaves it unchanged.
                        NewsPlayApplication.readyToPlayTrafficUpdate = true;
                    }
                }
                catch (Exception e) {
                    Log.e(TAG, "Something happened while downloading and writing the traffic file.");
                }
                finally {
                    try {
                        if(bos != null) {
                            bos.close();
                        }
                        if(fos != null) {
                            fos.close();
                        }
                        if(in != null) {
                            in.close();
                        }
                    }
                    catch (IOException e) {
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }
            }
        }
    }

    /**
     * This helps to get the input stream from an URL.
     *
     * @param maleVoiceUrl
     * @return
     */
    private InputStream downloadUrl(String maleVoiceUrl) throws IOException {
        URL url = null;
        try {
            // A malformed URL leaves url null, which leaves conn null below.
            url = new URL(maleVoiceUrl);
        }
        catch (MalformedURLException e) {
            url = null;
            e.printStackTrace();
        }

        HttpURLConnection conn = null;
        InputStream stream = null;

        try {
            conn = (HttpURLConnection) ((url!=null)?url.openConnection():null);
            if(conn != null) {
                // Only the connect timeout is set, at 5 seconds; reads have no timeout here.
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");
                conn.connect();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            // Returns null when opening or connecting throws, so the caller writes nothing.
            return stream;
        }

        int responseCode = conn.getResponseCode();
        Log.d(TAG, "Response :" + String.valueOf(responseCode));

        // HttpURLConnection's getInputStream throws for error status codes, and that IOException
        // reaches the caller's catch, which logs it.
        stream =  (conn != null)?conn.getInputStream():null;
        return stream;

    }

    // Report only incidents updated within the last two hours that have not ended yet
    private boolean addIncident(long currentTime, long endTime) {

        // Example: with the clock at 10,000,000 ms, the threshold is 2,800,000, so an incident
        // updated at 5,000,000 passes the first test, but an end time of 9,000,000 fails the
        // second because it is not after now.
        boolean addPredicate1 = currentTime > (Math.abs(System.currentTimeMillis() - TWOHOURS));
        boolean addPredicate2 = endTime > System.currentTimeMillis();

        return addPredicate1 && addPredicate2 ;
    }

    /**
     * Result holder for one query. description stays null until a response is parsed, and
     * estimated_total_incidents comes from the response's estimatedTotal rather than from counting
     * resources.
     */
    public static final class TrafficIncidentsInfo {
        public String curr_point;
        public String dest_point;
        public String description;
        public double estimated_total_incidents;
    }
}
