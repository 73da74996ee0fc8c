/*
 * Binds product rows from an ORMLite cursor, using one of two layouts. Adjuvant rows show a logo,
 * an image and a description that is expanded only while checked. Other rows show just the name.
 * The checked state lives in a sparse array keyed by product id; it is seeded in the constructor,
 * toggled by row clicks, capped at maxProducts, and read back through getSelectedIds. The view
 * type and layout are chosen by mapping the cursor row with the query passed in through
 * changeCursor.
 */
package com.obmenia.ligier;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.util.LongSparseArray;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmenia.ligier.model.Product;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.android.apptools.OrmLiteCursorAdapter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

public class ProductsListAdapter extends OrmLiteCursorAdapter<Product, View> {

    private LayoutInflater inflater;
    private int targetDensity;
    /**
     * Keys and values hold the same id; only a key's presence marks a product as checked.
     */
    private LongSparseArray<Long> selectedIds = new LongSparseArray<Long>();
    /**
     * The most products that may be checked at once; a click past it shows an alert instead.
     */
    private int maxProducts;

    public ProductsListAdapter(Context context, Collection<Product> products, int maxProducts) {
        super(context);
        targetDensity = context.getResources().getDisplayMetrics().densityDpi;
        inflater = LayoutInflater.from(context);

        this.maxProducts = maxProducts;

        for (Product product : products) {
            selectedIds.put(product.getId(), product.getId());
        }
    }

    @Override
    public void bindView(final View view, final Context context, final Product item) {

        // The check state is looked up by product id rather than position, so it survives view
        // reuse and changes to the filter.
        boolean selected = selectedIds.get(item.getId()) != null;

        CheckBox checkbox = ((CheckBox) view.findViewById(R.id.checkBox));
        checkbox.setChecked(selected);

        Log.d(getClass().getName(), "ID " + item.getId() + " is " + selected);

        if (item.isAdjuvant()) {
            ImageView imageLogoView = (ImageView) view.findViewById(R.id.image_logo);
            // getIdentifier turns the drawable name stored on the product into a resource id at
            // run time.
            imageLogoView.setImageResource(context.getResources().getIdentifier(item.getLogoImageName(), "drawable", context.getPackageName()));

            ImageView imageProductView = (ImageView) view.findViewById(R.id.image_product);
            imageProductView.setImageResource(context.getResources().getIdentifier(item.getProductImageName(), "drawable", context.getPackageName()));

            TextView description = ((TextView)  view.findViewById(R.id.description));
            description.setText(item.getDescription());
            // The description is given zero height unless the product is checked, so only checked
            // adjuvants show it.
            description.setLayoutParams(new LinearLayout.LayoutParams(
                        description.getLayoutParams().width,
                        selected ? LinearLayout.LayoutParams.WRAP_CONTENT : 0
                    ));
        } else {
            TextView nameTextView = (TextView) view.findViewById(R.id.name);
            nameTextView.setText(item.getName());
        }

        // The listener is set again on every bind because it captures this row's item.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox checkbox = ((CheckBox) view.findViewById(R.id.checkBox));

                Long id = item.getId();

                // An unchecked box means the click is selecting; with maxProducts 2 and two ids
                // checked, a third product gets the alert and stays unchecked.
                if (!checkbox.isChecked()) {
                    if (selectedIds.size() == maxProducts && selectedIds.get(id) == null) {
                        // El maximo de productos para esta categoria ha sido alcanzado.
                        // Se aborta la accion.

                        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                        alertDialog.setMessage(context.getString(R.string.maxProducts));
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok),
                                (DialogInterface.OnClickListener) null);
                        alertDialog.show();

                        return;
                    }
                    // The map is changed before the box toggles, so the box always matches the
                    // stored selection.
                    selectedIds.put(id, id);

                } else {
                    selectedIds.remove(id);
                }
                checkbox.toggle();

                Log.d(getClass().getName(), "Selected ids: " + getSelectedIds());

                TextView description = ((TextView)  view.findViewById(R.id.description));
                // The null check covers row layouts without a description view.
                if (description != null) {
                    description.setLayoutParams(new LinearLayout.LayoutParams(
                            description.getLayoutParams().width,
                            checkbox.isChecked() ? LinearLayout.LayoutParams.WRAP_CONTENT : 0
                    ));
                }
            }
        });
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep recycled adjuvant and plain rows from being bound to the wrong layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Product item;
        // The type is that of the row at position, so the cursor is moved there first.
        getCursor().moveToPosition(position);
        try {
            // The row is mapped through the query the loader supplied with the cursor.
            item = preparedQuery.mapRow(new AndroidDatabaseResults(getCursor(), null, false));
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        // 0 marks an adjuvant row and 1 any other row, matching the layouts newView inflates.
        return item.isAdjuvant() ? 0 : 1;
    }

    @SuppressLint("InflateParams")
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view;
        Product item;
        try {
            // The cursor is already positioned on the row to build.
            item = preparedQuery.mapRow(new AndroidDatabaseResults(cursor, null, false));
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        if (item.isAdjuvant()) {
            view = inflater.inflate(R.layout.row_ligier_product, null, false);
        } else {
            view = inflater.inflate(R.layout.row_product, null, false);
        }

        return view;
    }

    public Collection<Long> getSelectedIds() {
        // keyAt walks the keys in ascending order, so the ids come out sorted.
        Collection<Long> ids = new ArrayList<Long>(selectedIds.size());
        for (int i = 0; i < selectedIds.size(); i++) {
            ids.add(selectedIds.keyAt(i));
        }
        return ids;
    }
}
