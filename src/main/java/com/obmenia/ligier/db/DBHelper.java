/*
 * Opens the SQLite database through ORMLite, builds its five tables on first install, fills them
 * from bundled CSV resources and migrates older databases step by step up to version 4. The
 * constructor creates one DataImporter that holds this helper, so its DAO calls go through the
 * same helper. onCreate and onUpgrade call the importer directly rather than as a background task.
 * Each upgrade block is guarded by oldVersion < n and the blocks add up, so a version-1 database
 * passes through all three in order.
 */
package com.obmenia.ligier.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obmenia.ligier.R;
import com.obmenia.ligier.model.Category;
import com.obmenia.ligier.model.Forecast;
import com.obmenia.ligier.model.Mix;
import com.obmenia.ligier.model.Product;
import com.obmenia.ligier.model.Retailer;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBHelper extends OrmLiteSqliteOpenHelper {

    public static final String DATABASE_NAME = "obmenia.db";
    /**
     * When this number is raised, Android calls onUpgrade with the stored version as oldVersion,
     * so each new version needs its own oldVersion block below.
     */
    public static final int DATABASE_VERSION = 4;

    private DataImporter dataImporter;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // Created here so that onCreate and onUpgrade can seed data, and it needs the resources to
        // open the raw CSV files.
        this.dataImporter = new DataImporter(this, context.getResources());
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connection) {
        try {
            // The tables must exist before importProducts and importRetailers insert into them
            // below.
            TableUtils.createTable(connectionSource, Category.class);
            TableUtils.createTable(connectionSource, Product.class);
            TableUtils.createTable(connectionSource, Retailer.class);
            TableUtils.createTable(connectionSource, Forecast.class);
            TableUtils.createTable(connectionSource, Mix.class);

            // Seeds the categories, adjuvant products and CSV products, then the retailers. Both
            // importers catch their own checked errors and only log them, so a failed seed can
            // leave the tables created but partly empty.
            dataImporter.importProducts(R.raw.products_v2);
            dataImporter.importRetailers();
        } catch (SQLException e) {
            e.printStackTrace();
            // Rethrowing aborts the open, so SQLiteOpenHelper rolls back and creates anew next time.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connection, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            // ALTER TABLE keeps existing rows, and the new column is null for them.
            db.execSQL("ALTER TABLE mix ADD COLUMN manualForecast BLOB");
        }

        // The version 3 step adds image-name and water columns, then sets the adjuvants' images
        // and names by their mixOrderWeight code, adds one more adjuvant and one retailer, and
        // links CSV products to adjuvants.
        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE product ADD COLUMN productImageName TEXT");
            db.execSQL("ALTER TABLE product ADD COLUMN logoImageName TEXT");
            db.execSQL("ALTER TABLE mix ADD COLUMN waterPh TEXT");
            db.execSQL("ALTER TABLE mix ADD COLUMN waterHardness INTEGER");
            db.execSQL("ALTER TABLE retailer ADD COLUMN icon TEXT");

            try {
                Dao<Product, String> productDao = getDao(Product.class);
                // The adjuvant category is found by the name importProducts gave it. LIKE with no
                // wildcard matches the whole name, case-insensitively in SQLite.
                Category category = getDao(Category.class).queryBuilder().where().like("name",
                                                                                       "Coadyuvantes").queryForFirst();

                Map<String, Product> ligierAdjuvants = new HashMap<>();

                List<Product> coadjuvants = productDao.queryBuilder().where().eq("category_id",
                                                                                 category.getId()).query();
                for (Product ligierAdjuvant : coadjuvants) {
                    // Adjuvants are recognised by the negative mixOrderWeight each was seeded
                    // with. Codes -1 to -4 set the logo and product image names, -1 and -2 also
                    // reset the name, and any other weight is saved unchanged.
                    if (ligierAdjuvant.getMixOrderWeight() == -1) {
                        ligierAdjuvant.setLogoImageName("ligier_control_ph");
                        ligierAdjuvant.setProductImageName("ligier_control_ph_product");
                        ligierAdjuvant.setName("Ligier Control PH");
                    } else if (ligierAdjuvant.getMixOrderWeight() == -2) {
                        ligierAdjuvant.setLogoImageName("ligier_ph_bio");
                        ligierAdjuvant.setProductImageName("ligier_ph_bio_product");
                        ligierAdjuvant.setName("Ligier PH Bio");
                    } else if (ligierAdjuvant.getMixOrderWeight() == -3) {
                        ligierAdjuvant.setLogoImageName("ligier_full");
                        ligierAdjuvant.setProductImageName("ligier_full_product");
                    } else if (ligierAdjuvant.getMixOrderWeight() == -4) {
                        ligierAdjuvant.setLogoImageName("ligier_verde_bio");
                        ligierAdjuvant.setProductImageName("ligier_verde_bio_product");
                    }
                    productDao.update(ligierAdjuvant);
                }


                // A mixOrderWeight of Integer.MAX_VALUE matches the weight importProducts gives
                // this product on a fresh install.
                Product ligierGrass = Product.builder()
                                             .name("Ligier Grass Bio")
                                             .category(category)
                                             .mixOrderWeight(Integer.MAX_VALUE)
                                             .description("- PENETRANTE\n- ANTIEVAPORANTE\n- TENSIOACTIVO" +
                                                          "\n- ECOLOGICO")
                                             .productImageName("ligier_grass_product")
                                             .logoImageName("ligier_grass")
                                             .build();
                productDao.create(ligierGrass);
                // Runs after the new adjuvant is created, so CSV rows that name it in column 0 get
                // it linked.
                dataImporter.updateProducts(R.raw.products_v2);

                Retailer obmenia = new Retailer();
                obmenia.setName("Agro Ejemplo");
                obmenia.setAddress("Calle Ejemplo 123, Ciudad Ejemplo, Provincia Ejemplo");
                obmenia.setTelephones("+540000000000");
                obmenia.setEmail("info@agro-ejemplo.example");
                obmenia.setLocation(-33.328355, -60.214844);
                obmenia.setIcon("obmenia_map");
                RetailersDAO retailersDAO = getDao(Retailer.class);
                retailersDAO.create(obmenia);
            } catch (Exception e) {
                // Any failure aborts the upgrade. Wrapping it in RuntimeException lets it leave
                // onUpgrade, whose signature declares no checked exceptions.
                throw new RuntimeException(e);
            }

        }

        // The version 4 step uppercases the name of the product added in version 3. The rerun of
        // updateProducts then finds it in column 0 text, which it uppercases before matching.
        if (oldVersion < 4) {
            try {
                Product ligierGrass = getDao(Product.class).queryBuilder()
                                                           .where()
                                                           .like("name", "Ligier Grass Bio")
                                                           .queryForFirst();
                ligierGrass.setName(ligierGrass.getName().toUpperCase());
                getDao(Product.class).update(ligierGrass);

                dataImporter.updateProducts(R.raw.products_v2);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
