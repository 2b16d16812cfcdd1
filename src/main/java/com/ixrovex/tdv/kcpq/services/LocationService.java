/*
 * Finds the device's position, reverse-geocodes it, guesses whether the user is heading home or to
 * work, and turns nearby traffic incidents into short sentences. onHandleIntent drives one run:
 * getCurrLocation picks a provider and fills _currLocJson, getCurrUser loads home and work places,
 * getDestLocation picks one by weekday and hour, and getTrafficIncidents queries a REST traffic
 * service around the current point and filters the answer. Results live in public static fields
 * shared with the rest of the app. The constructor and onCreate must run before the static
 * methods, which use _instance and _context.
 */
package com.ixrovex.tdv.kcpq.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.json.LocationJsonObject;
import com.ixrovex.tdv.kcpq.json.WeatherQUJsonObject;
import com.ixrovex.tdv.kcpq.model.User;
import com.ixrovex.tdv.kcpq.network.NewsPlayNetworkManager;
import com.ixrovex.tdv.kcpq.tools.HttpUtils;
import com.ixrovex.tdv.kcpq.utils.UserHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An IntentService handles each start on a worker thread; the same instance is also the
 * LocationListener that getCurrLocation registers and onHandleIntent removes at the end of the
 * run.
 */
public class LocationService extends IntentService implements LocationListener {

    private static final String TAG = "[TDV]-LocationService";

    // Bing Maps key
    private static final String MS_KEY = "YOUR_BING_MAPS_KEY";

    final class LocationInfo {
        String  location_lat_long;
        String  location_name;
        int     location_frequence;
        int     location_hour;
    }

    /**
     * Result of one incident query: description holds the composed sentences, is empty when no
     * incident passed the filter, and stays null when no request was made or the response could
     * not be read.
     */
    public static final class TrafficIncidentsInfo {
        public String curr_point;
        public String dest_point;
        public String description;
        public double estimated_total_incidents;
    }

    public static final class TrafficDurationInfo {
        public String curr_point;
        public String dest_point;
        public String timeToDest;
        public String trafficWarning;
        public int travelDuration;
        public int travelDurationTraffic;
        public double travelDistance;
    }

    /**
     * Current coordinates as "lat,lon", for example "47.6,-122.3"; set to an empty string when no
     * fix is available.
     */
    public static String _location_lat_lon;
    public static String _home_location_lat_lon; // destination 1
    public static String _office_location_lat_lon; // destination 2

    /**
     * Set by the constructor; the static getCurrLocation uses it as the Context for settings
     * lookups and as the listener for updates, so a service instance must already exist.
     */
    private static LocationService  _instance;
    /**
     * Application context captured in onCreate and used by onHandleIntent and getCurrUser.
     */
    private static Context _context;
    private static String _complete_address_str;
    /**
     * 2 × 60 × 60 × 1000 = 7,200,000 ms, the age limit applied by addIncident.
     */
    private static final long TWOHOURS = 2 * 60 * 60 * 1000;

    public static User _currentUser;
    public static LocationJsonObject _currLocJson, _destLocJson,
            _homeLocJson,_officeLocJson;

    public static TrafficIncidentsInfo _currTafficIncidetsInfo;
    public static TrafficDurationInfo _currTrafficDurationInfo;

    public static WeatherQUJsonObject _currWeatherQUInfo;

    public static Location _location;
    private static LocationManager _locationManager;

    /**
     * Incident array from the most recent parsed traffic response.
     */
    private JSONArray resources;
    /**
     * Candidate sentences built by addIncidentToList; cleared at the start of each filter run.
     */
    private ArrayList<String> incidentList;

    public LocationService() {
        super("LocationService");
        _instance = this;
        incidentList = new ArrayList<String>();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // _currLocJson is created here so getCompleteAddress finds a non-null target even before
        // the first fix.
        _context = getApplicationContext();

        _currLocJson = new LocationJsonObject();
        _currWeatherQUInfo = new WeatherQUJsonObject();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    public class MyBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }

    private IBinder mBinder;

    @Override
    public void onDestroy() {
        Log.d(TAG,"Destroying location service");
        super.onDestroy();
    }

    /**
     * @return new Location or null
     */
    public static LocationJsonObject getCurrLocation(Context context) {

        String provider = null;
        // Kept in a static field so onHandleIntent can remove the updates registered below once
        // the run is done.
        _locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        try { // getting network status
            // Network is preferred, then GPS; when both are off, the raw allowed-providers setting
            // is read, and an empty or missing value opens the security settings screen.
            if ( _locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ) {
                provider = LocationManager.NETWORK_PROVIDER;
            }
            else if ( _locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                provider = LocationManager.GPS_PROVIDER;
            }
            else { // no network provider is enabled

                provider = android.provider.Settings.Secure.getString( _instance.getContentResolver(),
                                                              android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

                if ( provider == null || provider.equals("") ) {
                    // open settings to enable location updates
                    Intent myIntent = new Intent( Settings.ACTION_SECURITY_SETTINGS );
                    // Started from a service, the activity needs a task of its own.
                    myIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                    _instance.startActivity(myIntent);
                }
                else {
                    Log.i(TAG,"GPS Enabled: " + provider);
                }
            }

        } catch (Exception e) {
            if(e != null) Log.e(TAG, e.getMessage());
        }

        /*
         * Getting location updates:
         * Frequency set :
         * - minimum time interval between location updates (5 minutes )
         * - min move distance in meters
         */

        try {
            // Only the exact names "gps" and "network" register for updates; any other value, such
            // as a setting string listing several providers, skips both branches. A null provider
            // throws here, and the empty catch leaves _location as it was.
            if ( provider.toLowerCase(Locale.US).equals("gps")) {
                _location = _locationManager.getLastKnownLocation(provider);
                // 1000*60*5 = 300,000 ms, so updates come at most every five minutes and only
                // after 100 m of movement.
                _locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000*60*5, 100, _instance);
                Log.i(TAG,"GPS enabled");
            }
            else if ( provider.toLowerCase(Locale.US).equals("network")) {
                _location = _locationManager.getLastKnownLocation( provider );
                _locationManager.requestLocationUpdates( provider,  1000*60*5, 100, _instance);
                Log.i(TAG,"Network location enabled");
            }
        }
        catch (Exception e) {
        }

        // _location is static, so when neither provider branch ran, it still holds a fix from an
        // earlier run or from onLocationChanged.
        if ( _location != null ){
            // _currLocJson is replaced first because getCompleteAddress writes coordinates and
            // address fields into whatever _currLocJson then holds.
            _currLocJson = getLocationJsonFromLatlon(_location.getLatitude(), _location.getLongitude());
            _complete_address_str = getCompleteAddress(_location);
            _location_lat_lon  = Double.toString(_currLocJson.lat) + "," +  Double.toString(_currLocJson.lon);
            return _currLocJson;
        }
        else {
            _location_lat_lon = "";
        }

        return null;
    }

    /**
     * retrieve LocationJsonObject filled with address data from latitude-longitude pair
     * @param lat
     * @param lon
     */
    private static LocationJsonObject getLocationJsonFromLatlon(double lat, double lon)    {

        // to get city-name from the latitude-longitude

        LocationJsonObject location = new LocationJsonObject();
        Geocoder geocoder = null;
        // The returned object always carries the coordinates; address fields are filled only when
        // the geocoder answers, and an IOException returns it with coordinates alone.
        location.lat = lat;
        location.lon = lon;

        List<Address> addresses = null;

        try {
            geocoder = new Geocoder( NewsPlayApplication.getInstance(), Locale.getDefault() );
            // Asks for at most one result; only the first address is used.
            addresses = geocoder.getFromLocation( lat, lon, 1 );
        }
        catch (IOException e) {
            e.printStackTrace();
            Log.e( TAG, "Exception in geocoder service");
            return location; // with latlon only
        }

        if (addresses != null && addresses.size() > 0 && addresses.get(0) != null ) {
            location.street = addresses.get(0).getThoroughfare();
            location.city = addresses.get(0).getLocality();
            location.state = addresses.get(0).getAdminArea();
            location.country = addresses.get(0).getCountryName();
            location.zipCode = addresses.get(0).getPostalCode();
        }

        return location;
    }

    /**
     * get Destination location 1 & location 2
     * @return
     */
    public static LocationJsonObject getDestLocation() {

        Calendar cal =  Calendar.getInstance();
        int hourofday = cal.get(Calendar.HOUR_OF_DAY);
        int dayofweek = cal.get(Calendar.DAY_OF_WEEK);

        // With both places stored, home hours give the office and office hours give home. With one
        // place stored, it is returned only during the other place's hours. Otherwise, or with
        // neither stored, the result is null. Example: Tuesday at 8 with both stored makes
        // isMayBeAtHome true, so the office is returned.
        LocationJsonObject destination = null;

        if ( _homeLocJson != null && _officeLocJson != null)  {
            if ( isMayBeAtHome(dayofweek, hourofday) ) {
                destination = _officeLocJson;
            }
            else if ( isMayBeAtOffice(dayofweek, hourofday) ) {
                destination = _homeLocJson;
            }
        }
        else if (_homeLocJson != null) {
            if ( isMayBeAtOffice(dayofweek,hourofday) ) {
                destination = _homeLocJson;
            }
        }
        else if ( _officeLocJson != null ) {
            if ( isMayBeAtHome(dayofweek,hourofday) )  {
                destination = _officeLocJson;
            }
        }

        return destination;
    }

    /**
     *
     * @param dayofweek Calendar.DAY_OF_WEEK value (1 - Sunday ... 7 - Saturday)
     * @param hourofday Calendar.HOUR_OF_DAY value (0 - 23)
     * @return
     */
    public static boolean isMayBeAtHome(int dayofweek, int hourofday) {

        /*
           Only weekdays are considered:
           before 10 AM and after 8 PM the user is assumed to be at home
         */

        if ( !isWeekend( dayofweek) &&
            ( ( 1 < hourofday && hourofday < 10 )  ||
              ( hourofday > 20 && hourofday <= 24 ) ) ) {
            // True on weekdays for hours 2 to 9 and 21 to 23; Monday at 22 gives true, Monday at
            // 12 gives false.
            return true;
        }

        return false;
    }

    /**
     *
     * @param dayofweek
     * @param hourofday
     * @return
     */
    public static boolean isMayBeAtOffice(int dayofweek, int hourofday) {

        if ( isWeekend( dayofweek )) { // weekends don't go to office
            return false;
        }

        // Office hours are 11–12 and 14–19; hours 10 and 13 fall in neither range, so on a weekday
        // at 13 both checks are false and getDestLocation returns null.
        if ( ( 10 < hourofday && hourofday < 13 ) ||
             ( hourofday > 13 && hourofday <= 19 ) ) {
            return true;
        }

        return false;
    }

    private static boolean isWeekend(int dayofweek) {
        // Calendar numbers Sunday as 1 and Saturday as 7.
        if ( dayofweek == Calendar.SUNDAY || dayofweek == Calendar.SATURDAY ) {
            return true;
        }
        return false;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Keeps the static fields current while updates are registered; a null location clears
        // only the coordinate string.
        _location = location;

        if ( _location != null ) {
            _location_lat_lon  = Double.toString( _location.getLatitude() ) + ","
                               + Double.toString( _location.getLongitude() );
            _complete_address_str = getCompleteAddress(location);
            _currLocJson = getLocationJsonFromLatlon(_location.getLatitude(), _location.getLongitude());
        }
        else {
            _location_lat_lon = "";
        }
    }

    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    /**
     * Builds the full address string of the last known location
     * @param location
     * @return
     */
    private static String getCompleteAddress(Location location) {
        // Uses the static _location and _currLocJson: copies the coordinates into _currLocJson and
        // geocodes them, giving "" when either is null. Resetting the stored string first means a
        // lookup with no result returns "" rather than an older address.
        _complete_address_str = "";

        if ( _location != null && _currLocJson != null ) {
            _currLocJson.lat = _location.getLatitude();
            _currLocJson.lon = _location.getLongitude();
            _complete_address_str = getCompleteAddressFromLatLon( _currLocJson.lat, _currLocJson.lon );
        }
        return _complete_address_str;
    }


    public static String getCompleteAddressFromLatLon( double lat, double lon ) {
        // Writes the first result's address fields into the static _currLocJson and formats them
        // as "city, state zip, country". An IOException gives "", and no result returns the
        // current _complete_address_str unchanged.
        Geocoder geocoder = new Geocoder(NewsPlayApplication.getInstance(), Locale.getDefault() );
        List<Address> addresses = null;

        try {
            addresses = geocoder.getFromLocation( _currLocJson.lat, _currLocJson.lon, 1 );
        }
        catch ( IOException e ) {
            e.printStackTrace();
            Log.e( TAG, "Exception in geocoder service");
            return "";
        }

        if (addresses != null && !addresses.isEmpty()) {
            _currLocJson.street = addresses.get(0).getThoroughfare(); // street name
            _currLocJson.city = addresses.get(0).getLocality();
            _currLocJson.country = addresses.get(0).getCountryName();
            _currLocJson.zipCode = addresses.get(0).getPostalCode();
            _currLocJson.state = addresses.get(0).getAdminArea();

            _complete_address_str = _currLocJson.city + ", " + _currLocJson.state + " " + _currLocJson.zipCode + ", " + _currLocJson.country;
        }

        return _complete_address_str;
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        //get Current Location
        _currLocJson = LocationService.getCurrLocation( _context );
        // Must run before getDestLocation, since it loads _homeLocJson and _officeLocJson from the
        // user's settings.
        _currentUser = getCurrUser();

        if ( _currLocJson != null ) {

            Log.i( TAG,"_currLocJson = " + _currLocJson.toString());

            // Destination and traffic are fetched only with both a fix and a connection; otherwise
            // the previous static results stay in place.
            if ( NewsPlayNetworkManager.isConnected( _context ) ) {

                //get Destination Location
                _destLocJson = LocationService.getDestLocation();

                // get Traffic Info
                getTrafficIncidents();
            }
        }
        else {
            Log.i( TAG,"_currLocJson = null" );
        }

        // Runs on every request, whether or not this run fetched new traffic data.
        NewsPlayApplication.getInstance().getGreetingManager().prepareTraffic();

        // Unregisters the listener from getCurrLocation so updates stop once the request is
        // handled.
        if ( _locationManager != null )
            _locationManager.removeUpdates( this );

    }

    /**
     * Sets current User filled with settings data (saved in UserHelper)
     * @return
     */
    private static User getCurrUser(){
        // get the current user info
        User _currentUser = UserHelper.getCurrentUser(_context);

        // Home and office fields are only assigned, never cleared, so a place loaded in an earlier
        // run stays set when the current settings have none.
        if( _currentUser == null ) {
            _currentUser = UserHelper.getCurrentUser(_context);
        }
        else
        {
            // get the users home and officeEntity location from settings
            if ( _currentUser.homeLocation != null && !_currentUser.homeLocation.equals("")) {
                _homeLocJson = _currentUser.homeLocation;
            }
            // get the office address info
            if ( _currentUser.workLocation != null && !_currentUser.workLocation.equals("") ) {
                _officeLocJson = _currentUser.workLocation;
            }
        }

        return _currentUser;
    }

    /*
     *  Get Traffic incident Info
     */
    public TrafficIncidentsInfo getTrafficIncidents() {  // Traffic Description
        // A null description, from no request or an unreadable response, keeps the previously
        // stored result; an empty one replaces it. Either way the stored result is returned.
        TrafficIncidentsInfo incidentsInfo = getTrafficIncidents(_currLocJson, _destLocJson);
        if ( incidentsInfo.description != null ) {
            _currTafficIncidetsInfo = incidentsInfo;
        }
        return _currTafficIncidetsInfo;
    }

    /**
     * update traffic data for current location
     * @param curr
     * @param dest
     */
    private TrafficIncidentsInfo getTrafficIncidents(LocationJsonObject curr, LocationJsonObject dest){

        TrafficIncidentsInfo    curr_traffic = new TrafficIncidentsInfo();

        // With no current location, nothing is requested and the returned object keeps null
        // fields.
        if ( curr != null ) {

            InputStream ins;
            double  la_1=0,ln_1=0;
            double  la_2=0,ln_2=0;

            String  description = null;

            StringBuilder urlBuilder = new StringBuilder();

            curr_traffic.curr_point = la_1+","+ln_1;
            curr_traffic.dest_point = la_2+","+ln_2;

            // for bounding box
            la_1 = curr.lat - 0.15;
            ln_1 = curr.lon - 0.15;
            la_2 = curr.lat + 0.15;
            ln_2 = curr.lon + 0.15;

            description = "";

            urlBuilder.append( "https://dev.virtualearth.net/REST/v1/Traffic/Incidents/" );
            urlBuilder.append( la_1 );
            urlBuilder.append( "," );
            urlBuilder.append( ln_1 );
            urlBuilder.append( "," );
            urlBuilder.append( la_2 );
            urlBuilder.append( "," );
            urlBuilder.append( ln_2 );
            urlBuilder.append( "/true?t=1,2,3,5,7,8,9,10,11&s=1,2,3,4" ); // all traffic
            urlBuilder.append( "&key=" );
            urlBuilder.append( MS_KEY );

            // The response body is read as one string; a null result leaves description null.
            ins = HttpUtils.openGetURL(urlBuilder.toString());
            String jString = HttpUtils.getStringFromInput(ins);

            Log.d(TAG,"Traffic info: " + jString);

            if ( jString != null ) {
                JSONObject traffic_incidents = HttpUtils.parseJson(jString) ;
                if(traffic_incidents != null) {
                    JSONObject resourceSet;
                    try {
                        JSONArray resourceSets = traffic_incidents.getJSONArray("resourceSets");
                        // Only the first resource set is read, and estimatedTotal comes from it,
                        // not from the filtered list.
                        resourceSet = resourceSets.getJSONObject(0);
                        curr_traffic.estimated_total_incidents = resourceSet.getDouble("estimatedTotal");
                        resources = resourceSet.getJSONArray("resources");

                        Log.d(TAG, "Total incidents reported by Bing: " + String.valueOf(resources.length()));

                        // An empty resources array yields "", which counts as a valid result with
                        // no incidents.
                        if ( resources.length() > 0 ) {
                            description = getAndFilterIncidentsToReport(resources).toString();
                        }
                        else description = "";

                        curr_traffic.description =  description;
                    }
                    catch (JSONException e) {
                        curr_traffic.description =  null;
                        e.printStackTrace();
                    }
                }
                else {
                    Log.d(TAG,"no traffic info found from around your location ");
                }
            }
        }
        return curr_traffic;
    }

    /**
     * Select first incidents to report at once
     * (up to 2 incidents per request in single approach)
     * First filter by given date. Then priority our incidents according to them type and severity.
     *
     * ###Filter rules are the following:
     *
     * - filter out the incident by date : doesnt report incidents which approached more than 2 hours ago
     *   (comparing incident's 'lastModified' or, if 'lastModified' is absent, 'start' value with current time)
     *   or which have already ended
     *		  - for accident - any severity except 1.
     *	      - for congestion - any severity.
     *        - for disabled vehicle - severity 3 or 4.
     *        - for type 5 (traffic incident) - severity 3 or 4.
     *        - for planned event - severity 4.
     *        - for road hazard - severity 3 or 4.
     *        - for construction activity - severity 4.
     *        - for traffic alert - severity 4.
     *        - for inclement weather - severity 4.
     *
     * @param incidents incidents returned by the traffic service
     * @return
     */
    private StringBuilder getAndFilterIncidentsToReport(JSONArray incidents ) {

        Log.d( TAG, "Filtering incidents" );

        // Walks every incident and keeps those that pass the type, severity and age checks as
        // sentences in incidentList. At most the first two are joined, with the "rs_pause=850ms"
        // marker between them. An incident missing a required field throws JSONException and only
        // that incident is skipped.
        StringBuilder   incidentsToReport = new StringBuilder();
        // Each request reports its own incidents, not those of the service's earlier requests.
        incidentList.clear();

        String  lane        = "", congestion = "",
                roadClosed  = "";

        for ( int inc = 0; inc < incidents.length(); ++inc ) {
            try {
                // Optional fields must not carry over from the previous incident
                lane = "";
                congestion = "";
                roadClosed = "";
                JSONObject resource = incidents.getJSONObject( inc );
                String  type = resource.getString("type"),
                        startDate = resource.getString("start"),
                        endDate = resource.getString("end"),
                        lastModifiedDate = resource.getString("lastModified"),
                        severity = resource.getString("severity");

                // date value is in Microsoft JSON format
                startDate = TextUtils.substring(startDate, startDate.indexOf("(") + 1, startDate.indexOf(")"));
                endDate = TextUtils.substring(endDate, endDate.indexOf("(") + 1, endDate.indexOf(")"));
                lastModifiedDate = TextUtils.substring(lastModifiedDate, lastModifiedDate.indexOf("(") + 1, lastModifiedDate.indexOf(")"));

                // using dates as they are in milliseconds also
                long    criterionDate = TextUtils.isEmpty(lastModifiedDate) ? Long.valueOf(startDate) : Long.valueOf(lastModifiedDate);
                long    end =  Long.valueOf(endDate);

                // if roadClosed is true then lane & congestion fields are absent (probably)
                if ( resource.has("lane") ) lane =  resource.getString("lane");
                if ( resource.has("congestion") ) congestion = resource.getString("congestion");
                if ( resource.has("roadClosed") ) roadClosed = resource.getString("roadClosed");

                String suitableDescription = resource.getString("description");
                String finalDescription;

                if (suitableDescription.contains(" - ")) {
                    // Drops the text from the last spaced dash onward, e.g. "I-5 NB - blocked"
                    // becomes "I-5 NB".
                    finalDescription = suitableDescription.substring(0, suitableDescription.lastIndexOf(" - "));
                } else finalDescription = suitableDescription;

                // type must match exactly, while severity is matched with contains, so "3" passes
                // any check listing 3. addIncident is evaluated last, only for a matching type.
                // The type values are distinct, so each incident adds at most one sentence.
                if (TextUtils.equals(type, "1") && (severity.contains("2") || severity.contains("3") ||
                        severity.contains("4")) && addIncident(criterionDate, end)) {

                    addIncidentToList("An accident is reported ", finalDescription, lane, congestion, roadClosed);
                }
                if (TextUtils.equals(type, "2") && (severity.contains("1") || severity.contains("2") ||
                        severity.contains("3") || severity.contains("4")) && addIncident(criterionDate, end)) {

                    addIncidentToList("Congestion is reported ", finalDescription, lane, congestion, roadClosed);
                }
                if (TextUtils.equals(type, "3") && (severity.contains("3") || severity.contains("4")) &&
                        addIncident(criterionDate, end)) {

                    addIncidentToList("A Disabled Vehicle is reported ", finalDescription, lane, congestion, roadClosed);
                }
                if (TextUtils.equals(type, "5") && (severity.contains("3") || severity.contains("4")) &&
                        addIncident(criterionDate, end)) {

                    addIncidentToList("A traffic incident is reported ", finalDescription, lane, congestion, roadClosed);
                }
                if (TextUtils.equals(type, "7") && severity.contains("4") &&
                        addIncident(criterionDate, end)) {

                    addIncidentToList("A Planned Event is reported ", finalDescription, lane, congestion, roadClosed);
                }
                if (TextUtils.equals(type, "8") && (severity.contains("3") || severity.contains("4")) &&
                        addIncident(criterionDate, end)) {

                    addIncidentToList("A Road Hazard is reported ", finalDescription, lane, congestion, roadClosed);
                }
                if (TextUtils.equals(type, "9") && severity.contains("4") &&
                        addIncident(criterionDate, end)) {

                    addIncidentToList("Construction activity is reported ", finalDescription, lane, congestion, roadClosed);
                }
                if (TextUtils.equals(type, "10") && severity.contains("4") &&
                        addIncident(criterionDate, end)) {

                    addIncidentToList("A trafffic alert is reported ", finalDescription, lane, congestion, roadClosed);
                }
                if (TextUtils.equals(type, "11") && severity.contains("4") &&
                        addIncident(criterionDate, end)) {

                    addIncidentToList("Inclement weather is reported ", finalDescription, lane, congestion, roadClosed);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // form output to report
        if ( !incidentList.isEmpty() ) {

            Log.d( TAG,"Incidents in the list" );

            for (String s : incidentList)
            {
                Log.d(TAG, "Incident:" + s);
            }

            // Only the first two accepted incidents, in response order, are reported; with one
            // accepted, no pause marker is added.
            incidentsToReport.append( incidentList.get(0) );

            if ( incidentList.size() > 1 ) {
                incidentsToReport.append( "rs_pause=850ms" );
                incidentsToReport.append( incidentList.get(1) );
            }

            Log.d( TAG,"Incidents to report:" + incidentsToReport.toString() );
        }

        return incidentsToReport;
    }

    /**
     * create String from given params and add result to incidents List
     * @param type
     * @param description
     * @param lane
     * @param congestion
     * @param roadClosed
     */
    private void addIncidentToList(String type, String description, String lane, String congestion, String roadClosed) {
        // With type "An accident is reported ", description "I-5 NB", lane "right lane blocked",
        // congestion "slow" and roadClosed "false", the entry reads "An accident is reported I-5
        // NB. right lane blocked The traffic is slow."
        StringBuilder incidentData = new StringBuilder();

        incidentData.append(type);
        incidentData.append(description);
        incidentData.append(".");

        // Lane text is left out when the road is closed; the closed-road sentence below takes its
        // place.
        if (!TextUtils.isEmpty(lane) && !TextUtils.equals(roadClosed, "true")) {
            incidentData.append(" ");
            incidentData.append(lane);
        }
        if (!TextUtils.isEmpty(congestion)) {
            incidentData.append(" The traffic is ");
            incidentData.append(congestion);
            incidentData.append(".");
        }
        if (TextUtils.equals(roadClosed, "true")) {
            //!!! Lane info is absent if road is closed
            incidentData.append(" The road is closed.");
        }
        incidentList.add(incidentData.toString());
    }

    private boolean addIncident(long criterion, long end) {
        // Both times are epoch milliseconds, and the incident passes when its criterion time is
        // within the last two hours and it has not yet ended. At now = T, a criterion of T − 1 h
        // with end T + 30 min passes, while a criterion of T − 3 h fails.
        return criterion > Math.abs(System.currentTimeMillis() - TWOHOURS) && end > System.currentTimeMillis();
    }
}
