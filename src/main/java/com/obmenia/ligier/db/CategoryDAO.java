/*
 * Typed ORMLite DAO for Category rows with Long ids.
 */
package com.obmenia.ligier.db;

import com.obmenia.ligier.model.Category;
import com.j256.ormlite.dao.Dao;

public interface CategoryDAO extends Dao<Category, Long> {
}
