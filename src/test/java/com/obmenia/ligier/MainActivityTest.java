/*
 * Clicks each of the main screen's buttons in turn and checks which screen each one starts. The
 * call button is checked separately, for an ACTION_CALL intent to a fixed number.
 */
package com.obmenia.ligier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void eachButtonStartsItsScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Buttons and screens are paired by index. getNextStartedActivity removes the intent it
        // returns, so each click is checked against its own intent only.
        int[] buttons = {R.id.button_weather, R.id.button_new_mix, R.id.button_retailers, R.id.button_history};
        Class<?>[] screens = {SelectWeatherInputActivity.class, NewMixActivity.class, RetailersActivity.class,
                HistoryActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        // The call button starts no screen of the app; it is checked by action and data instead.
        activity.findViewById(R.id.button_call).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+15555550100", call.getDataString());
    }
}
