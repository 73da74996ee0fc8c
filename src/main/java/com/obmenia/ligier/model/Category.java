/*
 * Models a product category with a name, a maximum product count and an ordering value, stored
 * through the ORMLite table bound to CategoryDAOImpl. Category identity rests only on the
 * inherited id.
 */
package com.obmenia.ligier.model;

import com.obmenia.ligier.db.CategoryDAOImpl;
import com.j256.ormlite.table.DatabaseTable;

import javax.persistence.Column;

@DatabaseTable(daoClass = CategoryDAOImpl.class)
public class Category extends BaseEntity {

	private static final long serialVersionUID = 1612458606487383362L;
	
	@Column
	private String name;
	
	@Column
	private int maxProducts;
	
	@Column
	private int order;
	
	Category() {
    	
    }
    
	public Category(String name, int maxProducts, int order) {
        this.name = name;
        this.maxProducts = maxProducts;
        this.order = order;
    }

	public int getMaxProducts() {
		return maxProducts;
	}

	public void setMaxProducts(int maxProducts) {
		this.maxProducts = maxProducts;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Two categories are equal when their ids are the same reference, including both null, or are
	 * equal Long values. Name and the other fields are ignored, so any two categories without an
	 * id compare equal.
	 */
	@Override
    public boolean equals(Object o) {
        boolean equals = false;

        if (o instanceof Category) {
            Category c = (Category) o;
            equals = (getId() == c.getId() || getId() != null && getId().equals(c.getId()));
        }

        return equals;
    }
}
