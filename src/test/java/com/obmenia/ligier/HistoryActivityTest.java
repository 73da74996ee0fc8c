/*
 * Saves two mixes straight through the Mix DAO, opens the history screen and exercises each of a
 * row's three buttons. Show details opens MixDetailsActivity with the products in mixing order.
 * Send e-mail shares the report picture, from the details screen's menu as well as from the row.
 * Delete removes the row. The list fills asynchronously, so row counts are awaited with waitFor
 * before rows are read.
 */
package com.obmenia.ligier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obmenia.ligier.db.MixDAO;
import com.obmenia.ligier.model.Mix;

import java.io.File;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HistoryActivityTest extends AppTest {

    /**
     * Saving through the DAO rather than the screens lets the test set the date, given in epoch
     * milliseconds.
     */
    private static void save(String name, long date, String... products) throws Exception {
        Mix mix = mixOf(products);
        mix.setName(name);
        mix.setDate(new Date(date));
        MixDAO dao = helper().getDao(Mix.class);
        dao.create(mix);
    }

    /**
     * Checks that a share of the report went out through a chooser, with the picture written and
     * lent to the receiving app through the app's own provider.
     */
    private static void assertReportShared(Activity activity) {
        // The share is expected to first write a non-empty picture under this name in the app's
        // files directory.
        File report = new File(activity.getFilesDir(), "obmenia-report.png");
        assertTrue(report.length() > 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // Without the read grant, the receiving app could not open the content URI passed as the
        // stream.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("content://com.obmenia.ligier.fileprovider/reports/obmenia-report.png",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void listsShowsSendsAndDeletesSavedMixes() throws Exception {
        // 1000000000000 ms is earlier than 1100000000000 ms, so "Mezcla nueva" is the later of the
        // two mixes.
        save("Mezcla vieja", 1000000000000L, "Atrazina 50% SC", "LIGIER FULL");
        save("Mezcla nueva", 1100000000000L, "Glifosato 48% SL", "LIGIER PH BIO", "Atrazina 50% SC");

        HistoryActivity activity = Robolectric.setupActivity(HistoryActivity.class);
        final ListView list = activity.getListView();
        waitFor(() -> list.getAdapter().getCount() == 2);
        HistoryListAdapter adapter = (HistoryListAdapter) list.getAdapter();
        // Newest first: the mix with the later date is row 0, even though it was saved second.
        assertEquals("Mezcla nueva", adapter.getTypedItem(0).getName());
        assertEquals("Mezcla vieja", adapter.getTypedItem(1).getName());

        // A freshly built row for item 0 carries the same button bindings as a displayed one.
        View row = adapter.getView(0, null, list);
        row.findViewById(R.id.show_details).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(MixDetailsActivity.class.getName(), details.getComponent().getClassName());
        MixDetailsActivity detailsActivity = Robolectric.buildActivity(MixDetailsActivity.class, details).setup().get();
        assertEquals("Mezcla nueva", ((TextView) detailsActivity.findViewById(R.id.name)).getText().toString());
        ViewGroup products = (ViewGroup) detailsActivity.findViewById(R.id.products);
        // The products were saved in another order. The details screen lists them in mixing order,
        // each prefixed with its 1-based position.
        String[] order = {"1. LIGIER PH BIO", "2. Atrazina 50% SC", "3. Glifosato 48% SL"};
        assertEquals(order.length, products.getChildCount());
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], ((TextView) products.getChildAt(i)).getText().toString());
        }
        // The details screen's menu item and the row's send button are expected to produce the
        // same shared file and intent.
        shadowOf(detailsActivity).clickMenuItem(R.id.email);
        assertReportShared(detailsActivity);

        row.findViewById(R.id.send_email).performClick();
        assertReportShared(activity);

        // Deletion refreshes the list asynchronously, hence the wait. The remaining row is the
        // older mix.
        row.findViewById(R.id.delete).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Mezcla vieja", adapter.getTypedItem(0).getName());
    }
}
