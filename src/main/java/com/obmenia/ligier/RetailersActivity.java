/*
 * On creation, loads every Retailer through the helper's DAO on the main thread and lists each
 * one's name, address and telephones. Tapping a row builds a geo URI from that retailer's latitude
 * and longitude and starts ACTION_VIEW with it, leaving the map to whichever app handles that.
 */
package com.obmenia.ligier;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obmenia.ligier.model.Retailer;

import java.sql.SQLException;
import java.util.List;

/**
 * Lists the retailers stored in the database; tapping one opens its location on a map.
 */
public class RetailersActivity extends ObmeniaListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.retailers));

		List<Retailer> retailers;
		// The checked SQLException is rethrown unchecked, so a failed query stops the screen at
		// creation instead of showing an empty list.
		try {
			retailers = getHelper().getDao(Retailer.class).queryForAll();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}

		// getView is overridden so that three fields are filled from each Retailer, instead of the
		// single toString text a plain ArrayAdapter binds.
		setListAdapter(new ArrayAdapter<Retailer>(this, R.layout.row_retailer, retailers) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_retailer, parent, false);
				}
				Retailer retailer = getItem(position);
				((TextView) convertView.findViewById(R.id.name)).setText(retailer.getName());
				((TextView) convertView.findViewById(R.id.address)).setText(retailer.getAddress());
				((TextView) convertView.findViewById(R.id.telephones)).setText(retailer.getTelephones());
				return convertView;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter's item at the tapped position is the Retailer whose row was clicked.
		Retailer retailer = (Retailer) getListAdapter().getItem(position);
		// Latitude comes first, for example latitude -33.5 and longitude -60.25 give
		// "geo:-33.5,-60.25".
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("geo:" + retailer.getLatitude() + "," + retailer.getLongitude()));
		startActivity(intent);
	}
}
