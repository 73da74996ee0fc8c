/*
 * Checks that each of the chooser's two buttons starts its own screen: the forecast button starts
 * the weather activity and the manual button starts the manual entry activity.
 */
package com.obmenia.ligier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SelectWeatherInputActivityTest extends AppTest {

    @Test
    public void eachButtonStartsItsWeatherScreen() {
        SelectWeatherInputActivity activity = Robolectric.setupActivity(SelectWeatherInputActivity.class);

        activity.findViewById(R.id.button_forecast).performClick();
        assertEquals(WeatherActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Robolectric's getNextStartedActivity removes the intent it returns, so this check sees
        // only the start made by the manual button.
        activity.findViewById(R.id.button_manual).performClick();
        assertEquals(ManualWeatherActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
