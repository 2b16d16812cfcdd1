/*
 * Weather report that maps its inherited forecast fields, including the audio URL, onto the
 * weather table's columns for storage.
 */
package com.ixrovex.tdv.kcpq.model;

import android.content.ContentValues;

import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore.WeatherTable;
import com.ixrovex.tdv.kcpq.json.WeatherJsonObject;

public class Weather extends WeatherJsonObject {

    /**
     * Each field goes to its matching column unchanged, and no row id is set.
     */
    public ContentValues getContentValues(){
        ContentValues cv = new ContentValues();

        cv.put(WeatherTable.MP3_URL, mp3_url);
        cv.put(WeatherTable.CATEGORY, category);
        cv.put(WeatherTable.LOCATION, location);
        cv.put(WeatherTable.PRECIPITATION, precipitation);
        cv.put(WeatherTable.RELATIVE_HUMIDITY, relative_humidity);
        cv.put(WeatherTable.LOW_TEMP, low_temp);
        cv.put(WeatherTable.WEATHER, weather);
        cv.put(WeatherTable.HIGH_TEMP, high_temp);
        cv.put(WeatherTable.WEATHER_FORECAST_STRING, weather_forecast_string);

        return cv;
    }

}
