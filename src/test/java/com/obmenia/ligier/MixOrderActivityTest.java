/*
 * Opens the order screen with a three-product mix in the MIX extra. It checks the count of 3 and
 * that the rows are numbered from 1 in mixing order. It then saves the mix under a typed name,
 * expects a return to the main screen, and finds the mix in a new history screen.
 */
package com.obmenia.ligier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MixOrderActivityTest extends AppTest {

    @Test
    public void listsTheMixInOrderAndSavesItUnderTheTypedName() throws Exception {
        // The products are given out of mixing order, so the row checks prove the screen reorders
        // them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MixOrderActivity.class)
                .putExtra("MIX", mixOf("Glifosato 48% SL", "LIGIER PH BIO", "Atrazina 50% SC"));
        MixOrderActivity activity = Robolectric.buildActivity(MixOrderActivity.class, intent).setup().get();
        assertEquals("3", ((TextView) activity.findViewById(R.id.count)).getText().toString());

        ListView list = activity.getListView();
        String[] order = {"LIGIER PH BIO", "Atrazina 50% SC", "Glifosato 48% SL"};
        for (int i = 0; i < order.length; i++) {
            // Each row is built fresh from the adapter, so the checks do not depend on which rows
            // the list has laid out.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(String.valueOf(i + 1), ((TextView) row.findViewById(R.id.position)).getText().toString());
            assertEquals(order[i], ((TextView) row.findViewById(R.id.name)).getText().toString());
        }

        ((EditText) activity.findViewById(R.id.name)).setText("Lote 7 barbecho");
        activity.findViewById(R.id.save).performClick();
        // Saving is expected to lead back to the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A new history screen reads the mix back from the database. Its list fills
        // asynchronously, hence the wait.
        final HistoryActivity history = Robolectric.setupActivity(HistoryActivity.class);
        waitFor(() -> history.getListAdapter().getCount() == 1);
        assertEquals("Lote 7 barbecho", ((HistoryListAdapter) history.getListAdapter()).getTypedItem(0).getName());
    }
}
