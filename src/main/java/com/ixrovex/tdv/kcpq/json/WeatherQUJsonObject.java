/*
 * Holds current-weather display data and writes it out as an org.json object.
 */
package com.ixrovex.tdv.kcpq.json;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherQUJsonObject {

    public String iconCode;
    public String iconUrl;
    public int temperature;
    public String weatherDescription;
    public String dayNight;
    public String city;
    public String audioLink;

    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            // A null String field is left out of the output, since org.json removes a key put with
            // null; temperature is always written as an int.
            jsonObject.put("iconCode", iconCode);
            jsonObject.put("iconUrl", iconUrl);
            jsonObject.put("temperature", temperature);
            jsonObject.put("weatherDescription", weatherDescription);
            jsonObject.put("dayNight", dayNight);
            // The city is written under the key weatherLocation, not city.
            jsonObject.put("weatherLocation", city);
            jsonObject.put("audioLink", audioLink);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;

    }

}
