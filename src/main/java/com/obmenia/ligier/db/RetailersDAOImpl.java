/*
 * Binds RetailersDAO to ORMLite's BaseDaoImpl, which supplies queries and updates from the
 * Retailer class mapping.
 */
package com.obmenia.ligier.db;

import com.obmenia.ligier.model.Retailer;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class RetailersDAOImpl extends BaseDaoImpl<Retailer, Long> implements RetailersDAO {
    public RetailersDAOImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Retailer.class);
    }
}
