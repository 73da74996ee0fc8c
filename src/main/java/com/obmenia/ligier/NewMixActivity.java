/*
 * Builds a new mix from the forecasts passed by the caller and shows the database categories with
 * the products chosen so far. Tapping a row opens ProductsActivity for that row's category with
 * request code 1. The returned selection replaces that category's products in the mix and
 * refreshes the adapter. The order and water quality buttons go on only when the mix has
 * adjuvants; otherwise an alert explains why. The mix is written to the saved state so a recreated
 * instance keeps it.
 */
package com.obmenia.ligier;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obmenia.ligier.model.BaseEntity;
import com.obmenia.ligier.model.Category;
import com.obmenia.ligier.model.Forecast;
import com.obmenia.ligier.model.Mix;
import com.obmenia.ligier.model.Product;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

public class NewMixActivity extends ObmeniaListActivity {

	/**
	 * The mix is shared by every listener here and is changed only in onActivityResult, from the
	 * products the product screen returns.
	 */
	private Mix mix;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_new_mix);

		// An instance recreated after a turn of the device takes back the mix it saved; a new one
		// builds the mix from the forecasts passed by the caller.
		if (savedInstanceState != null) {
			this.mix = (Mix) savedInstanceState.getSerializable("MIX");
		}
		// This branch also covers saved state that held no mix.
		if (this.mix == null) {
			this.mix = new Mix();
			mix.setDailyForecast((ArrayList<Forecast>) getIntent()
					.getSerializableExtra("DAILY_FORECAST"));
			mix.setHourlyForecast((ArrayList<Forecast>) getIntent()
					.getSerializableExtra("HOURLY_FORECAST"));
			mix.setManualForecast((Forecast) getIntent().getSerializableExtra(
					"MANUAL_FORECAST"));
		}

		try {
			// Every category in the database gets a header, each with the mix's current products
			// for it.
			ListAdapter listAdapter = new NewMixAdapter(
					this.getBaseContext(),
					mix,
					getHelper().getDao(Category.class)
							.queryForAll());
			setListAdapter(listAdapter);
		} catch (SQLException e) {
			// If the query fails, no adapter is set and the list stays empty.
			e.printStackTrace();
		}

		// Capture order button click
		((Button) findViewById(R.id.mixOrderButton))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						
						// Both onward buttons require at least one adjuvant in the mix.
						if (mix.hasAdjuvants()) {

							// When this check holds, a tip is shown first and the order screen
							// opens only from the dialog's OK button.
							if (mix.checkPHAndWater()) {
								// Show alert dialog
								AlertDialog.Builder builder = new AlertDialog.Builder(NewMixActivity.this);
								AlertDialog alertDialog = builder.create();
								alertDialog.setMessage(getString(R.string.tipNewMix));
								alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok),
										new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(
												NewMixActivity.this,
												MixOrderActivity.class);
										intent.putExtra("MIX", mix);
										startActivity(intent);
									}
								});
								alertDialog.show();
							} else {
								Intent intent = new Intent(
										NewMixActivity.this,
										MixOrderActivity.class);
								intent.putExtra("MIX", mix);
								startActivity(intent);
							}

						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(NewMixActivity.this);
							AlertDialog alertDialog = builder.create();
							alertDialog.setMessage(getString(R.string.noAdjuvants));
							// A null listener makes OK simply close the dialog.
							alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (DialogInterface.OnClickListener) null);
							alertDialog.show();
						}
					}
				});

		// Capture water quality button click
		((Button) findViewById(R.id.waterQualityButton))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The same adjuvant requirement guards the water quality screen.
						if (mix.hasAdjuvants()) {
							Intent intent = new Intent(
									NewMixActivity.this,
									WaterQualityActivity.class);
							intent.putExtra("MIX", mix);
							startActivity(intent);
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(NewMixActivity.this);
							AlertDialog alertDialog = builder.create();
							alertDialog.setMessage(getString(R.string.noAdjuvants));
							alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (DialogInterface.OnClickListener) null);
							alertDialog.show();							}
					}
				});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read back in onCreate.
		outState.putSerializable("MIX", mix);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Intent for activity product list
		Intent intent = new Intent(NewMixActivity.this, ProductsActivity.class);

		// A row is either a category header or a product, and both resolve to a category, so
		// tapping a product opens its own category's list.
		BaseEntity entity = ((NewMixAdapter) this.getListAdapter())
				.getItem(position);

		Category category;
		if (entity instanceof Category) {
			category = (Category) entity;

		} else {
			category = ((Product) entity).getCategory();
		}

		intent.putExtra("CATEGORY", category);
		intent.putExtra("MIX", mix);

		// Request code 1 is the one onActivityResult checks for.
		startActivityForResult(intent, 1);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {

			final Category category = (Category) data
					.getSerializableExtra("CATEGORY");

			// Removing first makes the result replace the category's selection: if it held A and B
			// and the screen returns B and C, the mix ends with B and C.
			mix.removeProductsFromCategory(category);

			final Collection<Product> products = (Collection<Product>) data
					.getSerializableExtra("PRODUCTS");

			mix.addProducts(products);

			// update with notification redraws the list so headers show the new counts.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((NewMixAdapter) NewMixActivity.this.getListAdapter())
							.update(products, category);
				}
			});
		}
	}

}
