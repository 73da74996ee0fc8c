/*
 * Shows local weather and a spraying recommendation by getting the device's last known location,
 * requesting hourly and daily forecasts for it, and turning the JSON replies into two Forecast
 * lists. onCreate wires the views and draws once with empty lists. onStart connects a Google
 * location client, at most once per ten minutes, and its onConnected callback calls getForecasts.
 * getForecasts sends two independent asynchronous requests, and each success handler refills its
 * own list and calls updateView. updateView redraws current conditions, the horizontal hourly
 * list, the optional daily rows and the colour-coded recommendation, and the OK button hands both
 * lists to NewMixActivity.
 */
package com.obmenia.ligier;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.ligier.API.OpenWeatherClient;
import com.obmenia.ligier.model.Forecast;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherActivity extends ObmeniaActivity {
    /**
     * Filled only by the daily-forecast callback, which leaves out entries whose day of month
     * matches today's; read by the toggle, updateView and the OK button.
     */
    private List<Forecast> dailyForecast = new ArrayList<Forecast>();
    /**
     * Filled by the hourly-forecast callback with entries from the last three hours to the next
     * 24; index 0 serves as current conditions, and the adapter reads this list directly.
     */
    private List<Forecast> hourlyForecast = new ArrayList<Forecast>();
    private BaseAdapter hourlyForecastsAdapter;
    /**
     * Whether daily rows are currently shown; toggleDailyForecasts flips it and updateView checks
     * it to rebuild the rows after new data arrives.
     */
    private boolean showDailyForecasts = false;
    /**
     * Built anew in onStart each time a query is due; onStop disconnects it if it is still
     * connected.
     */
    private GoogleApiClient locationServicesClient;
    /**
     * Time the last location request started, not when data arrived; onStart skips the request
     * while this is under ten minutes old, and either request failure resets it to null so the
     * next onStart retries.
     */
    private Date lastForecastQuery;
    /**
     * One row per whole-degree temperature from 1 to 40, read as row temperature - 1 in
     * bindRecomendationView; each row starts at 100, and rows hold from 10 to 21 entries, which
     * caps the column index the recommendation can reach.
     */
    static int[][] psicrometicTable = {
            {100, 90, 81, 71, 62, 52, 43, 33, 24, 14},
            {100, 90, 82, 73, 64, 55, 46, 37, 28, 20, 11},
            {100, 90, 82, 74, 66, 63, 50, 44, 36, 28, 20, 12},
            {100, 91, 83, 75, 67, 60, 52, 44, 36, 28, 20, 12},
            {100, 91, 84, 76, 69, 61, 53, 46, 39, 32, 26, 17, 10},
            {100, 92, 86, 77, 70, 63, 56, 48, 42, 36, 29, 22, 16},
            {100, 92, 86, 78, 71, 64, 57, 50, 44, 38, 33, 26, 19, 13},
            {100, 92, 86, 78, 72, 66, 59, 52, 46, 40, 34, 28, 23, 17, 11},
            {100, 93, 86, 79, 73, 67, 61, 54, 48, 42, 35, 31, 26, 20, 14},
            {100, 94, 87, 80, 74, 68, 62, 56, 50, 44, 39, 34, 28, 23, 17, 12},
            {100, 94, 87, 81, 75, 69, 63, 57, 51, 46, 41, 36, 30, 25, 20, 15},
            {100, 94, 88, 82, 76, 70, 63, 59, 54, 48, 43, 38, 33, 29, 23, 18, 14},
            {100, 94, 88, 82, 77, 71, 65, 60, 55, 50, 46, 40, 33, 31, 26, 21, 17},
            {100, 94, 88, 83, 78, 72, 67, 62, 57, 52, 47, 42, 37, 33, 28, 23, 19, 14},
            {100, 94, 88, 83, 79, 73, 68, 63, 58, 55, 48, 43, 39, 35, 30, 25, 21, 16, 12},
            {100, 95, 88, 84, 80, 74, 69, 64, 59, 56, 50, 46, 41, 37, 32, 27, 23, 19, 15, 11},
            {100, 95, 90, 85, 80, 75, 70, 65, 60, 56, 52, 48, 43, 38, 33, 29, 26, 22, 17, 13, 10},
            {100, 95, 90, 85, 80, 76, 70, 65, 61, 57, 53, 49, 44, 40, 36, 32, 28, 24, 20, 16, 13},
            {100, 95, 90, 85, 80, 76, 71, 66, 62, 58, 54, 50, 46, 42, 38, 34, 31, 27, 25, 19, 16},
            {100, 95, 90, 85, 81, 76, 72, 68, 64, 60, 56, 52, 48, 44, 40, 36, 33, 29, 26, 22, 19},
            {100, 96, 90, 86, 82, 77, 73, 69, 65, 61, 57, 53, 49, 45, 41, 38, 34, 31, 27, 24, 21},
            {100, 96, 90, 86, 83, 77, 73, 69, 66, 61, 58, 54, 50, 47, 43, 40, 36, 32, 29, 26, 23},
            {100, 96, 91, 87, 83, 78, 74, 70, 67, 62, 59, 55, 52, 48, 44, 41, 37, 34, 31, 28, 25},
            {100, 96, 91, 87, 83, 78, 74, 70, 68, 63, 60, 56, 53, 50, 45, 43, 39, 36, 33, 30, 27},
            {100, 96, 91, 87, 83, 79, 75, 71, 69, 64, 61, 57, 54, 51, 47, 44, 41, 38, 35, 32, 29},
            {100, 96, 92, 87, 83, 80, 76, 72, 70, 65, 62, 58, 56, 52, 48, 45, 42, 39, 36, 33, 31},
            {100, 96, 92, 88, 84, 81, 77, 72, 71, 66, 62, 59, 56, 53, 49, 46, 43, 40, 37, 35, 33},
            {100, 96, 93, 88, 85, 81, 77, 73, 71, 66, 63, 60, 57, 54, 50, 47, 44, 41, 39, 37, 36},
            {100, 96, 93, 89, 85, 82, 78, 74, 72, 68, 64, 61, 58, 55, 52, 48, 45, 42, 40, 38, 36},
            {100, 96, 93, 89, 85, 82, 78, 74, 72, 68, 65, 62, 59, 55, 52, 49, 46, 43, 41, 39, 37},
            {100, 96, 93, 89, 86, 82, 79, 75, 73, 68, 66, 63, 60, 57, 54, 49, 47, 44, 42, 40, 38},
            {100, 96, 93, 89, 86, 83, 79, 76, 73, 69, 66, 63, 60, 58, 55, 50, 49, 45, 43, 41, 39},
            {100, 96, 93, 90, 86, 83, 79, 76, 74, 70, 67, 64, 61, 59, 56, 52, 50, 46, 44, 42, 40},
            {100, 96, 93, 90, 87, 83, 80, 76, 74, 70, 67, 65, 62, 59, 57, 53, 50, 47, 45, 43, 41},
            {100, 96, 94, 90, 87, 83, 80, 77, 75, 71, 68, 65, 63, 60, 58, 54, 51, 48, 46, 44, 42},
            {100, 96, 94, 90, 87, 83, 80, 77, 76, 71, 68, 66, 63, 61, 58, 54, 52, 49, 47, 45, 43},
            {100, 97, 94, 90, 87, 84, 81, 78, 76, 72, 69, 66, 64, 61, 59, 55, 53, 50, 48, 46, 44},
            {100, 97, 94, 91, 87, 84, 81, 78, 76, 72, 70, 67, 64, 62, 59, 56, 54, 51, 49, 47, 45},
            {100, 97, 94, 91, 87, 84, 82, 78, 76, 73, 70, 67, 66, 63, 60, 56, 55, 52, 50, 48, 46},
            {100, 97, 94, 91, 88, 84, 82, 79, 76, 73, 71, 68, 66, 63, 61, 58, 56, 53, 51, 49, 47}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        // A tap on any hourly item toggles the daily rows only once daily data exists, so tapping
        // before the daily response arrives does nothing.
        HListView hourlyForecastsView = (HListView) findViewById(R.id.hourlyForecasts);
        hourlyForecastsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dailyForecast.size() > 0) {
                    toggleDailyForecasts();
                }
            }
        });
        // Reads hourlyForecast live; each row shows the hour in 12-hour "hh" form, the integer
        // temperature with ºC and the weather icon.
        hourlyForecastsAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return hourlyForecast.size();
            }

            @Override
            public Forecast getItem(int position) {
                return hourlyForecast.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Forecast forecast = getItem(position);
                View view = LayoutInflater.from(WeatherActivity.this).inflate(R.layout.item_hourly_forecast, null);
                ((TextView) view.findViewById(R.id.hour)).setText(DateFormat.format("hh", forecast.getDate()));
                ((TextView) view.findViewById(R.id.temperature)).setText(forecast.getTemperature() + "ºC");
                ((ImageView) view.findViewById(R.id.image)).setImageResource(forecast.getIconResource());

                return view;
            }
        };
        hourlyForecastsView.setAdapter(hourlyForecastsAdapter);
        Button confirm = (Button) findViewById(R.id.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(WeatherActivity.this, NewMixActivity.class);
                // The casts hold because both fields are created as ArrayList and never
                // reassigned; the lists go through the Serializable putExtra overload under these
                // two keys.
                i.putExtra("DAILY_FORECAST", (ArrayList<Forecast>) dailyForecast);
                i.putExtra("HOURLY_FORECAST", (ArrayList<Forecast>) hourlyForecast);
                startActivity(i);
            }
        });

        // This first call runs with both lists empty, so the base and today views show the unknown
        // string and the recommendation stays hidden until the hourly response arrives.
        updateView();
    }

    /**
     * Redraws everything from the two lists; it runs at creation and after each successful
     * response, in whichever order the two responses arrive.
     */
    private void updateView() {
        // update all of the forecast views
        Forecast today = null;
        if (hourlyForecast.size() > 0) {
            today = hourlyForecast.get(0);
        }
        bindBaseView(findViewById(R.id.base), today);
        bindTodayForecastView(findViewById(R.id.today_layout), today);

        hourlyForecastsAdapter.notifyDataSetChanged();

        ViewGroup dailyForecastsLayout = (ViewGroup) findViewById(R.id.dailyForecasts);
        if (showDailyForecasts && dailyForecast.size() > 0) {
            // Clearing first keeps repeated calls from stacking duplicate rows; when rows are
            // hidden or daily data is empty, the layout is left untouched.
            dailyForecastsLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(this);
            for (Forecast f : dailyForecast) {
                View v = inflater.inflate(R.layout.row_daily_forecast, dailyForecastsLayout, false);
                bindDailyForecastView(v, f);
                dailyForecastsLayout.addView(v);
            }
        }
        ViewGroup rec = (ViewGroup) findViewById(R.id.recomendation);
        // The recommendation is built only when a first hourly entry exists, which guarantees that
        // bindRecomendationView's get(0) finds an element.
        if (today != null) {
            rec.setVisibility(View.VISIBLE);
            TextView recomendation = (TextView) rec.getChildAt(0);
            bindRecomendationView(recomendation, hourlyForecast);
        } else {
            rec.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the display of the daily forecasts.
     */
    private void toggleDailyForecasts() {
        ViewGroup dailyForecastsLayout = (ViewGroup) findViewById(R.id.dailyForecasts);
        showDailyForecasts = !showDailyForecasts;
        // Rows are appended without clearing, relying on the hide branch having emptied the
        // layout.
        if (showDailyForecasts) {
            LayoutInflater inflater = LayoutInflater.from(this);
            for (Forecast f : dailyForecast) {
                View v = inflater.inflate(R.layout.row_daily_forecast, dailyForecastsLayout, false);
                bindDailyForecastView(v, f);
                dailyForecastsLayout.addView(v);
            }
        } else {
            dailyForecastsLayout.removeAllViews();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 10 * 60 * 1000 is 600000 ms; for example, returning four minutes after the last query
        // keeps the existing lists and sends no request.
        if (lastForecastQuery == null || (new Date()).getTime() - lastForecastQuery.getTime() > 10 * 60 * 1000) {
            locationServicesClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnectionSuspended(int i) {
                        }

                        @Override
                        public void onConnected(Bundle connectionHint) {
                            // get location data now
                            Location myLocation = LocationServices.FusedLocationApi.getLastLocation(locationServicesClient);
                            // getLastLocation can return null when no fix is cached; that case and
                            // a failed connection show the same message.
                            if (myLocation != null) {
                                // populate forecast data
                                getForecasts(myLocation);
                            } else {
                                showError(getString(R.string.noGPS));
                            }
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            showError(getString(R.string.noGPS));
                        }
                    }).build();
            locationServicesClient.connect();
            // Stamped when the connection starts, before any forecast data arrives.
            lastForecastQuery = new Date();
        }
    }

    @Override
    protected void onStop() {
        // The check covers a client that never connected or was already disconnected by an earlier
        // stop, since onStart can keep an old client without reconnecting it.
        if (locationServicesClient.isConnected()) {
            locationServicesClient.disconnect();
        }
        super.onStop();
    }


    /**
     * Sends the hourly and daily requests back to back without waiting; each handler fills its own
     * list and redraws on its own.
     */
    private void getForecasts(Location location) {
        OpenWeatherClient.hourlyForecast(location.getLatitude(), location.getLongitude(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The list is cleared before parsing, so a JSON error part-way leaves only the
                    // entries parsed so far and skips both updateView and the tip dialog.
                    hourlyForecast.clear();
                    JSONArray list = response.getJSONArray("list");
                    if (list != null) {
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject day = list.getJSONObject(i);
                            Forecast f = new Forecast();
                            // The city name is copied onto every entry, so whichever entry ends up
                            // at index 0 carries it for bindBaseView.
                            f.setCity(response.getJSONObject("city").getString("name"));
                            // dt is in seconds, so it is multiplied by 1000 to get Date's
                            // milliseconds.
                            f.setDate(new Date(day.getLong("dt") * 1000));
                            JSONObject mainObject = day.getJSONObject("main");
                            f.setHumidity(mainObject.getInt("humidity"));
                            f.setMaxTemperature(mainObject.getInt("temp_max"));
                            f.setMinTemperature(mainObject.getInt("temp_min"));
                            f.setTemperature(mainObject.getInt("temp"));
                            JSONObject windObject = day.getJSONObject("wind");
                            f.setWindDegrees(windObject.getInt("deg"));
                            f.setWindSpeed(windObject.getInt("speed"));
                            JSONObject weatherObject = day.getJSONArray("weather").getJSONObject(0);
                            f.setIcon(weatherObject.getString("icon"));
                            f.setWeather(weatherObject.getString("main"));

                            // Keeps entries whose time is in (now - 3 h, now + 24 h); at 12:00, an
                            // entry for 10:00 today is kept (13:00 > 12:00), 08:00 is dropped,
                            // 11:00 tomorrow is kept and 13:00 tomorrow is dropped.
                            if (f.getDate().getTime() + 3 * 60 * 60 * 1000 > (new Date()).getTime() && f.getDate().getTime() - 24 * 60 * 60 * 1000 < (new Date()).getTime()) {
                                hourlyForecast.add(f);
                            }
                        }
                        Log.d(WeatherActivity.class.getName(), "got hourly forecast");
                        updateView();

                        // The tip dialog appears after every successful hourly parse.
                        AlertDialog alert = new AlertDialog.Builder(WeatherActivity.this).create();
                        alert.setMessage(getString(R.string.tipWeather));
                        alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (DialogInterface.OnClickListener) null);
                        alert.show();
                    }
                } catch (Exception e) {
                    Log.d(WeatherActivity.class.getName(), "failed to parse hourly forecast JSON");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Clearing the timestamp makes the next onStart query again instead of waiting out
                // the ten minutes.
                lastForecastQuery = null;
                Log.d(WeatherActivity.class.getName(), "failed to get hourly forecast");
                AlertDialog alert = new AlertDialog.Builder(WeatherActivity.this).create();
                alert.setMessage("Occurió un error contactando el servicio de clima: " + responseString);
                alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (DialogInterface.OnClickListener) null);
                alert.show();
            }
        });
        // The daily reply nests values differently: humidity, deg and speed sit on the entry
        // itself, the temperatures sit under "temp", and "day" is used as the entry's temperature.
        OpenWeatherClient.dailyForecast(location.getLatitude(), location.getLongitude(), new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    dailyForecast.clear();
                    JSONArray list = response.getJSONArray("list");
                    if (list != null) {
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject day = list.getJSONObject(i);
                            Forecast f = new Forecast();
                            f.setDate(new Date(day.getLong("dt") * 1000));
                            JSONObject mainObject = day.getJSONObject("temp");
                            f.setHumidity(day.getInt("humidity"));
                            f.setWindDegrees(day.getInt("deg"));
                            f.setWindSpeed(day.getInt("speed"));
                            f.setMaxTemperature(mainObject.getInt("max"));
                            f.setMinTemperature(mainObject.getInt("min"));
                            f.setTemperature(mainObject.getInt("day"));
                            JSONObject weatherObject = day.getJSONArray("weather").getJSONObject(0);
                            f.setIcon(weatherObject.getString("icon"));
                            f.setWeather(weatherObject.getString("main"));
                            // Date.getDate() is the local day of the month, so entries for today's
                            // date are skipped and only the coming days remain.
                            if (f.getDate().getDate() != (new Date()).getDate()) {
                                dailyForecast.add(f);
                            }
                        }
                        Log.d(WeatherActivity.class.getName(), "got daily forecast");
                        updateView();
                    }
                } catch (Exception e) {
                    Log.d(WeatherActivity.class.getName(), "failed to parse daily forecast JSON");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A daily failure only logs and resets the timestamp; only the hourly handler
                // shows an error dialog.
                lastForecastQuery = null;
                Log.d(WeatherActivity.class.getName(), "failed to get daily forecast");
            }
        });
    }

    /**
     * The OK button's listener is empty; pressing the button closes the dialog.
     */
    private void showError(String error) {
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setMessage(error);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.show();
    }

    /**
     * Fills city, temperature, humidity and wind speed from the current entry, or the unknown
     * string for each field when there is no entry.
     */
    private void bindBaseView(View view, Forecast f) {
        if (f != null) {
            ((TextView) view.findViewById(R.id.city)).setText(f.getCity());
            ((TextView) view.findViewById(R.id.temperature)).setText(f.getTemperature() + "ºC");
            ((TextView) view.findViewById(R.id.humidity)).setText(String.valueOf(f.getHumidity()));
            ((TextView) view.findViewById(R.id.wind)).setText(String.valueOf(f.getWindSpeed()));
        } else {
            ((TextView) view.findViewById(R.id.city)).setText(getString(R.string.unknown));
            ((TextView) view.findViewById(R.id.temperature)).setText(getString(R.string.unknown));
            ((TextView) view.findViewById(R.id.humidity)).setText(getString(R.string.unknown));
            ((TextView) view.findViewById(R.id.wind)).setText(getString(R.string.unknown));
        }
    }

    /**
     * bindDailyForecastView hides the today marker at its end, so it must run first; swapping
     * these calls would leave the marker hidden.
     */
    private void bindTodayForecastView(View view, Forecast f) {
        bindDailyForecastView(view, f);
        view.findViewById(R.id.today).setVisibility(View.VISIBLE);
        view.findViewById(R.id.image).setVisibility(View.GONE);
    }

    /**
     * Shows the full weekday name via "EEEE", plus max and min with ºC; a null entry shows the
     * unknown string and clears the image.
     */
    private void bindDailyForecastView(View view, Forecast f) {
        if (f != null) {
            ((TextView) view.findViewById(R.id.day)).setText(DateFormat.format("EEEE", f.getDate()));
            ((TextView) view.findViewById(R.id.maxTemperature)).setText(f.getMaxTemperature() + "ºC");
            ((TextView) view.findViewById(R.id.minTemperature)).setText(f.getMinTemperature() + "ºC");
            ((ImageView) view.findViewById(R.id.image)).setImageResource(f.getIconResource());
        } else {
            ((TextView) view.findViewById(R.id.day)).setText(getString(R.string.unknown));
            ((TextView) view.findViewById(R.id.maxTemperature)).setText(getString(R.string.unknown));
            ((TextView) view.findViewById(R.id.minTemperature)).setText(getString(R.string.unknown));
            ((ImageView) view.findViewById(R.id.image)).setImageDrawable(null);
        }
        // Every daily row hides the today marker, and only bindTodayForecastView shows it again
        // afterwards.
        view.findViewById(R.id.today).setVisibility(View.GONE);
    }

    /**
     * Starts at GREEN and raises the colour through MAX at each check, so the result is the most
     * severe of the temperature and humidity, wind, rain and runoff checks; each check that sets a
     * message adds one line of text.
     */
    private void bindRecomendationView(TextView view, List<Forecast> hourlyForecast) {
        AlertColorCode color = AlertColorCode.GREEN;
        Forecast today = hourlyForecast.get(0);

        String temperatureAlert = null;
        // Temperatures above 40 and below 1 fall outside the table rows and go straight to RED;
        // only the case above 40 sets a message.
        if (today.getTemperature() > 40) {
            color = AlertColorCode.MAX(color, AlertColorCode.RED);
            temperatureAlert = "Alto riesgo de evaporación";
        } else if (today.getTemperature() < 1) {
            color = AlertColorCode.MAX(color, AlertColorCode.RED);
        } else {
            // A temperature from 1 to 40 maps to row index 0 to 39.
            int[] r = psicrometicTable[today.getTemperature() - 1];
            // The loop stops at the first i where r[i+1] < humidity <= r[i], or at 19 or the row's
            // last column, whichever comes first. For temperature 20, row {100, 95, 90, 85, 81, ...}
            // and humidity 83, it stops at i = 3, because 83 <= 85 and 83 > 81.
            int i = 0;
            // find the column whose humidity range contains the current humidity
            while (i < 19 && i < r.length - 1 && (today.getHumidity() > r[i] || (today.getHumidity() <= r[i + 1]))) {
                i++;
            }
            // delta is half the column index, so i up to 13 gives GREEN, 14 to 18 gives YELLOW and
            // 19 gives RED. Shorter rows cap i at their last index: temperature 5 has 13 entries,
            // so i is at most 12, delta is 6 and the result is always GREEN. Humidity above 100,
            // or below a row's last value, never matches a bracket and runs i up to the cap:
            // temperature 20 with humidity 10 gives i = 19, delta 9.5 and RED.
            float delta = i / 2f;
            if (delta < 7) {
                color = AlertColorCode.MAX(color, AlertColorCode.GREEN);
            } else if (delta <= 9) {
                color = AlertColorCode.MAX(color, AlertColorCode.YELLOW);
                temperatureAlert = "Riesgo de evaporación";
            } else {
                color = AlertColorCode.MAX(color, AlertColorCode.RED);
                temperatureAlert = "Alto riesgo de evaporación";
            }
        }

        String windAlert = null;
        // Speeds up to 15 give GREEN, up to 20 give YELLOW with a message, and above 20 give RED;
        // for example, a speed of 18 gives YELLOW.
        if (today.getWindSpeed() <= 15) {
            color = AlertColorCode.MAX(color, AlertColorCode.GREEN);
        } else if (today.getWindSpeed() <= 20) {
            color = AlertColorCode.MAX(color, AlertColorCode.YELLOW);
            windAlert = "Riesgo de deriva";
        } else {
            color = AlertColorCode.MAX(color, AlertColorCode.RED);
            windAlert = "Alto riesgo de deriva";
        }

        String weatherAlert = null;
        // The break relies on entries being in ascending time order, and entries up to three hours
        // in the past are also scanned; a weather text containing "rain" in any letter case raises
        // the colour to RED.
        for (Forecast f : hourlyForecast) {
            // only look at the next six hours
            if (f.getDate().getTime() - (new Date()).getTime() > 21600000L) {
                break;
            }
            if (f.getWeather().toLowerCase().contains("rain")) {
                weatherAlert = "Riesgo de precipitación";
                // rain alert is always RED
                color = AlertColorCode.MAX(color, AlertColorCode.RED);
            }
        }

        String waterRunOffAlert = null;
        if (today.getHumidity() >= 98) {
            waterRunOffAlert = "Riesgo de escurrimiento";
            // waterRunOffAlert is always RED
            color = AlertColorCode.RED;
        }
        // pick the alert image
        int alertImage = -1;
        // Each of the three constants has a case, so alertImage never stays -1.
        switch (color) {
            case GREEN: {
                alertImage = R.drawable.recomendation_green;
                break;
            }
            case RED: {
                alertImage = R.drawable.recomendation_red;
                break;
            }
            case YELLOW: {
                alertImage = R.drawable.recomendation_yellow;
                break;
            }
        }
        String alertText = "";
        // GREEN shows only the optimal text; otherwise the messages that were set are joined with
        // newlines in the order temperature, wind, rain, runoff.
        if (color == AlertColorCode.GREEN) {
            alertText = "Óptimo para aplicar";
        } else {
            if (StringUtils.isNotBlank(temperatureAlert)) {
                alertText += temperatureAlert;
            }
            if (StringUtils.isNotBlank(windAlert)) {
                if (alertText.length() > 0) {
                    alertText += "\n";
                }
                alertText += windAlert;
            }
            if (StringUtils.isNotBlank(weatherAlert)) {
                if (alertText.length() > 0) {
                    alertText += "\n";
                }
                alertText += weatherAlert;
            }
            if (StringUtils.isNotBlank(waterRunOffAlert)) {
                if (alertText.length() > 0) {
                    alertText += "\n";
                }
                alertText += waterRunOffAlert;
            }
        }
        view.setText(alertText);
        // Draws the alert image above the text; 0 means no drawable on the other sides.
        view.setCompoundDrawablesWithIntrinsicBounds(0, alertImage, 0, 0);
    }

    /**
     * MAX compares ordinal(), so the declaration order GREEN, YELLOW, RED is the severity order
     * and MAX returns the more severe code. Reordering the constants changes every recommendation
     * colour.
     */
    private enum AlertColorCode {
        GREEN, YELLOW, RED;

        /**
         * For MAX(YELLOW, GREEN), 1 <= 0 is false, so YELLOW is returned; equal codes return c2,
         * which is the same constant.
         */
        private static AlertColorCode MAX(AlertColorCode c1, AlertColorCode c2) {
            return c1.ordinal() <= c2.ordinal() ? c2 : c1;
        }
    }
}
