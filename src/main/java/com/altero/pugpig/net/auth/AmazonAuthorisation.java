package com.altero.pugpig.net.auth;

import android.app.Activity;

import com.altero.pugpig.util.Log;

import java.util.ArrayList;
import java.util.Set;

/**
 * Stand-in for the Amazon Appstore store: its in-app purchasing service can't be had here, so this
 * store is never available, knows no products and answers unpaid to every purchase check. A
 * purchase or subscription started through it does nothing.
 */
public class AmazonAuthorisation implements Authorisation {

    public AmazonAuthorisation(String parentSku) {
    }

    public boolean isStoreAvailable() {
        return false;
    }

    @Override
    public boolean hasPurchasedSubscription() {
        return false;
    }

    @Override
    public boolean hasPurchasedProductIdentifier(String productIdentifier) {
        return false;
    }

    public ArrayList<String> entitlements() {
        return new ArrayList<>();
    }

    @Override
    public void setDefaultParams(String params) {
    }

    public void updateProducts(Set<String> productIdentifiers) {
    }

    public String title(String productIdentifier) {
        return null;
    }

    public String description(String productIdentifier) {
        return null;
    }

    public String price(String productIdentifier) {
        return null;
    }

    public void buy(String productIdentifier) {
        Log.log("Amazon - failed to buy %s : store unavailable", productIdentifier);
    }

    public void subscribe(Activity parent, String subscriptionSku) {
        Log.log("Amazon - failed to subscribe to %s : store unavailable", subscriptionSku);
    }
}
