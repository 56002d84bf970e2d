package com.sollaza.ythelpers.Model;

public class UserModel {

    private int id;
    private String name;
    // Kept as a string, as the screens parse and write it.
    private String balance;
    private boolean premium;

    public int getId() {
        return id;
    }

    /**
     * The Google account name the user signed in with.
     */
    public String getName() {
        return name;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public boolean isPremium() {
        return premium;
    }
}
