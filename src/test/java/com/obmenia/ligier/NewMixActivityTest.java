/*
 * Covers the new-mix screen, started with a manual forecast of 20, 50 and 10. The list shows
 * category headers with a picked-over-maximum count and, under each header, the products picked
 * for it. Picks are simulated by handing the screen a result as the product picker would. Ordering
 * is refused with a dialog while no adjuvant is picked, and picks survive recreation. With an
 * adjuvant, a tip dialog appears; confirming it starts MixOrderActivity with the picked products
 * and the forecast. startNewMix and rows are package-visible so ProductsActivityTest can reuse
 * them.
 */
package com.obmenia.ligier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obmenia.ligier.model.Category;
import com.obmenia.ligier.model.Forecast;
import com.obmenia.ligier.model.Mix;
import com.obmenia.ligier.model.Product;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class NewMixActivityTest extends AppTest {

    /**
     * Shared with ProductsActivityTest, which opens the picker from this screen.
     */
    static NewMixActivity startNewMix() {
        return buildNewMix().setup().get();
    }

    /**
     * ManualWeatherActivityTest shows these values rate green there: temperature 20, humidity 50,
     * wind 10.
     */
    private static ActivityController<NewMixActivity> buildNewMix() {
        Forecast forecast = new Forecast();
        forecast.setTemperature(20);
        forecast.setHumidity(50);
        forecast.setWindSpeed(10);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMixActivity.class)
                .putExtra("MANUAL_FORECAST", forecast);
        return Robolectric.buildActivity(NewMixActivity.class, intent);
    }

    /** Each row's texts: a header's name and count, a product's name. */
    static String rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Product rows are plain TextViews. Header rows are layouts holding a category view
            // and a detail view.
            if (row instanceof TextView) {
                rows.append(((TextView) row).getText()).append('|');
            } else {
                // A header named "Herbicidas" with detail "0/4" adds "Herbicidas 0/4|".
                rows.append(((TextView) row.findViewById(R.id.category)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.detail)).getText()).append('|');
            }
        }
        return rows.toString();
    }

    private static String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Hands the picker's answer for the category at that row back, as ProductsActivity does. */
    private static void pick(NewMixActivity activity, int row, String... names) throws Exception {
        // Clicking a header row starts the picker, and the request carries that header's category.
        shadowOf(activity.getListView()).performItemClick(row);
        Intent request = shadowOf(activity).getNextStartedActivity();
        ArrayList<Product> products = new ArrayList<>();
        for (String name : names) {
            products.add(product(name));
        }
        // The result echoes the request's category so the screen can place the products under the
        // matching header.
        Intent result = new Intent().putExtra("PRODUCTS", products)
                .putExtra("CATEGORY", (Category) request.getSerializableExtra("CATEGORY"));
        // The result is delivered as if the picker had finished with RESULT_OK.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
    }

    @Test
    public void listsCategoriesAndOrdersOnlyWithAnAdjuvant() throws Exception {
        // The controller is kept so the activity can be recreated later in the test.
        ActivityController<NewMixActivity> controller = buildNewMix().setup();
        NewMixActivity activity = controller.get();
        assertEquals("Herbicidas 0/4|Insecticidas 0/4|Fungicidas y otros 0/6|Coadyuvantes 0/2|",
                rows(activity.getListView()));

        activity.findViewById(R.id.mixOrderButton).performClick();
        assertEquals(activity.getString(R.string.noAdjuvants), latestDialogMessage());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Header rows come first. After one herbicide is picked, the rows are Herbicidas, the
        // herbicide, Insecticidas, Fungicidas y otros and Coadyuvantes, so the adjuvant header is
        // row 4.
        pick(activity, 0, "Glifosato 48% SL");
        pick(activity, 4, "LIGIER PH BIO");
        assertEquals("Herbicidas 1/4|Glifosato 48% SL|Insecticidas 0/4|Fungicidas y otros 0/6|Coadyuvantes 1/2|"
                + "LIGIER PH BIO|", rows(activity.getListView()));
        // Turning the device keeps the picked products.
        activity = controller.recreate().get();
        assertEquals("Herbicidas 1/4|Glifosato 48% SL|Insecticidas 0/4|Fungicidas y otros 0/6|Coadyuvantes 1/2|"
                + "LIGIER PH BIO|", rows(activity.getListView()));

        // With an adjuvant picked, the click only shows a tip. Nothing starts until the tip is
        // confirmed.
        activity.findViewById(R.id.mixOrderButton).performClick();
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.tipNewMix), latestDialogMessage());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(MixOrderActivity.class.getName(), order.getComponent().getClassName());
        Mix mix = (Mix) order.getSerializableExtra("MIX");
        // The mix holds the products in the order they were picked, not in mixing order.
        assertEquals(Arrays.asList("Glifosato 48% SL", "LIGIER PH BIO"),
                Arrays.asList(mix.getProducts().get(0).getName(), mix.getProducts().get(1).getName()));
        // The manual forecast from the starting intent travels with the mix.
        assertEquals(Integer.valueOf(20), mix.getManualForecast().getTemperature());
    }
}
