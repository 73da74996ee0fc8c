/*
 * Types a pH and a hardness into the water quality screen and follows the intent it starts to the
 * mix order screen, then reads what that screen shows. orderAfterTyping builds the two activities
 * in turn, handing the first one's started intent to the second unchanged, so the values travel
 * only through that intent's extras.
 */
package com.obmenia.ligier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WaterQualityActivityTest extends AppTest {

    /**
     * The mix holds one herbicide and LIGIER PH BIO, the pH adjuvant that MixTest shows makes a
     * mix check its pH and water.
     */
    private MixOrderActivity orderAfterTyping(String ph, String hardness) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WaterQualityActivity.class)
                .putExtra("MIX", mixOf("Glifosato 48% SL", "LIGIER PH BIO"));
        WaterQualityActivity activity = Robolectric.buildActivity(WaterQualityActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.phEditText)).setText(ph);
        ((EditText) activity.findViewById(R.id.hardnessEditText)).setText(hardness);
        // The handler is called directly with a null view rather than through a click on a button.
        activity.buttonSelected(null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MixOrderActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MixOrderActivity.class, next).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void reportedWaterReachesTheOrderScreenWithItsDose() throws Exception {
        MixOrderActivity order = orderAfterTyping("9.5", "700");
        assertEquals("9.5", text(order, R.id.water_ph_value));
        assertEquals("700", text(order, R.id.water_hardness_value));
        // 9.5 and 700 fall in the bands for which MixTest expects a dose of 75.
        assertEquals("75 cc / 100 litros de caldo", text(order, R.id.water_dose_recomendation));
    }

    @Test
    public void blankFieldsLeaveTheWaterSectionOut() throws Exception {
        MixOrderActivity order = orderAfterTyping("", "");
        // With both fields blank, the section is missing from the order screen's view tree, so
        // findViewById returns null rather than a hidden view.
        assertNull(order.findViewById(R.id.water_quality_section));
    }
}
