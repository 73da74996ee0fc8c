/*
 * Shows a finished mix received in the "MIX" extra, lets the user name it, and saves it through
 * MixDAO before returning to MainActivity. The product count and a list of products sorted by
 * getProductsSorted are filled in first. The water quality section is removed from the layout when
 * the mix cannot report it; inside it, the dose recommendation is removed when the mix has no
 * herbicides.
 */
package com.obmenia.ligier;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obmenia.ligier.db.MixDAO;
import com.obmenia.ligier.model.Mix;

import java.sql.SQLException;

public class MixOrderActivity extends ObmeniaListActivity {

	private Mix mix;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mix_order);

		// The cast assumes the caller always puts a Mix under "MIX", as NewMixActivity does.
		mix = (Mix) getIntent().getSerializableExtra("MIX");
		setTitle(getString(R.string.mixOrder));

		final EditText nameEditText = (EditText) findViewById(R.id.name);
		nameEditText.setText(mix.getName());

		TextView countTextView = (TextView) findViewById(R.id.count);
		countTextView.setText(String.valueOf(mix.getProducts().size()));

		// The list height is fixed at 60 dp per product, so 3 products give 180 dp, scaled to
		// pixels by the screen density.
		View listView = findViewById(android.R.id.list);
		float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				mix.getProducts().size() * 60, getResources().getDisplayMetrics());
		listView.getLayoutParams().height = (int) pixels;

		setListAdapter(new MixOrderAdapter(this, R.layout.row_mix_order, mix
				.getProductsSorted()));

		Button button = (Button) findViewById(R.id.save);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					MixDAO dao = getHelper().getDao(Mix.class);
					// The name is read at click time, so edits made after the screen opened are
					// the ones stored.
					mix.setName(nameEditText.getText().toString());
					dao.create(mix);
					
					Intent intent = new Intent(MixOrderActivity.this, MainActivity.class);
					// With both flags, an existing MainActivity in the task is brought back and
					// the activities above it are finished, so this screen and the mix editor
					// leave the back stack.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

					startActivity(intent);
				} catch (SQLException e) {
					// onClick cannot throw a checked exception, so a database failure is rethrown
					// unchecked.
					throw new RuntimeException(e);
				}
			}
		});

		// The section is taken out of its parent rather than hidden, so it takes no space in the
		// layout.
		if (!mix.canReportWaterQuality()) {
			View view = findViewById(R.id.water_quality_section);
			((ViewGroup) view.getParent()).removeView(view);

		} else {
			TextView waterPhTextView = (TextView) findViewById(R.id.water_ph_value);
			waterPhTextView.setText(mix.getWaterPh().toString());

			TextView waterHardnessTextView = (TextView) findViewById(R.id.water_hardness_value);
			waterHardnessTextView
					.setText(mix.getWaterHardness().toString());

			if (!mix.hasHerbicides()) {
				View view = findViewById(R.id.water_quality_recomendation_section);
				((ViewGroup) view.getParent()).removeView(view);

			} else {
				TextView textView = (TextView) findViewById(R.id.water_dose_recomendation);
				// The dose is shown with its unit appended.
				textView.setText(mix.requiredDose() + " cc / 100 litros de caldo");
			}

		}

	}

}
