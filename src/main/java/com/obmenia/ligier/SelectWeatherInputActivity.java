package com.obmenia.ligier;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Lets the user choose between the forecast for the current location and typing the weather in.
 */
public class SelectWeatherInputActivity extends ObmeniaActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_weather_input);
	}

	public void buttonSelected(View view) {
		Intent intent = null;
		switch(view.getId()) {
		case R.id.button_forecast:
			intent = new Intent(this, WeatherActivity.class);
			break;
		case R.id.button_manual:
			intent = new Intent(this, ManualWeatherActivity.class);
			break;
		}

		if(intent != null) {
			startActivity(intent);
		}
	}
}
