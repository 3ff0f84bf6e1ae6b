/*
 * Mutable bean that holds a search argument's name and two int codes, with a getter and setter for
 * each and a toString that prints all three.
 */
package com.zenravel.connector.model;

/**
 * An argument a search action accepts.
 */
public class SearchArgument {

    private String name;
    /**
     * A primitive int, so an unset value reads as 0, not null; the same holds for type.
     */
    private int referentielUid;
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getReferentielUid() {
        return referentielUid;
    }

    public void setReferentielUid(int referentielUid) {
        this.referentielUid = referentielUid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "SearchArgument [name=" + name + ", referentielUid=" + referentielUid + ", type=" + type + "]";
    }
}
