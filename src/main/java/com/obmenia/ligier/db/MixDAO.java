/*
 * Typed ORMLite DAO for Mix rows with Long ids.
 */
package com.obmenia.ligier.db;

import com.obmenia.ligier.model.Mix;
import com.j256.ormlite.dao.Dao;

public interface MixDAO extends Dao<Mix, Long> {
}
