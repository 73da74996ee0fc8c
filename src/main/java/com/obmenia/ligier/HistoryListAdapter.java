/*
 * Binds each saved Mix from an ORMLite cursor to a row showing its name, its date as
 * day/month/year with 12-hour time, and three buttons. A click on a button reports a fixed Action
 * and the row's Mix to the ActionListener given at construction. The adapter carries out none of
 * the actions itself.
 */
package com.obmenia.ligier;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmenia.ligier.model.Mix;
import com.j256.ormlite.android.apptools.OrmLiteCursorAdapter;

/**
 * Rows of the saved mixes, each with its name, its date and buttons that report an action on it.
 */
public class HistoryListAdapter extends OrmLiteCursorAdapter<Mix, View> {

	/**
	 * Implemented by the hosting screen, which decides what each reported action does with the
	 * mix.
	 */
	public interface ActionListener {

		enum Action {
			SHOW_DETAILS,
			SEND_EMAIL,
			DELETE
		}

		void onAction(Action action, Mix mix);
	}

	/**
	 * Only the constructor assigns it, and every row's click handlers share it.
	 */
	private ActionListener listener;

	public HistoryListAdapter(Context context, ActionListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.row_history, parent, false);
	}

	@Override
	public void bindView(View view, Context context, final Mix mix) {
		((TextView) view.findViewById(R.id.name)).setText(mix.getName());
		((TextView) view.findViewById(R.id.date)).setText(DateFormat.format("dd/MM/yyyy hh:mm", mix.getDate()));

		// Recycled rows come back here, so the click listeners are replaced on each bind. Without
		// that, a reused row would report the mix it showed before.
		bindAction(view.findViewById(R.id.show_details), ActionListener.Action.SHOW_DETAILS, mix);
		bindAction(view.findViewById(R.id.send_email), ActionListener.Action.SEND_EMAIL, mix);
		bindAction(view.findViewById(R.id.delete), ActionListener.Action.DELETE, mix);
	}

	private void bindAction(View button, final ActionListener.Action action, final Mix mix) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mix is the one captured when the row was last bound, not one read from the
				// cursor at click time.
				listener.onAction(action, mix);
			}
		});
	}
}
