/*
 * Binds CategoryDAO to ORMLite's generic BaseDaoImpl, which supplies queries and updates from the
 * Category class mapping.
 */
package com.obmenia.ligier.db;

import com.obmenia.ligier.model.Category;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class CategoryDAOImpl extends BaseDaoImpl<Category, Long> implements CategoryDAO {

    public CategoryDAOImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Category.class);
    }

}
