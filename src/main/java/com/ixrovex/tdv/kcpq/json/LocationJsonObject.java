/*
 * A location made of coordinates plus street, city, state, country and zip code, rendered as a
 * JSONObject (which toString also uses), as a GET query fragment, or as the Location model. A
 * coordinate whose magnitude is at most 1.0e-4 counts as unset in both the JSON and the query,
 * while the model copy keeps it as it is.
 */
package com.ixrovex.tdv.kcpq.json;

import com.ixrovex.tdv.kcpq.model.Location;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationJsonObject {
    public double lat;
    public double lon;
    public String street;
    public String city;
    public String state;
    public String country;
    public String zipCode;

    public JSONObject toJsonObject() {
        JSONObject location = new JSONObject();
        try {
            // Send lat/lon only when their magnitude is above 1.0e-4
            if (Math.abs(lat) > 1.0e-4) {
                location.put("lat", lat);
            }

            if (Math.abs(lon) > 1.0e-4) {
                location.put("lon", lon);
            }

            // Android's JSONObject.put drops the key for a null value, so missing address parts
            // are simply absent.
            location.put("street", street);

            location.put("city", city);

            location.put("state", state);

            location.put("country", country);

            location.put("zipCode", zipCode);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return location;
    }

    @Override
    public String toString() {
        return toJsonObject().toString();
    }

    /**
     * The label is the city alone, and it is null when city is unset.
     */
    public String getLabelString() {
        return city;
    }

    public String toGetRequestParameter() {
        StringBuilder sb = new StringBuilder();

        // For example, lat 0 with lon 2.35 skips the lat pair, so the result starts with
        // "&location[lon]=2.35".
        if (Math.abs(lat) > 1.0e-4) {
            sb.append("location[lat]")
                    .append("=")
                    .append(lat);
        }

        if(Math.abs(lon) > 1.0e-4) {
            sb.append("&")
                    .append("location[lon]")
                    .append("=")
                    .append(lon);
        }

        // Address parts are appended even when null, in which case StringBuilder writes the text
        // "null", as in "&location[street]=null".
        sb.append("&")
                .append("location[street]")
                .append("=")
                .append(street)
                .append("&")
                .append("location[city]")
                .append("=")
                .append(city)
                .append("&")
                .append("location[state]")
                .append("=")
                .append(state)
                .append("&")
                .append("location[country]")
                .append("=")
                .append(country)
                .append("&")
                .append("location[zipCode]")
                .append("=")
                .append(zipCode);

        return sb.toString();
    }

    public Location castToLocation() {
        Location location = new Location();
        location.lat = lat;
        location.lon = lon;
        location.street = street;
        location.city = city;
        location.state = state;
        location.country = country;
        location.zipCode = zipCode;

        return location;
    }

}
