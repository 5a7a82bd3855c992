/*
 * Holds one passage as immutable-by-convention public strings. The dates and amount stay text
 * exactly as read, so no parsing or arithmetic happens on them.
 */
package com.quavera.hgssorgu.model;

public class Transition {

    public String road;

    public String enterStation;

    public String enterDate;

    public String exitStation;

    public String exitDate;

    public String amount;

    public String detail;

    /**
     * Argument order matters: all seven are Strings, so swapped arguments still compile.
     */
    public Transition(String road, String enterStation, String enterDate, String exitStation,
                      String exitDate, String amount, String detail) {
        this.road = road;
        this.enterStation = enterStation;
        this.enterDate = enterDate;
        this.exitStation = exitStation;
        this.exitDate = exitDate;
        this.amount = amount;
        this.detail = detail;
    }
}
