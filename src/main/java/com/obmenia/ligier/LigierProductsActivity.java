/*
 * Shows the products of one category as a multiple-choice list, with the ones already in a mix
 * checked. The category and the mix's products arrive as serializable intent extras. A cursor
 * loader queries the Product table filtered by that category and sorted by name. An ORMLite cursor
 * adapter binds each row and checks it when the passed collection contains that product.
 */
package com.obmenia.ligier;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmenia.ligier.db.ProductsDAO;
import com.obmenia.ligier.model.Category;
import com.obmenia.ligier.model.Product;
import com.j256.ormlite.android.apptools.OrmLiteCursorAdapter;
import com.j256.ormlite.android.apptools.OrmLiteCursorLoader;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Collection;

public class LigierProductsActivity extends ObmeniaListActivity {

	
	/**
	 * Read from the "CATEGORY" extra; the loader's query filters on it.
	 */
	private Category category;
	/**
	 * Products already in the mix, from the "PRODUCTS" extra; bindView matches rows against it
	 * with contains, so the matching depends on Product's equals.
	 */
	private Collection<Product> mixProducts;
	private ProductsDAO productsDAO;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_products);
		
		Intent intent = getIntent();
		category = (Category) intent.getSerializableExtra("CATEGORY");
		// This cast is unchecked, which is why onCreate suppresses the warning.
		mixProducts = (Collection<Product>) intent.getSerializableExtra("PRODUCTS");
		
		setTitle(getString(R.string.products));
		
		try {
			productsDAO = getHelper().getDao(Product.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}

		final LayoutInflater inflater = LayoutInflater.from(this);
		// TextView is the bound view type because simple_list_item_multiple_choice inflates to a
		// CheckedTextView.
		final OrmLiteCursorAdapter<Product, TextView> adapter = new OrmLiteCursorAdapter<Product, TextView>(this) {

			@SuppressLint("InflateParams")
			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				// Inflating with no parent leaves the row unattached so the list view can add it
				// itself; that is why the lint warning is suppressed.
				return inflater.inflate(android.R.layout.simple_list_item_multiple_choice, null, false);
			}

			@Override
			public void bindView(TextView view, Context context, Product product) {
				if(mixProducts.contains(product)) {
					// During binding the adapter's cursor sits on the row being bound, so its
					// position is the list position whose check state gets set.
					getListView().setItemChecked(getCursor().getPosition(), true);
				}
				view.setText(product.getName());
			}
		};
		setListAdapter(adapter);

		getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {
			@Override
			public Loader<Cursor> onCreateLoader(int id, Bundle args) {
				PreparedQuery<Product> preparedQuery;
				try {
					QueryBuilder<Product, ?> queryBuilder = productsDAO.queryBuilder();
					// Passing true sorts the names ascending.
					Where<Product, ?> where = queryBuilder.orderBy("name", true).where();
					where.eq("category_id", category);
					preparedQuery = where.prepare();
				} catch (SQLException e) {
					throw new RuntimeException(e);
				}
				return new OrmLiteCursorLoader<Product>(LigierProductsActivity.this, productsDAO, preparedQuery);
			}

			@Override
			public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
				adapter.changeCursor(data, ((OrmLiteCursorLoader<Product>) loader).getQuery());
			}

			@Override
			public void onLoaderReset(Loader<Cursor> loader) {
				adapter.changeCursor(null, null);
			}
		});
	}
}
