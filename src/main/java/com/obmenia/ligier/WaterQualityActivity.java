package com.obmenia.ligier;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obmenia.ligier.model.Mix;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

/**
 * Takes the water's pH and hardness for the mix received in the "MIX" extra and opens the order
 * screen with it. Blank fields leave the water quality unreported.
 */
public class WaterQualityActivity extends ObmeniaActivity {

	private Mix mix;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_water_quality);
		setTitle(getString(R.string.waterQuality));

		mix = (Mix) getIntent().getSerializableExtra("MIX");
	}

	public void buttonSelected(View view) {
		String ph = ((EditText) findViewById(R.id.phEditText)).getText().toString();
		String hardness = ((EditText) findViewById(R.id.hardnessEditText)).getText().toString();

		if (StringUtils.isNoneBlank(ph, hardness)) {
			mix.setWaterQuality(Integer.valueOf(hardness.trim()), new BigDecimal(ph.trim()));
		}

		Intent intent = new Intent(this, MixOrderActivity.class);
		intent.putExtra("MIX", mix);
		startActivity(intent);
	}
}
