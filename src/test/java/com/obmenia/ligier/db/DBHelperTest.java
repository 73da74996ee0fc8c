/*
 * Checks DBHelper's database three ways: the seeded contents of a new database, DataImporter's
 * product CSV parsing through a Resources object that always returns a given CSV, and the upgrade
 * of a hand-made version 2 database. describe renders one product with its category and adjuvant
 * names, so each check compares a single string.
 */
package com.obmenia.ligier.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obmenia.ligier.AppTest;
import com.obmenia.ligier.model.Category;
import com.obmenia.ligier.model.Product;
import com.obmenia.ligier.model.Retailer;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DBHelperTest extends AppTest {

    private static Dao<Product, Long> products() throws SQLException {
        return helper().getDao(Product.class);
    }

    /** "category: name [adjuvants]" of the product with that name, or "" when there is none. */
    private static String describe(String name) throws SQLException {
        List<Product> found = products().queryForEq("name", name);
        if (found.isEmpty()) {
            return "";
        }
        List<String> adjuvants = new ArrayList<>();
        // Only the first product with the name is described.
        for (Product adjuvant : found.get(0).getAdjuvants()) {
            adjuvants.add(adjuvant.getName());
        }
        // A List's toString gives "[A, B]", and "[]" for a product without adjuvants.
        return found.get(0).getCategory().getName() + ": " + name + " " + adjuvants;
    }

    @Test
    public void aNewDatabaseIsSeededFromTheCsvFiles() throws Exception {
        List<String> categories = new ArrayList<>();
        for (Category category : helper().<Dao<Category, Long>, Category>getDao(Category.class).queryForAll()) {
            // Each entry is the name followed by the maximum product count and the order, in the
            // order the rows are stored.
            categories.add(category.getName() + " " + category.getMaxProducts() + " " + category.getOrder());
        }
        assertEquals(List.of("Fungicidas y otros 6 3", "Herbicidas 4 1", "Insecticidas 4 2", "Coadyuvantes 2 4"), categories);
        assertEquals("[LIGIER VERDE BIO, LIGIER FULL, LIGIER PH BIO, LIGIER CONTROL PH, LIGIER GRASS BIO]",
                products().queryForEq("category_id", 4L).toString());
        // Twenty-four products plus the five adjuvants of category 4 listed just above.
        assertEquals(24 + 5, products().countOf());
        assertEquals("Herbicidas: Glifosato 48% SL [LIGIER PH BIO, LIGIER GRASS BIO]", describe("Glifosato 48% SL"));
        assertEquals("Insecticidas: Tiametoxam 35% FS [LIGIER VERDE BIO]", describe("Tiametoxam 35% FS"));
        assertEquals("Fungicidas y otros: Metaldehido 5% GR []", describe("Metaldehido 5% GR"));

        List<Retailer> retailers = helper().getDao(Retailer.class).queryForAll();
        assertEquals(3, retailers.size());
        assertEquals("Agro Norte -33.8895 -60.5736", retailers.get(0).getName() + " " + retailers.get(0).getLatitude()
                + " " + retailers.get(0).getLongitude());
    }

    @Test
    public void theImportMapsCategoryCodesAndSkipsBadLines() throws Exception {
        // Products are cleared before the categories their category_id column points to.
        TableUtils.clearTable(helper().getConnectionSource(), Product.class);
        TableUtils.clearTable(helper().getConnectionSource(), Category.class);
        final String csv = "Ligier Full,10,AC,Producto A\n"
                + "Ligier Full / Ligier Ph Bio,20,GE,Producto B\n"
                + ",30,MA,Producto C\n"
                + "Ligier Full,40,XX,Producto D\n"
                + "Ligier Full,50,IN\n"
                + "Ligier Full,60, IN,Producto F\n";
        Resources app = RuntimeEnvironment.getApplication().getResources();
        // Whatever id is asked for, this Resources object returns the CSV above, so the 0 passed
        // to importProducts selects nothing.
        Resources resources = new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8));
            }
        };

        new DataImporter(helper(), resources).importProducts(0);
        // Code AC maps to Insecticidas, GE to Herbicidas and MA to Fungicidas y otros. Adjuvant
        // names such as "Ligier Full" match the stored upper-case names, and " / " separates two
        // adjuvants.
        assertEquals("Insecticidas: Producto A [LIGIER FULL]", describe("Producto A"));
        assertEquals("Herbicidas: Producto B [LIGIER FULL, LIGIER PH BIO]", describe("Producto B"));
        // An empty adjuvant field gives a product with no adjuvants.
        assertEquals("Fungicidas y otros: Producto C []", describe("Producto C"));
        // Only A, B and C are kept: code XX is not known, the E line has three fields, and " IN"
        // keeps its leading space and does not match.
        assertEquals(3 + 5, products().countOf());
    }

    @Test
    public void aVersionTwoDatabaseIsUpgraded() throws Exception {
        // The file goes where the helper will open its database, so the helper finds this version
        // 2 file and not a new one.
        File file = RuntimeEnvironment.getApplication().getDatabasePath(DBHelper.DATABASE_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE `category` (`name` VARCHAR , `maxProducts` INTEGER , `order` INTEGER , "
                + "`_id` INTEGER PRIMARY KEY AUTOINCREMENT )");
        db.execSQL("CREATE TABLE `product` (`category_id` BIGINT NOT NULL , `adjuvantsRef` BLOB , `name` VARCHAR , "
                + "`image` BLOB , `description` VARCHAR , `mixOrderWeight` INTEGER , `checkPh` SMALLINT , "
                + "`_id` INTEGER PRIMARY KEY AUTOINCREMENT )");
        db.execSQL("CREATE TABLE `retailer` (`name` VARCHAR , `address` VARCHAR , `telephones` VARCHAR , "
                + "`email` VARCHAR , `latitude` DOUBLE PRECISION , `longitude` DOUBLE PRECISION , "
                + "`_id` INTEGER PRIMARY KEY AUTOINCREMENT )");
        db.execSQL("CREATE TABLE `mix` (`productIds` BLOB , `dailyForecast` BLOB , `hourlyForecast` BLOB , "
                + "`manualForecast` BLOB , `date` VARCHAR , `name` VARCHAR , `_id` INTEGER PRIMARY KEY AUTOINCREMENT )");
        Object[][] categories = {{"Fungicidas y otros", 6, 3}, {"Herbicidas", 4, 1}, {"Insecticidas", 4, 2},
                {"Coadyuvantes", 2, 4}};
        for (Object[] category : categories) {
            db.execSQL("INSERT INTO `category` (`name`, `maxProducts`, `order`) VALUES (?, ?, ?)", category);
        }
        // Each row holds category_id, name, mixOrderWeight and checkPh, and two of the four
        // adjuvants have checkPh set.
        Object[][] rows = {{4, "LIGIER VERDE BIO", -4, 0}, {4, "LIGIER FULL", -3, 0}, {4, "LIGIER PH BIO", -2, 1},
                {4, "LIGIER CONTROL PH", -1, 1}, {2, "Glifosato 48% SL", 40, 0}};
        for (Object[] row : rows) {
            db.execSQL("INSERT INTO `product` (`category_id`, `name`, `mixOrderWeight`, `checkPh`) VALUES (?, ?, ?, ?)", row);
        }
        // A stored version below DBHelper.DATABASE_VERSION makes the helper upgrade the file when
        // it next opens it, as the next assertion checks.
        db.setVersion(2);
        db.close();

        SQLiteDatabase upgraded = helper().getWritableDatabase();
        assertEquals(DBHelper.DATABASE_VERSION, upgraded.getVersion());

        List<String> adjuvants = new ArrayList<>();
        // Sorted by ascending weight, the four version 2 adjuvants keep their order from -4 to -1
        // and the added LIGIER GRASS BIO comes last. Two names come back in mixed case, and every
        // adjuvant has logo and product image names.
        for (Product adjuvant : products().queryBuilder().orderBy("mixOrderWeight", true).where().eq("category_id", 4L).query()) {
            adjuvants.add(adjuvant.getName() + " " + adjuvant.getLogoImageName() + " " + adjuvant.getProductImageName());
        }
        assertEquals(List.of("LIGIER VERDE BIO ligier_verde_bio ligier_verde_bio_product",
                "LIGIER FULL ligier_full ligier_full_product",
                "Ligier PH Bio ligier_ph_bio ligier_ph_bio_product",
                "Ligier Control PH ligier_control_ph ligier_control_ph_product",
                "LIGIER GRASS BIO ligier_grass ligier_grass_product"), adjuvants);

        // The version 2 retailer table had no icon column and no rows, so this row shows the
        // upgrade adds both.
        try (Cursor retailer = upgraded.rawQuery("SELECT `icon` FROM `retailer` WHERE `name` = ?",
                new String[] {"Agro Ejemplo"})) {
            assertTrue(retailer.moveToFirst());
            assertEquals("obmenia_map", retailer.getString(0));
        }

        // The CSV's missing products are added once, and a product already there gains the adjuvants
        // whose names match the CSV once they are upper case.
        assertEquals(24 + 5, products().countOf());
        // The fresh database links this product to LIGIER PH BIO and LIGIER GRASS BIO. After the
        // upgrade only LIGIER GRASS BIO is linked, and LIGIER PH BIO is stored as Ligier PH Bio.
        assertEquals("Herbicidas: Glifosato 48% SL [LIGIER GRASS BIO]", describe("Glifosato 48% SL"));
        // Atrazina is missing from the version 2 rows, so it comes only from the CSV. The check
        // looks only at the start, its first adjuvant.
        assertTrue(describe("Atrazina 50% SC").startsWith("Herbicidas: Atrazina 50% SC [LIGIER FULL"));
    }
}
