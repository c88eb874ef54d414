package com.altero.pugpig.net.auth;

/**
 * What each source of access (the Pugpig account, Google Play, Amazon) answers. A change is
 * broadcast as AppBroadcastReceiver.Action.AuthorisationUpdated with the "provider" name, the
 * "type" of change and, where there is one, the product "identifier" and an "extra".
 */
public interface Authorisation {

    enum ChangeType {
        access,
        userinfo,
        subscribe,
        purchase,
        login
    }

    boolean hasPurchasedSubscription();

    boolean hasPurchasedProductIdentifier(String productIdentifier);

    /**
     * Query parameters appended to every request to the provider's server, e.g. "&uuid=<device id>".
     */
    void setDefaultParams(String params);
}
