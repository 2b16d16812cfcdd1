/*
 * Carries weather data in the shape it is parsed from and converts it to the Weather model through
 * castToWeather, which copies every field one to one onto a new instance.
 */
package com.ixrovex.tdv.kcpq.json;

import com.ixrovex.tdv.kcpq.model.Weather;

public class WeatherJsonObject {

    public String mp3_url;

    public String category;

    public String precipitation;

    public String relative_humidity;

    public String low_temp;

    public String high_temp;

    public long temperature;

    public String weather;

    public String weather_forecast_string;

    public String location;

    /**
     * Always returns a new, non-null Weather; the String fields are shared references, and
     * temperature stays a long.
     */
    public Weather castToWeather() {
        Weather weather = new Weather();
        weather.mp3_url = this.mp3_url;
        weather.category = this.category;
        weather.location = this.location;
        weather.precipitation = this.precipitation;
        weather.relative_humidity = this.relative_humidity;
        weather.low_temp = this.low_temp;
        weather.weather = this.weather;
        weather.high_temp = this.high_temp;
        weather.weather_forecast_string = this.weather_forecast_string;
        weather.temperature = this.temperature;
        return weather;
    }
}
