/*
 * Serves a fixed forecast table from a local HTTP server started once for the class and points the
 * app at it through the openweathermap.url system property. The first test gives the shadow
 * LocationManager a fix and then follows the weather activity from the fetched forecast to the
 * intent that opens a new mix. The second test drives WeatherViewAdapter directly with hand-made
 * forecasts. The third test gives no fix and expects the no-GPS dialog.
 */
package com.obmenia.ligier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmenia.ligier.model.Forecast;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import forecast.ForecastServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class WeatherActivityTest extends AppTest {

    private static HttpServer server;

    @BeforeClass
    public static void startForecastServer() throws Exception {
        // The table's first column is hours from now, so the rows stay in the near future whenever
        // the tests run.
        Path table = Files.createTempFile("forecast", ".csv");
        Files.write(table, List.of(
                "# hours from now, temperature, humidity, wind speed, wind direction, condition, icon",
                "0,20,50,10,90,Clear,01d",
                "3,22,45,12,100,Rain,10d",
                "6,21,48,11,120,Clear,01d",
                "9,19,55,9,130,Clouds,03n",
                "12,17,60,8,140,Clouds,04n",
                "15,16,65,7,150,Clear,01n",
                "18,15,70,6,160,Clear,01n",
                "30,18,60,10,180,Clear,01d",
                "54,24,40,14,200,Rain,09d"));
        server = ForecastServer.start(table, "Pergamino", 0);
        // The URL uses the port read back from the running server, and the property is set before
        // any test builds an activity that fetches.
        System.setProperty("openweathermap.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/forecast");
    }

    @AfterClass
    public static void stopForecastServer() {
        // A delay of 0 makes HttpServer.stop return without waiting for open exchanges.
        server.stop(0);
    }

    private static void setLastKnownLocation(Location location) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // LocationServices.FusedLocationApi in this build returns the newest last known location
        // of any provider, so this GPS fix becomes the activity's location.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void showsTheForecastForTheLocationAndItsRecommendation() throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-33.8895);
        location.setLongitude(-60.5736);
        location.setTime(System.currentTimeMillis());
        setLastKnownLocation(location);

        final WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        final View base = activity.findViewById(R.id.base);
        final ViewGroup daily = (ViewGroup) activity.findViewById(R.id.dailyForecasts);
        // The city and temperature arrive from the server after setup, so the test waits for the
        // city named when the server started. The value 20ºC is the hour 0 row.
        waitFor(() -> "Pergamino".equals(text(base.findViewById(R.id.city))));
        assertEquals("20ºC", text(base.findViewById(R.id.temperature)));

        ViewGroup recomendation = (ViewGroup) activity.findViewById(R.id.recomendation);
        // The table has rain at hour 3, within the six hours that MixTest shows rain counts, so
        // precipitation risk is the first recommendation line.
        assertEquals("Riesgo de precipitación", text(recomendation.getChildAt(0)));

        ArrayList<View> hours = new ArrayList<>();
        activity.findViewById(R.id.hourlyForecasts).findViewsWithText(hours, "ºC", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(6, hours.size());
        // Index 1 is the table's 3-hour row: 22 degrees and icon 10d, drawn as the weather10d
        // drawable.
        assertEquals("22ºC", text(hours.get(1)));
        assertEquals("weather10d", drawableName(((View) hours.get(1).getParent()).findViewById(R.id.image)));

        // Tapping the hourly strip opens the daily list once it has come, and closes it again.
        View hour = (View) hours.get(0).getParent();
        // The daily list arrives later than the hourly one. A tap is only repeated while the list
        // is still empty, so a tap made once the list has arrived cannot close it again.
        waitFor(() -> {
            if (daily.getChildCount() == 0) {
                hour.performClick();
            }
            return daily.getChildCount() > 0;
        });
        // A second tap on the open list closes it, leaving no children.
        hour.performClick();
        assertEquals(0, daily.getChildCount());

        activity.findViewById(R.id.ok).performClick();
        Intent newMix = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewMixActivity.class.getName(), newMix.getComponent().getClassName());
        // The new-mix intent carries both forecast lists as serializable extras: the six hours
        // shown, and daily entries taken from the rows at hours 30 and 54.
        assertEquals(6, ((List<?>) newMix.getSerializableExtra("HOURLY_FORECAST")).size());
        assertTrue(((List<?>) newMix.getSerializableExtra("DAILY_FORECAST")).size() > 0);
    }

    private static String drawableName(View image) {
        // Robolectric records which resource a drawable was created from, and the test compares
        // that resource's entry name.
        int id = shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
    }

    private static Forecast forecast(int hoursFromNow, String weather, String icon) {
        Forecast forecast = new Forecast();
        // The L makes the product a long: at 600 hours, 600 × 3600000 = 2160000000 would overflow
        // an int.
        forecast.setDate(new Date(System.currentTimeMillis() + hoursFromNow * 3600000L));
        forecast.setTemperature(20);
        forecast.setHumidity(50);
        forecast.setWindSpeed(25);
        forecast.setWeather(weather);
        forecast.setIcon(icon);
        return forecast;
    }

    private static void layout(ListView list) {
        // The list is given an exact 480 by 4000 size and laid out again after each data change,
        // so that the adapter's new count is applied before views are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    @Test
    public void theListAdapterRatesTheHoursAheadAndTakesLateData() {
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        WeatherViewAdapter adapter = new WeatherViewAdapter(RuntimeEnvironment.getApplication());
        list.setAdapter(adapter);
        layout(list);
        adapter.setHourlyForecast(new ArrayList<>(List.of(forecast(0, "Clear", "01d"), forecast(3, "Rain", "10d"))));
        layout(list);
        adapter.setDailyForecast(new ArrayList<>(List.of(forecast(30, "Rain", "10d"))));
        layout(list);

        // Wind 25 is above the 21 that MixTest rates as high drift, and the rain 3 hours ahead
        // adds precipitation, so two lines are joined by a newline.
        assertEquals("Alto riesgo de deriva\nRiesgo de precipitación", text(adapter.getView(adapter.getCount() - 2, null, list)));
        // Both rain forecasts carry icon 10d, so this check holds whichever of them position 6
        // draws.
        assertEquals("weather10d", drawableName(adapter.getView(6, null, list).findViewById(R.id.image)));
    }

    @Test
    public void withoutALocationItSaysSo() {
        // No fix is set in this test, so no provider has a last known location and the location
        // lookup returns null.
        Robolectric.buildActivity(WeatherActivity.class).setup();
        // Connection callbacks are posted to the main looper, so it must run its queue before the
        // dialog exists.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.noGPS),
                shadowOf(dialog).getMessage().toString());
    }
}
