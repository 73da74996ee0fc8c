/*
 * Shows products in the order of the list it is given, numbered from 1, so the first item reads
 * "1". It does no sorting of its own.
 */
package com.obmenia.ligier;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obmenia.ligier.model.Product;

import java.util.List;

/**
 * Lists the mix's products in mixing order, each row with its place in that order and its name.
 */
public class MixOrderAdapter extends ArrayAdapter<Product> {

	/**
	 * Kept because getView is overridden and inflates rows itself rather than relying on the
	 * superclass.
	 */
	private int resource;

	public MixOrderAdapter(Context context, int resource, List<Product> products) {
		super(context, resource, products);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows are inflated. A recycled row is rebound in place.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}

		((TextView) convertView.findViewById(R.id.position)).setText(String.valueOf(position + 1));
		((TextView) convertView.findViewById(R.id.name)).setText(getItem(position).getName());

		return convertView;
	}
}
