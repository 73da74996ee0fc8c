package com.obmenia.ligier.db;

import com.obmenia.ligier.model.Retailer;
import com.j256.ormlite.dao.Dao;

/**
 * onUpgrade takes getDao(Retailer.class) as this type, so it must stay the Retailer DAO.
 */
public interface RetailersDAO extends Dao<Retailer, Long> {

}
