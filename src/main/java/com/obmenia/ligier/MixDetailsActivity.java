/*
 * Shows one mix as a rendered report and lets the user share it as a PNG from the options menu.
 * The mix arrives serialized under the "MIX" extra and is kept in a field. It is rendered twice:
 * once as a view added to the layout, and again as a bitmap when the email item is chosen.
 */
package com.obmenia.ligier;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.obmenia.ligier.model.Mix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MixDetailsActivity extends ObmeniaActivity {

	private Mix mix;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_mix_details);

		mix = (Mix)getIntent().getSerializableExtra("MIX");
        
        ViewGroup layout = (ViewGroup)getWindow().findViewById(R.id.layout);
        layout.addView(new Report(this, mix).asView());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.mix_details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is reported as handled by returning true, whatever the superclass returned.
		super.onOptionsItemSelected(item);

		if (item.getItemId() == R.id.email) {
			sendEmail();
		}

		return true;
	}

	/**
	 * Writes the same private file name as HistoryActivity.sendEmail, so each share overwrites the
	 * previous report. The read grant lets the chosen app open the file through the provider URI.
	 */
	public void sendEmail() {
		Bitmap bitmap;
		try {
			bitmap = new Report(this, mix).asBitmap();


			FileOutputStream fos = getApplicationContext().openFileOutput("obmenia-report.png", MODE_PRIVATE);
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		File file = getApplicationContext().getFileStreamPath("obmenia-report.png");
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/png");
		share.putExtra(Intent.EXTRA_SUBJECT, mix.getName());
		// Adds a fixed CC address to every share.
		share.putExtra(Intent.EXTRA_CC, new String[]{"app@company.example"});
		// Lent to the receiving app through the app's provider; the file itself stays private.
		share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.obmenia.ligier.fileprovider", file));
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		startActivity(Intent.createChooser(share, getString(R.string.chooseEmailApp)));
	}
}
