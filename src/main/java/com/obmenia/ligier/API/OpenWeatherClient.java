/*
 * Sends asynchronous GET requests for forecasts at a latitude and longitude through one shared
 * static AsyncHttpClient, and hands the caller's handler straight to it. Both requests ask for
 * JSON in metric units.
 */
package com.obmenia.ligier.API;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class OpenWeatherClient {

    /**
     * The openweathermap.url system property can override the base URL, and the daily request
     * appends /daily to it.
     */
    private static final String BASE_URL = System.getProperty("openweathermap.url", "http://api.openweathermap.org/data/2.5/forecast");
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void hourlyForecast(double latitude, double longitude, AsyncHttpResponseHandler responseHandler) {
        // cnt=6 asks the service for six forecast entries.
        client.get(BASE_URL + "?APPID=YOUR_OPENWEATHERMAP_APP_ID&cnt=6&mode=json&units=metric&lat=" + latitude +
                   "&lon=" + longitude, responseHandler);
    }

    public static void dailyForecast(double latitude, double longitude, AsyncHttpResponseHandler responseHandler) {
        client.get(BASE_URL + "/daily?APPID=YOUR_OPENWEATHERMAP_APP_ID&mode=json&units=metric&lat=" + latitude +
                   "&lon=" + longitude, responseHandler);
    }

}
