/*
 * Turns a map of categories to their products into one flat list: each category is a header row
 * followed by its products sorted by name. Categories are iterated in ascending getOrder.
 * Positions are not stored; getCount, getItem and the view methods walk the map each time. Callers
 * change a category's rows through update.
 */
package com.obmenia.ligier;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmenia.ligier.model.BaseEntity;
import com.obmenia.ligier.model.Category;
import com.obmenia.ligier.model.Mix;
import com.obmenia.ligier.model.Product;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class NewMixAdapter extends BaseAdapter {

	private Context context;

	/**
	 * The comparator subtracts order values, so categories come out in ascending getOrder.
	 */
	private SortedMap<Category, Collection<Product>> items = new TreeMap<Category, Collection<Product>>(
			new Comparator<Category>() {
				@Override
				public int compare(Category lhs, Category rhs) {
					return lhs.getOrder() - rhs.getOrder();
				}
			});

	private LayoutInflater inflater;

	/**
	 * The constructor fills the map without notifying, since the adapter is not yet attached to a
	 * list.
	 */
	public NewMixAdapter(Context context, Mix mix,	Collection<Category> categories) {

		for (Category category : categories) {
			update(mix.getProducts(category), category, false);
		}

		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The products are copied before sorting, so the caller's collection is not reordered; put
	 * replaces any earlier entry for the category.
	 */
	public void update(Collection<Product> products, Category category, boolean notifyChanges) {
		List<Product> categoryProducts = new ArrayList<Product>(products);

		Collections.sort(categoryProducts, new Comparator<Product>() {

			@Override
			public int compare(Product lhs, Product rhs) {
				return lhs.getName().compareTo(rhs.getName());
			}
		});

		items.put(category, categoryProducts);
		if (notifyChanges) {
			notifyDataSetChanged();
		}
	}

	public void update(Collection<Product> products, Category category) {
		update(products, category, true);
	}

	@Override
	public int getCount() {
		// Each category adds one header plus its products: categories with 3 and 0 products give 4
		// + 1 = 5 rows.
		int count = 0;

		for (Category category : items.keySet()) {
			count += items.get(category).size() + 1;
		}

		return count;
	}

	@Override
	public BaseEntity getItem(int position) {
		BaseEntity entity = null;
		int index = 0;

		// With categories A (2 products) and B (1 product), the rows are 0 A, 1 and 2 A's
		// products, 3 B, 4 B's product. For position 4, A's range 0..2 misses, so index becomes 3;
		// B's range 3..4 matches, and index steps to 4 at B's first product.
		for (Category category : items.keySet()) {
			if (position >= index
					&& position <= (items.get(category).size() + index)) {

				if (position == index) {
					entity = category;
					break;
				}

				index++;

				for (Product product : items.get(category)) {

					if (position == index) {
						entity = product;
						break;
					}
					index++;
				}

			} else {
				index += items.get(category).size() + 1;
			}

			if (entity != null) {
				break;
			}

		}

		// A position past the last row leaves the result null.
		return entity;
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {

		// -1 is kept only for an entity that is neither a category nor a product.
		int type = -1;
		BaseEntity entity = getItem(position);

		if (entity instanceof Category) {
			//header
			type = 0;
		} else if (entity instanceof Product) {
			//item
			type = 1;
		}


		return type;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseEntity entity = getItem(position);

		if (entity instanceof Category) {

			Category category = (Category) entity;

			// The list reuses views per view type, so a recycled header view only comes back for
			// header rows.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.header_new_mix, null);
			}

			TextView titleText = (TextView) convertView
					.findViewById(R.id.category);
			titleText.setText(category.getName());

			TextView detailText = (TextView) convertView
					.findViewById(R.id.detail);
			// The detail shows selected against allowed, e.g. "2/3".
			detailText.setText(items.get(category).size() + "/"	+ category.getMaxProducts());

		} else if (entity instanceof Product) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_new_mix_product,
						null);
			}

			Product product = (Product) entity;

			// The product row layout's root is used directly as the TextView.
			TextView name = (TextView) convertView;
			name.setText(product.getName());
		}

		return convertView;
	}
}
