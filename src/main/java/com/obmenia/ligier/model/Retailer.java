/*
 * A persisted shop. ORMLite reads its table name and DAO class from the class annotation, and each
 * field is mapped through @Column. The coordinates are written together through setLocation and
 * read separately by RetailersActivity. Email and icon have setters only here, so nothing in this
 * class reads them back.
 */
package com.obmenia.ligier.model;

import com.obmenia.ligier.db.RetailersDAOImpl;
import com.j256.ormlite.table.DatabaseTable;

import javax.persistence.Column;

/**
 * A shop that sells the products, shown in RetailersActivity and opened on a map by its location.
 */
@DatabaseTable(tableName = "retailer", daoClass = RetailersDAOImpl.class)
public class Retailer extends BaseEntity {

    private static final long serialVersionUID = 5018474337162306115L;

    @Column
    private String name;

    @Column
    private String address;

    @Column
    private String telephones;

    @Column
    private String email;

    /**
     * Paired with longitude in a geo URI, latitude first.
     */
    @Column
    private double latitude;

    @Column
    private double longitude;

    @Column
    private String icon;

    /**
     * No-argument constructor for the persistence layer.
     */
    public Retailer() {
    }

    /**
     * Leaves telephones, email and icon null. Those are filled only by their setters or by the
     * persistence layer.
     */
    public Retailer(String name, String address, double latitude, double longitude) {
        this.name = name;
        this.address = address;
        setLocation(latitude, longitude);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTelephones() {
        return telephones;
    }

    public void setTelephones(String telephones) {
        this.telephones = telephones;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Both coordinates change in the same call, so a location is never half-updated through this
     * class.
     */
    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
