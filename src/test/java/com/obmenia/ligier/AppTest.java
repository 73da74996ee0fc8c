package com.obmenia.ligier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obmenia.ligier.db.DBHelper;
import com.obmenia.ligier.db.ProductsDAO;
import com.obmenia.ligier.model.Mix;
import com.obmenia.ligier.model.Product;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs a test in the app under Robolectric, with a database of its own that DBHelper seeds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The helper that OpenHelperManager keeps outlives the test's files: close it and drop it. */
    @After
    public void closeDatabase() {
        OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DBHelper.class).close();
        OpenHelperManager.setHelper(null);
    }

    protected static DBHelper helper() {
        return OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DBHelper.class);
    }

    protected static Product product(String name) throws SQLException {
        ProductsDAO dao = helper().getDao(Product.class);
        return dao.queryForEq("name", name).get(0);
    }

    /** A new mix, as NewMixActivity makes it, holding the named products. */
    protected static Mix mixOf(String... names) throws SQLException {
        Mix mix = new Mix();
        mix.getProducts();
        for (String name : names) {
            mix.addProduct(product(name));
        }
        return mix;
    }

    /** Runs the main looper until the condition holds, for work that other threads post to it. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached in time");
    }
}
