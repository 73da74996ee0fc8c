/*
 * Drives ManualWeatherActivity through its text fields. With blank fields the recommendation is
 * yellow and names each missing value. Typed values change the text and image straight away:
 * temperature 20 and humidity 50 give red with wind 25 and green with wind 10. Continuing is
 * refused while fields are blank or the temperature is only "-". Otherwise it starts
 * NewMixActivity with the typed forecast in the MANUAL_FORECAST extra.
 */
package com.obmenia.ligier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obmenia.ligier.model.Forecast;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ManualWeatherActivityTest extends AppTest {

    /**
     * The city is the same every time; only the three numeric fields vary between calls.
     */
    private static void type(ManualWeatherActivity activity, String temperature, String humidity, String wind) {
        ((EditText) activity.findViewById(R.id.cityEditText)).setText("Pergamino");
        ((EditText) activity.findViewById(R.id.temperatureEditText)).setText(temperature);
        ((EditText) activity.findViewById(R.id.humidityEditText)).setText(humidity);
        ((EditText) activity.findViewById(R.id.windSpeedEditText)).setText(wind);
    }

    /** The recommendation's text and, after a space, the image above it. */
    private static String recomendation(ManualWeatherActivity activity) {
        // Compound drawables come as left, top, right, bottom, so index 1 is the image above the
        // text.
        TextView text = (TextView) ((ViewGroup) activity.findViewById(R.id.recomendation)).getChildAt(0);
        // The resource id is turned into its entry name so the asserts compare readable names,
        // such as recomendation_red.
        int image = shadowOf(text.getCompoundDrawables()[1]).getCreatedFromResId();
        return text.getText() + " " + activity.getResources().getResourceEntryName(image);
    }

    @Test
    public void ratesTheTypedWeatherAndCarriesItToTheNewMix() {
        ManualWeatherActivity activity = Robolectric.setupActivity(ManualWeatherActivity.class);
        assertEquals("Temperatura no registrada\nVelocidad del viento no registrada\nHúmedad no registrada "
                + "recomendation_yellow", recomendation(activity));
        // Continuing with blank fields stays here, as does a temperature typed as far as its sign.
        activity.buttonSelected(null);
        // A null next started activity means the click started nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        type(activity, "20", "50", "25");
        assertEquals("Alto riesgo de deriva recomendation_red", recomendation(activity));
        // A lone minus sign is not yet a number, so continuing must still be refused.
        type(activity, "-", "50", "25");
        activity.buttonSelected(null);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Only the wind changed from the red case, 25 to 10, so the wind alone moves the rating
        // from red to green here.
        type(activity, "20", "50", "10");
        assertEquals("Óptimo para aplicar recomendation_green", recomendation(activity));

        activity.buttonSelected(null);
        // With every field valid, the same call that was refused before now starts the new-mix
        // screen.
        Intent newMix = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewMixActivity.class.getName(), newMix.getComponent().getClassName());
        Forecast forecast = (Forecast) newMix.getSerializableExtra("MANUAL_FORECAST");
        assertEquals("Pergamino 20 50 10", forecast.getCity() + " " + forecast.getTemperature() + " "
                + forecast.getHumidity() + " " + forecast.getWindSpeed());
    }
}
