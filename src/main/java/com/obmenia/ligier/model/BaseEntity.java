/*
 * Defines the persistent base for model entities: a serializable entity whose Long identifier is
 * filled through @GeneratedValue and mapped to the column "_id".
 */
package com.obmenia.ligier.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity
public class BaseEntity implements Serializable {

    private static final long serialVersionUID = 771184767925423147L;

    // Identifier property of the entity
    @Id
    @GeneratedValue
    @Column(name = "_id")
    private Long id;

    public Long getId() { return id;}
}
