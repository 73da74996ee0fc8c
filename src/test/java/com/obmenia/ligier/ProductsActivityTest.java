/*
 * Covers the product picker. The first test opens it from the new mix's herbicide header and finds
 * eight herbicides. Five taps stop at four selected, with a maximum dialog. A search for "SL"
 * narrows the list to three. Confirming finishes with a result that the new mix shows as 4/4. The
 * second test opens it for adjuvants with a MIX extra and checks that the adjuvants offered depend
 * on the mix's products.
 */
package com.obmenia.ligier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;

import com.obmenia.ligier.model.Category;
import com.obmenia.ligier.model.Mix;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class ProductsActivityTest extends AppTest {

    /**
     * The list loads asynchronously, so the picker is returned only once it has at least one row.
     */
    private static ProductsActivity startPicker(Intent intent) throws Exception {
        final ProductsActivity activity = Robolectric.buildActivity(ProductsActivity.class, intent).setup().get();
        waitFor(() -> activity.getListAdapter().getCount() > 0);
        return activity;
    }

    /** The listed products' names, each with its category's name. */
    private static List<String> listed(ProductsActivity activity) {
        // getTypedItem gives the Product behind each row, so names come from the data rather than
        // from the views.
        ProductsListAdapter adapter = (ProductsListAdapter) activity.getListAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(adapter.getTypedItem(i).getCategory().getName() + ": " + adapter.getTypedItem(i).getName());
        }
        return names;
    }

    @Test
    public void picksHerbicidesUpToTheMaximumAndHandsThemBack() throws Exception {
        NewMixActivity newMix = NewMixActivityTest.startNewMix();
        shadowOf(newMix.getListView()).performItemClick(0);
        Intent request = shadowOf(newMix).getNextStartedActivity();
        final ProductsActivity activity = startPicker(request);
        assertEquals(List.of("Herbicidas: 2,4-D Ester 100% EC", "Herbicidas: Atrazina 50% SC",
                "Herbicidas: Cletodim 24% EC", "Herbicidas: Dicamba 57.8% SL", "Herbicidas: Diquat 20% SL",
                "Herbicidas: Glifosato 48% SL", "Herbicidas: Glifosato 75% WG", "Herbicidas: Metsulfuron 60% WG"),
                listed(activity));

        ListView list = activity.getListView();
        ProductsListAdapter adapter = (ProductsListAdapter) activity.getListAdapter();
        // The header allows 4, so the fifth tap goes over the maximum.
        for (int i = 0; i < 5; i++) {
            adapter.getView(i, null, list).performClick();
        }
        assertEquals(activity.getString(R.string.maxProducts),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The over-limit tap is refused: the selection stays at four.
        assertEquals(4, adapter.getSelectedIds().size());

        ShadowLooper.idleMainLooper();
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // Passing false applies the query without submitting it. Three names contain "SL", leaving
        // three rows.
        search.setQuery("SL", false);
        waitFor(() -> activity.getListAdapter().getCount() == 3);
        assertEquals(List.of("Herbicidas: Dicamba 57.8% SL", "Herbicidas: Diquat 20% SL", "Herbicidas: Glifosato 48% SL"),
                listed(activity));

        // Four products are handed back even though only three rows are visible, and one of them
        // is filtered out, so filtering keeps earlier selections.
        activity.buttonSelected(null);
        assertEquals(true, activity.isFinishing());
        // The picker's result intent is passed back to the new-mix screen as the system would.
        shadowOf(newMix).receiveResult(request, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals("Herbicidas 4/4|2,4-D Ester 100% EC|Atrazina 50% SC|Cletodim 24% EC|Dicamba 57.8% SL|"
                + "Insecticidas 0/4|Fungicidas y otros 0/6|Coadyuvantes 0/2|", NewMixActivityTest.rows(newMix.getListView()));
    }

    @Test
    public void listsOnlyTheAdjuvantsThatTheMixCallsFor() throws Exception {
        // The category comes from the database that DBHelper seeds.
        Category adjuvants = helper().getDao(Category.class).queryForEq("name", "Coadyuvantes").get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductsActivity.class)
                .putExtra("CATEGORY", adjuvants);

        // A mix of these three herbicides makes the picker offer exactly three adjuvants.
        Mix mix = mixOf("Atrazina 50% SC", "Cletodim 24% EC", "Diquat 20% SL");
        assertEquals(List.of("Coadyuvantes: LIGIER FULL", "Coadyuvantes: LIGIER GRASS BIO",
                "Coadyuvantes: LIGIER VERDE BIO"), listed(startPicker(intent.putExtra("MIX", mix))));

        // More than three called for: only the three that the picker names are offered.
        mix = mixOf("Glifosato 48% SL", "Atrazina 50% SC", "Diquat 20% SL", "Dicamba 57.8% SL");
        // The same intent is reused, and the MIX extra is replaced by the four-herbicide mix.
        assertEquals(List.of("Coadyuvantes: LIGIER CONTROL PH", "Coadyuvantes: LIGIER GRASS BIO",
                "Coadyuvantes: LIGIER PH BIO"), listed(startPicker(intent.putExtra("MIX", mix))));
    }
}
