/*
 * Binds MixDAO to ORMLite's BaseDaoImpl, which supplies queries and updates from the Mix class
 * mapping.
 */
package com.obmenia.ligier.db;

import com.obmenia.ligier.model.Mix;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class MixDAOImpl extends BaseDaoImpl<Mix, Long> implements MixDAO {

    public MixDAOImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Mix.class);
    }

}
