/*
 * Lists the products of the category passed in, through an ORMLite cursor loader, and lets the
 * user check them in ProductsListAdapter. The mix's products already in that category start out
 * checked. Search text restarts the loader with a name filter. For the category named
 * Coadyuvantes, the query is narrowed to adjuvants required by the mix's products in other
 * categories. Leaving the screen reloads the checked products by id and returns them with the
 * category as the activity result.
 */
package com.obmenia.ligier;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SearchView;

import com.obmenia.ligier.db.ProductsDAO;
import com.obmenia.ligier.model.Category;
import com.obmenia.ligier.model.Mix;
import com.obmenia.ligier.model.Product;
import com.j256.ormlite.android.apptools.OrmLiteCursorLoader;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ProductsActivity extends ObmeniaListActivity {
    // ----- Fields ----- //
    private Category category;
    private Mix mix;
    private ProductsDAO productsDAO;
    private ProductsListAdapter adapter;
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    /**
     * Read in onCreateLoader on every load; it stays null until the user types in the search view.
     */
    private String filterText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);

        Intent intent = getIntent();
        category = (Category) intent.getSerializableExtra("CATEGORY");
        mix = (Mix) intent.getSerializableExtra("MIX");

        setTitle(getString(R.string.products));

        try {
            productsDAO = getHelper().getDao(Product.class);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }

        // Selection is toggled by the click listener each row gets in
        // ProductsListAdapter.bindView; this listener only logs.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d("", "selected " + i);
            }
        });

        // The adapter is seeded with the products the mix already has here and with the category's
        // maximum.
        adapter = new ProductsListAdapter(this, mix.getProducts(category), category.getMaxProducts());
        setListAdapter(adapter);

        final Activity activity = this;
        loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                PreparedQuery<Product> query = null;

                try {
                    QueryBuilder<Product, ?> queryBuilder = productsDAO.queryBuilder();
                    // Rows are limited to the category and sorted by name ascending.
                    Where<Product, ?> where = queryBuilder.orderBy("name", true)
                            .where().eq("category_id", category);

                    // SelectArg binds the pattern as a query parameter; the % wrapping matches
                    // anywhere in the name, so "ph" becomes "%ph%".
                    if (StringUtils.isNoneBlank(filterText)) {
                        where.and().like("name", new SelectArg("%" + filterText + "%"));
                    }

                    if ("Coadyuvantes".equals(category.getName())) {
                        // manage special case for adjuvants.
                        Set<Product> adjuvants = new HashSet<Product>();
                        // Products of the adjuvant category itself are skipped, so only the needs
                        // of the other products count; the set drops duplicates as judged by
                        // Product's equals.
                        for (Product product : mix.getProducts()) {
                            // skip products of the same category
                            if (!category.equals(product.getCategory())) {
                                adjuvants.addAll(product.getAdjuvants());
                            }
                        }
                        // with more than 3 required adjuvants only the three ligier adjuvants are shown
                        if (adjuvants.size() > 3) {
                            where.and().in("name",
                                    "Ligier Ph Bio".toUpperCase(),
                                    "Ligier Control Ph".toUpperCase(),
                                    "Ligier Grass Bio".toUpperCase());

                        } else if (adjuvants.size() > 0) {
                            // we query adjuvants specifying in order to exclude the others.
                            List<String> adjuvantNames = new ArrayList<String>();
                            // Names feed the IN clause; when the set is empty no name condition is
                            // added and every product of the category is listed.
                            for (Product product : adjuvants) {
                                adjuvantNames.add(product.getName());
                            }

                            where.and().in("name", adjuvantNames);
                        }
                    }

                    query = queryBuilder.prepare();

                } catch (SQLException ex) {
                    throw new RuntimeException(ex);
                }

                // The loader runs the prepared query and hands the cursor to onLoadFinished.
                return new OrmLiteCursorLoader<Product>(activity, productsDAO, query);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
                // The query goes with the cursor because the adapter maps each row through it.
                adapter.changeCursor(cursor, ((OrmLiteCursorLoader) cursorLoader).getQuery());
            }

            @Override
            public void onLoaderReset(Loader<Cursor> cursorLoader) {
                // On reset the adapter drops its cursor, so it no longer reads rows from it.
                adapter.changeCursor(null, null);
            }
        };

        // Loader id 0 is the same one restartLoader reruns on each search change.
        getLoaderManager().initLoader(0, null, loaderCallbacks);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.products, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String filterText) {
                // Returning false leaves the default submit handling, since filtering already
                // happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String filterText) {
                ProductsActivity.this.filterText = filterText;
                // Each change in the text reruns the query with the new filter.
                ProductsActivity.this.getLoaderManager().restartLoader(0, null, loaderCallbacks);
                return false;
            }
        });
        return true;
    }

    @Override
    public void onBackPressed() {
        try {
            ArrayList<Product> products = new ArrayList<Product>();
            // Ids come back in ascending order, and each is reloaded as a full Product from the
            // database.
            for (Long id : adapter.getSelectedIds()) {
                Product product = productsDAO.queryForId(id);
                products.add(product);
            }

            Intent intent = new Intent();
            intent.putExtra("PRODUCTS", products);
            intent.putExtra("CATEGORY", category);
            // The result must be set before super.onBackPressed finishes the activity, or the
            // caller would not receive it.
            setResult(Activity.RESULT_OK, intent);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        super.onBackPressed();
    }

    /**
     * Goes through the same path as the back key, so the result is set the same way.
     */
    public void buttonSelected(View view) {
        onBackPressed();
    }
}
