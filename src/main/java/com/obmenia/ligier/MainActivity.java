/*
 * Main menu screen: one click handler maps each button's id to the screen it opens, or to a phone
 * call.
 */
package com.obmenia.ligier;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class MainActivity extends ObmeniaActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}
	
	public void buttonSelected(View view) {
		// Stays null for any other view id, and then nothing is started.
		Intent intent = null;
		switch(view.getId()) {
		case R.id.button_weather:
			intent = new Intent(this, SelectWeatherInputActivity.class);
			break;
		case R.id.button_new_mix:
			intent = new Intent(this, NewMixActivity.class);
			break;
		case R.id.button_retailers:
			intent = new Intent(this, RetailersActivity.class);
			break;
		case R.id.button_history:
			intent = new Intent(this, HistoryActivity.class);
			break;
		case R.id.button_call:
			// ACTION_CALL dials at once rather than opening the dialer, and Android allows that
			// only with the CALL_PHONE permission.
			intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:+15555550100"));
			break;
		}
		
		if(intent != null) {
			startActivity(intent);
		}
	}
}
