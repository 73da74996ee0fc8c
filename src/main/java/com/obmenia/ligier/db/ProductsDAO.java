/*
 * Typed ORMLite DAO for Product rows with Long ids.
 */
package com.obmenia.ligier.db;

import com.obmenia.ligier.model.Product;
import com.j256.ormlite.dao.Dao;

public interface ProductsDAO extends Dao<Product, Long> {
}
