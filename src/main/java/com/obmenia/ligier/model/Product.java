package com.obmenia.ligier.model;

import com.obmenia.ligier.ObmeniaLigierApplication;
import com.obmenia.ligier.db.DBHelper;
import com.obmenia.ligier.db.ProductsDAO;
import com.obmenia.ligier.db.ProductsDAOImpl;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.Column;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;

/**
 * ORMLite creates this table's DAO as ProductsDAOImpl, which is why getAdjuvants can take the
 * helper's DAO as ProductsDAO.
 */
@DatabaseTable(daoClass = ProductsDAOImpl.class)
public class Product extends BaseEntity {

	private static final long serialVersionUID = 7356447336274407293L;

	/**
	 * Required and indexed; ORMLite refreshes it on load, so category names are available without
	 * a separate query.
	 */
	@DatabaseField(canBeNull = false, foreign = true, foreignAutoRefresh = true, index = true)
	@OneToMany(fetch = FetchType.LAZY)
	private Category category;

	/* The ids of the adjuvant products */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ArrayList<Long> adjuvantsRef;
	
	/**
	 * Not persisted; it is filled from adjuvantsRef on first access.
	 */
	private Collection<Product> adjuvants;

	@DatabaseField(index = true)
	@Column
	private String name;

	@Deprecated
	@Column
	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	private byte[] image;
	
	@Column
	private String productImageName;
	
	@Column
	private String logoImageName;
	
	@Column
	private String description;
	
	@Column
	private Integer mixOrderWeight;
	
	@Column
	private boolean checkPh;

	/**
	 * No-arg constructor for ORMLite; code in this package creates products through
	 * ProductBuilder.
	 */
	Product() {

	}

	public static ProductBuilder builder() {
		return new ProductBuilder();
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the category
	 */
	public Category getCategory() {
		return category;
	}

	/**
	 * @param category
	 *            the category to set
	 */
	public void setCategory(Category category) {
		this.category = category;
	}

	/**
	 * 
	 * @return the mix order weight
	 */
	public Integer getMixOrderWeight() {
		return mixOrderWeight;
	}

	/**
	 * @param mixOrderWeight
	 *            the mixOrderWeight to set
	 */
	public void setMixOrderWeight(Integer mixOrderWeight) {
		this.mixOrderWeight = mixOrderWeight;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the productImageName
	 */
	public String getProductImageName() {
		return productImageName;
	}

	/**
	 * @param productImageName the productImageName to set
	 */
	public void setProductImageName(String productImageName) {
		this.productImageName = productImageName;
	}

	/**
	 * @return the logoImageName
	 */
	public String getLogoImageName() {
		return logoImageName;
	}

	/**
	 * @param logoImageName the logoImageName to set
	 */
	public void setLogoImageName(String logoImageName) {
		this.logoImageName = logoImageName;
	}
	

	public Collection<Product> getAdjuvants() {
		
		// Loaded once; after that the cached list is returned and the DAO is never queried again.
		if ( adjuvants == null ) {
			
			adjuvants = new ArrayList<Product>();
			
			try {
				DBHelper dbHelper = OpenHelperManager.getHelper(ObmeniaLigierApplication.getContext(), DBHelper.class);
				ProductsDAO dao = dbHelper.getDao(Product.class);
				
				if ( adjuvantsRef != null ) {
					for ( Long id : adjuvantsRef ) {
						
						Product product = dao.queryForId(id);
						adjuvants.add(product);
						
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
				// Rethrown unchecked so callers of this getter need not handle SQLException.
				throw new RuntimeException(e);
			}
		}
		
		return adjuvants;
		
	}

	/**
	 * Keeps the in-memory list and the stored ids in step; the id recorded is whatever getId
	 * returns now, so the adjuvant should already have one.
	 */
	public void addAdjuvant( Product adjuvant ) {
		
		if ( adjuvants == null ) {
			adjuvants = new ArrayList<Product>();
		}
		
		adjuvants.add( adjuvant );
		
		if ( adjuvantsRef == null ) {
			adjuvantsRef = new ArrayList<Long>();
		}
		
		adjuvantsRef.add( adjuvant.getId() );
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {

		boolean eq = false;
		if (obj instanceof Product) {
			Product prod = (Product) obj;
			// == matches both ids null or the same object; otherwise the values are compared.
			eq = getId() == prod.getId() || getId() != null && getId().equals(prod.getId());
		}
		return eq || super.equals(obj);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Equal products share an id, so the hash is the id's; products without one hash alike.
		return getId() == null ? 0 : getId().hashCode();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return name;
	}
	
	public boolean isAdjuvant() {
		// Exact, case-sensitive match on the category name.
		return category.getName().equals("Coadyuvantes");
	}
	
	public boolean checkPh() {
		return checkPh;
	}

	/**
	 * @param checkPh the checkPh to set
	 */
	public void setCheckPh(boolean checkPh) {
		this.checkPh = checkPh;
	}
}
