/*
 * Keeps account lists keyed by label: updateOrAddAccount puts the new account in place of the
 * entry with an equal label, or appends it.
 */
package com.quavera.hgssorgu.util;

import com.quavera.hgssorgu.model.Account;

import java.util.List;

public class ListUtils {

    public static void updateOrAddAccount(List<Account> accounts, Account accountNew) {

        int index = findIndex(accounts, accountNew.label);
        if (index == -1) {
            accounts.add(accountNew);
        } else {
            accounts.remove(index);
            accounts.add(index, accountNew);
        }
    }

    public static int findIndex(List<Account> accounts, String label) {
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).label.equals(label)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Unlike findIndex, this matches the first account whose label occurs inside the given text,
     * so "Card 12" finds an account labelled "Card 1".
     */
    public static Account find(List<Account> accounts, String label) {

        for (int i = 0; i < accounts.size(); i++) {

            if (label.contains(accounts.get(i).label)) {
                 return accounts.get(i);
            }
        }

        return null;
    }

}
