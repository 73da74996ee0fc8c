/*
 * Starts the retailer list activity under Robolectric and checks that it lists the three seeded
 * retailers, with the second row's name and address. It then taps that row and checks that the
 * activity starts a view intent whose geo: URI holds that retailer's latitude and longitude.
 */
package com.obmenia.ligier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RetailersActivityTest extends AppTest {

    @Test
    public void listsTheSeededRetailersAndOpensOneOnTheMap() {
        RetailersActivity activity = Robolectric.setupActivity(RetailersActivity.class);
        ListView list = activity.getListView();
        assertEquals(3, list.getAdapter().getCount());

        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Campo Sur Insumos", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("Ruta 8 km 230 Venado Tuerto Santa Fe", ((TextView) row.findViewById(R.id.address)).getText().toString());

        // Position 1 is the row whose texts were read above, so the geo URI checked next must
        // carry that retailer's coordinates.
        shadowOf(list).performItemClick(1);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:-33.7457,-61.9688", map.getDataString());
    }
}
