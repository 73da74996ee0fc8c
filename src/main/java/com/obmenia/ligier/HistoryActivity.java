/*
 * Lists saved mixes newest first and lets the user open, share or delete each one. A cursor loader
 * runs an ORMLite query over the Mix table, ordered by date descending, and passes the cursor to
 * the list adapter. The adapter reports row actions back through a listener. Deleting restarts the
 * same loader (id 0) so the list queries again. Sharing renders the mix into a PNG in private
 * storage and offers it through a content URI.
 */
package com.obmenia.ligier;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import com.obmenia.ligier.db.MixDAO;
import com.obmenia.ligier.model.Mix;
import com.j256.ormlite.android.apptools.OrmLiteCursorLoader;
import com.j256.ormlite.stmt.PreparedQuery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;

public class HistoryActivity extends ObmeniaListActivity {

	private HistoryListAdapter adapter;
	/**
	 * Assigned late in onCreate, but the action listener reads it only when a row action fires,
	 * which is after onCreate has returned, so a DELETE finds it set.
	 */
	LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_history);

		final MixDAO mixDAO;
		try {
			mixDAO = getHelper().getDao(Mix.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}

		
		adapter = new HistoryListAdapter(this,
				new HistoryListAdapter.ActionListener() {
					@Override
					public void onAction(Action action, Mix mix) {
						switch (action) {
						case SHOW_DETAILS:
							Intent intent = new Intent(
									HistoryActivity.this,
									MixDetailsActivity.class);
							// MixDetailsActivity reads the mix back from this same "MIX" key.
							intent.putExtra("MIX", mix);
							startActivity(intent);
							break;
						case SEND_EMAIL:
							sendEmail(mix);
							break;
						case DELETE:
							try {
								mixDAO.delete(mix);
							} catch (SQLException e) {
								throw new RuntimeException(e);
							}
							// Re-runs the query from onCreateLoader under id 0 so the deleted row
							// drops out of the list; without this the old cursor would keep
							// showing it.
							getLoaderManager().restartLoader(0, null, loaderCallbacks);
							break;
						}
					}
				});
		
		setListAdapter(adapter);

		loaderCallbacks = 
				new LoaderManager.LoaderCallbacks<Cursor>() {
					@Override
					public Loader<Cursor> onCreateLoader(int id, Bundle args) {
						PreparedQuery<Mix> preparedQuery;
						try {
							preparedQuery = mixDAO.queryBuilder()
									.orderBy("date", false).prepare();
						} catch (SQLException e) {
							throw new RuntimeException(e);
						}
						return new OrmLiteCursorLoader<>(
								HistoryActivity.this, mixDAO, preparedQuery);
					}

					@Override
					public void onLoadFinished(Loader<Cursor> loader,
							Cursor data) {
						// The adapter is given the prepared query along with the cursor so it can
						// map each row back to a Mix.
						adapter.changeCursor(data, ((OrmLiteCursorLoader<Mix>) loader).getQuery());
					}

					@Override
					public void onLoaderReset(Loader<Cursor> loader) {
						// Drops the adapter's hold on the cursor that the loader is about to
						// close.
						adapter.changeCursor(null, null);
					}
				};
		// Starts the load, or reconnects to the existing loader with id 0 after a configuration
		// change.
		getLoaderManager().initLoader(0, null, loaderCallbacks);
	}

	/**
	 * Each call overwrites the same private file, and MixDetailsActivity writes that file too, so
	 * only the latest report stays on disk.
	 */
	private void sendEmail(Mix mix) {

		Bitmap bitmap;
		try {
			bitmap = new Report(this, mix).asBitmap();

			FileOutputStream fos = getApplicationContext().openFileOutput(
					"obmenia-report.png", MODE_PRIVATE);
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100,
					fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		// Resolves the path of the file just written so the provider can turn it into a content
		// URI.
		File file = getApplicationContext().getFileStreamPath(
				"obmenia-report.png");
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/png");
		share.putExtra(Intent.EXTRA_SUBJECT, mix.getName());
		// Adds a fixed address as CC on every shared report.
		share.putExtra(Intent.EXTRA_CC, new String[] { "app@company.example" });
		// Lent to the receiving app through the app's provider; the file itself stays private.
		share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.obmenia.ligier.fileprovider", file));
		// Without this grant the receiving app cannot open the content URI.
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		// The chooser lets the user pick the sending app each time, titled with the chooseEmailApp
		// string.
		startActivity(Intent.createChooser(share,
				getString(R.string.chooseEmailApp)));
	}
}
