/*
 * Binds ProductsDAO to ORMLite's BaseDaoImpl, which supplies queries and updates from the Product
 * class mapping.
 */
package com.obmenia.ligier.db;

import com.obmenia.ligier.model.Product;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class ProductsDAOImpl extends BaseDaoImpl<Product, Long> implements ProductsDAO {

    public ProductsDAOImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Product.class);
    }

}
