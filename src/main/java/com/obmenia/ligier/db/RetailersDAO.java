package com.obmenia.ligier.db;

import com.obmenia.ligier.model.Retailer;
import com.j256.ormlite.dao.Dao;

/**
 * onUpgrade casts getDao(Retailer.class) to this type, so it must stay the Retailer DAO.
 */
public interface RetailersDAO extends Dao<Retailer, Long> {

}
