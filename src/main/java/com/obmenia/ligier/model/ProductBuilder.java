/*
 * Assembles a Product through chained calls, each forwarding to the matching Product setter on the
 * one instance created with the builder, and build hands back that same instance.
 */
package com.obmenia.ligier.model;

public class ProductBuilder {
	
	private Product product = new Product();
	
	public ProductBuilder() {}

	public ProductBuilder name(String name) {
		product.setName(name);
		return this;
	}
	
	public ProductBuilder category(Category category) {
		product.setCategory(category);
		return this;
	}
	
	public ProductBuilder productImageName(String productImageName) {
		product.setProductImageName(productImageName);
		return this;
	}

	public ProductBuilder logoImageName(String logoImageName) {
		product.setLogoImageName(logoImageName);
		return this;
	}
	
	public ProductBuilder description(String description) {
		product.setDescription(description);
		return this;
	}
	
	public ProductBuilder mixOrderWeight(int mixOrderWeight) {
		product.setMixOrderWeight(mixOrderWeight);
		return this;
	}
	
	public ProductBuilder checkPh(boolean checkPh) {
		product.setCheckPh(checkPh);
		return this;
	}
	
	/**
	 * Returns the live instance, not a copy, so calling build again yields the same object and
	 * later builder calls still change it.
	 */
	public Product build() {
		return product;
	}
	
}
