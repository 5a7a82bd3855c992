/*
 * Holds one account row as the HGS fetch saves it in Hawk and MainActivity and DetailActivity read
 * it back.
 */
package com.quavera.hgssorgu.model;

import java.util.ArrayList;
import java.util.List;

public class Account {

    public String licensePlate;

    /**
     * The HGS label; ListUtils matches accounts by it.
     */
    public String label;

    public String bankName;

    public String price;

    /**
     * Starts empty, so an account without transitions gives a list of size zero rather than null.
     */
    public List<Transition> transitions = new ArrayList<>();

    public Account(String licensePlate, String label, String bankName, String price) {
        this.licensePlate = licensePlate;
        this.label = label;
        this.bankName = bankName;
        this.price = price;
    }
}
