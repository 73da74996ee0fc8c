/*
 * Seeds product categories, adjuvant products, CSV-listed products and retailers into the database
 * of a DBHelper, reading raw resources through the given Resources. It can run as an AsyncTask,
 * where doInBackground does the imports and onPostExecute notifies an optional listener on the
 * main thread, or be called directly, as DBHelper does. importProducts inserts four categories and
 * five adjuvants before the CSV rows that reference them. updateProducts instead looks these up by
 * name, inserts only CSV products whose name is not yet stored and adds adjuvant links to those
 * that are.
 */
package com.obmenia.ligier.db;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.obmenia.ligier.R;
import com.obmenia.ligier.model.Category;
import com.obmenia.ligier.model.Product;
import com.obmenia.ligier.model.Retailer;
import com.j256.ormlite.dao.Dao;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;

public class DataImporter extends AsyncTask<Void, Void, Void> {

    /**
     * Called from onPostExecute once both imports in doInBackground have returned.
     */
    public interface DataImporterListener {

        void onDataImporterFinished();

    }

    private DBHelper dbHelper;

    /**
     * Optional, and when it is null nobody is told that the background import has ended.
     */
    private DataImporterListener listener;

    private Resources resources;

    public DataImporter(DBHelper dbHelper, Resources resources) {
        this.dbHelper = dbHelper;
        this.resources = resources;
    }

    public Resources getResources() {
        return resources;
    }

    public void setListener(DataImporterListener listener) {
        this.listener = listener;
    }

    public DBHelper getDbHelper() {
        return dbHelper;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // importProducts creates categories without looking for existing ones, so each run adds
        // another set of categories and adjuvants.
        importProducts(R.raw.products_v2);
        importRetailers();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The field is read only when the task finishes, so a listener set after execute but
        // before completion is still called.
        if (listener != null) {
            listener.onDataImporterFinished();
        }
    }

    /**
     * Writes the categories and adjuvants first so that the products linking to them come later,
     * then parses the CSV resource. Any exception is only logged, so a failure partway keeps
     * whatever was already created.
     */
    public void importProducts(int resourceId) {
        try {
            Dao<Product, String> productDao = getDbHelper().getDao(Product.class);
            Dao<Category, String> categoryDao = getDbHelper().getDao(Category.class);

            Category fungicides = new Category("Fungicidas y otros", 6, 3);
            categoryDao.create(fungicides);

            Category herbicides = new Category("Herbicidas", 4, 1);
            categoryDao.create(herbicides);

            Category insecticides = new Category("Insecticidas", 4, 2);
            categoryDao.create(insecticides);

            Category adjuvants = new Category("Coadyuvantes", 2, 4);
            categoryDao.create(adjuvants);

            // Kept in a collection because each CSV row is checked against every adjuvant below.
            // The names are stored uppercased so that those checks compare upper case with upper
            // case.
            Collection<Product> ligierAdjuvants = new ArrayList<>();
            // The mixOrderWeight values -4 to -1 mark four of the adjuvants, and
            // DBHelper.onUpgrade uses exactly these numbers to find them again.
            ligierAdjuvants.add(Product.builder()
                                       .name("Ligier Verde Bio".toUpperCase())
                                       .category(adjuvants)
                                       .mixOrderWeight(-4)
                                       .description("- ECOLOGICO\n- ANTIEVAPORANTE\n- TENSIOACTIVO" +
                                                    "\n- ADHERENTE\n- ANTIDERIVA\n- ANTIESPUMANTE")
                                       .logoImageName("ligier_verde_bio")
                                       .productImageName("ligier_verde_bio_product")
                                       .build());
            ligierAdjuvants.add(Product.builder().name("Ligier Full".toUpperCase())
                                       .category(adjuvants)
                                       .mixOrderWeight(-3)
                                       .description("- ANTIEVAPORANTE\n- TENSIOACTIVO\n- ADHERENTE" +
                                                    "\n- ANTIDERIVA\n- ANTIESPUMANTE")
                                       .logoImageName("ligier_full")
                                       .productImageName("ligier_full_product")
                                       .build());
            ligierAdjuvants.add(Product.builder().name("Ligier Ph Bio".toUpperCase())
                                       .category(adjuvants)
                                       .mixOrderWeight(-2)
                                       .description("- ECOLOGICO\n- SECUESTRANTE DE CATIONES" +
                                                    "\n- ACIDIFICANTE\n- VIRADOR DE COLOR" +
                                                    "\n- TENSIOACTIVO\n- ANTIEVAPORANTE\n- ANTIESPUMANTE")
                                       .logoImageName("ligier_ph_bio")
                                       .productImageName("ligier_ph_bio_product")
                                       .checkPh(true)
                                       .build());
            ligierAdjuvants.add(Product.builder().name("Ligier Control Ph".toUpperCase())
                                       .category(adjuvants)
                                       .mixOrderWeight(-1)
                                       .description("- SECUESTRANTE DE CATIONES\n- ACIDIFICANTE\n- VIRADOR DE COLOR" +
                                                    "\n- TENSIOACTIVO\n- ANTIESPUMANTE")
                                       .logoImageName("ligier_control_ph")
                                       .productImageName("ligier_control_ph_product")
                                       .checkPh(true)
                                       .build());
            ligierAdjuvants.add(Product.builder()
                                       .name("Ligier Grass Bio".toUpperCase())
                                       .category(adjuvants)
                                       .mixOrderWeight(Integer.MAX_VALUE)
                                       .description("- PENETRANTE\n- ANTIEVAPORANTE\n- TENSIOACTIVO" +
                                                    "\n- ECOLOGICO")
                                       .productImageName("ligier_grass_product")
                                       .logoImageName("ligier_grass")
                                       .build());
            // Written before the products that link to these adjuvants.
            productDao.create(ligierAdjuvants);

            InputStream inputStream = getResources().openRawResource(resourceId);
            Reader reader = new BufferedReader(new InputStreamReader(inputStream));

            // CSVFormat.DEFAULT splits on commas and has no header, so the first line is read as
            // data too.
            Iterable<CSVRecord> records = CSVFormat.DEFAULT.parse(reader);

            Collection<Product> products = new ArrayList<>();
            for (CSVRecord record : records) {
                // Expected columns are 0 text searched for adjuvant names, 1 an integer mix order
                // weight, 2 a category code and 3 the product name. A row with any other field
                // count is logged and skipped.
                if (record.size() != 4) {
                    Log.e(getClass().getName(), "Product line has " + record.size() + " parts <" + record
                            .toString() + ">");
                    continue;
                }

                Category category;
                // The code in column 2 picks the category, for example HE goes to herbicides and
                // FU to fungicides. matches needs the whole field to equal one code, so "HE " with
                // a trailing space counts as unknown and is skipped.
                if (record.get(2).matches("(IN|AC|CR|HO|NE|PM|TT)")) {
                    category = insecticides;
                } else if (record.get(2).matches("(HE|DE|DF|GE|HR)")) {
                    category = herbicides;
                } else if (record.get(2).matches("(FR|FU|AN|BA|EN|FB|MA|MO|RE)")) {
                    category = fungicides;
                } else {
                    Log.w("DataImporter", "Product has unkown category <" + record.get(2) + ">");
                    continue;
                }

                // If column 1 is not a number, Integer.valueOf throws and the catch below ends the
                // import, so no CSV product is saved while the categories and adjuvants already
                // are.
                Product product = Product.builder()
                                         .name(record.get(3))
                                         .category(category)
                                         .mixOrderWeight(Integer.valueOf(record.get(1)))
                                         .build();

                // Column 0 is uppercased and searched for each adjuvant's stored name, so case in
                // the CSV does not matter. One row can match several adjuvants and is linked to
                // each.
                for (Product ligierAdjuvant : ligierAdjuvants) {
                    if (record.get(0).toUpperCase().contains(ligierAdjuvant.getName())) {
                        product.addAdjuvant(ligierAdjuvant);
                    }
                }

                Log.d("DataImporter", "Adding product " + product.getName());
                products.add(product);
            }
            // All products are created in one call after the whole file has been parsed.
            productDao.create(products);
        } catch (Exception e) {
            Log.d("DataImporter", e.toString());
        }
    }

    /**
     * Unlike importProducts, this lets exceptions reach the caller, which DBHelper turns into a
     * failed upgrade. It needs the adjuvant category to exist, because its id is read below.
     */
    public void updateProducts(int resourceId) throws Exception {
        Dao<Category, String> categoryDao = getDbHelper().getDao(Category.class);
        // Categories are found by the exact names importProducts gave them, so a rename there has
        // to be repeated here.
        Category fungicides = categoryDao.queryBuilder()
                                         .where()
                                         .like("name", "Fungicidas y otros")
                                         .queryForFirst();
        Category herbicides = categoryDao.queryBuilder()
                                         .where()
                                         .like("name", "Herbicidas")
                                         .queryForFirst();
        Category insecticides = categoryDao.queryBuilder()
                                           .where()
                                           .like("name", "Insecticidas")
                                           .queryForFirst();
        Category adjuvants = categoryDao.queryBuilder()
                                        .where()
                                        .like("name", "Coadyuvantes")
                                        .queryForFirst();
        Dao<Product, String> productDao = getDbHelper().getDao(Product.class);
        // The adjuvants are whatever products sit in the adjuvant category at call time, with
        // their names as currently stored.
        List<Product> ligierAdjuvants = productDao.queryBuilder()
                                                  .where()
                                                  .eq("category_id", adjuvants.getId())
                                                  .query();

        InputStream inputStream = getResources().openRawResource(resourceId);
        Reader reader = new BufferedReader(new InputStreamReader(inputStream));

        Iterable<CSVRecord> records = CSVFormat.DEFAULT.parse(reader);

        Collection<Product> products = new ArrayList<>();
        for (CSVRecord record : records) {
            if (record.size() != 4) {
                Log.e(getClass().getName(), "Product line has " + record.size() + " parts <" + record
                        .toString() + ">");
                continue;
            }

            // An existing product is matched by the exact name in column 3. For it only adjuvant
            // links are added, never a new category or weight.
            Product dbProduct = productDao.queryBuilder()
                                          .where()
                                          .eq("name", record.get(3))
                                          .queryForFirst();
            if (dbProduct != null) {
                boolean changedAdyuvants = false;
                for (Product ligierAdjuvant : ligierAdjuvants) {
                    if (record.get(0).toUpperCase().contains(ligierAdjuvant.getName())) {
                        dbProduct.addAdjuvant(ligierAdjuvant);
                        changedAdyuvants = true;
                    }
                }
                // The update runs only when at least one adjuvant matched, so rows without a match
                // are not written.
                if (changedAdyuvants) {
                    productDao.update(dbProduct);
                }
                continue;
            }

            // Products not found by name follow the same category and adjuvant steps as in
            // importProducts.
            Category category;
            if (record.get(2).matches("(IN|AC|CR|HO|NE|PM|TT)")) {
                category = insecticides;
            } else if (record.get(2).matches("(HE|DE|DF|GE|HR)")) {
                category = herbicides;
            } else if (record.get(2).matches("(FR|FU|AN|BA|EN|FB|MA|MO|RE)")) {
                category = fungicides;
            } else {
                Log.w("DataImporter", "Product has unkown category <" + record.get(2) + ">");
                continue;
            }

            Product product = Product.builder()
                                     .name(record.get(3))
                                     .category(category)
                                     .mixOrderWeight(Integer.valueOf(record.get(1)))
                                     .build();

            for (Product ligierAdjuvant : ligierAdjuvants) {
                if (record.get(0).toUpperCase().contains(ligierAdjuvant.getName())) {
                    product.addAdjuvant(ligierAdjuvant);
                }
            }

            Log.d("DataImporter", "Adding product " + product.getName());
            products.add(product);
        }
        // Inserts only the products that were missing, and the collection is empty when every row
        // was already stored.
        productDao.create(products);
    }

    /**
     * Reads retailers from the raw retailers resource. Columns 1 to 3 are trimmed and joined with
     * single spaces, so " A ", "B", " C" becomes "A B C".
     */
    public void importRetailers() {
        try {
            InputStream inputStream = getResources().openRawResource(R.raw.retailers);
            Reader reader = new BufferedReader(new InputStreamReader(inputStream));

            Iterable<CSVRecord> records = CSVFormat.DEFAULT.parse(reader);

            Dao<Retailer, String> retailersDao = getDbHelper().getDao(Retailer.class);

            Collection<Retailer> retailers = new ArrayList<>();
            for (CSVRecord record : records) {
                // A row needs exactly seven fields, and columns 5 and 6 are never read.
                if (record.size() != 7) {
                    Log.e(getClass().getName(), "Retailer line has " + record.size() + " parts <" + record + ">");
                    continue;
                }

                // Column 4 is split on its comma, so "-33.3,-60.2" gives latitude -33.3 and
                // longitude -60.2. A value without a comma or a non-number throws out of this
                // method, because only IO and SQL exceptions are caught.
                double latitude = Double.valueOf(record.get(4).split(",")[0]);
                double longitude = Double.valueOf(record.get(4).split(",")[1]);
                retailers.add(new Retailer(record.get(0).trim(), record.get(1).trim() + " " + record.get(2)
                                                                                                    .trim() + " " + record.get(3).trim(), latitude, longitude));
            }
            // All retailers are inserted in one call. A SQLException is printed and the method
            // returns normally.
            retailersDao.create(retailers);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Decodes a resource into a Bitmap and re-encodes it as PNG bytes. getByteCount only presizes
     * the buffer, and PNG is lossless, so the quality value of 100 has no effect.
     */
    private byte[] getImageBytesFromResource(int resourceId) {
        Bitmap image = BitmapFactory.decodeResource(getResources(), resourceId);
        ByteArrayOutputStream stream = new ByteArrayOutputStream(image.getByteCount());
        image.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

}
