// Stand-in for Play Billing's Purchase: products, state, token and acknowledgement.
package com.android.billingclient.api;

import java.util.Arrays;
import java.util.List;

public class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final List<String> products;
    private final int purchaseState;
    private final String purchaseToken;
    boolean acknowledged;

    /**
     * Built from fields directly, whereas Play Billing's Purchase is built from a purchase's JSON
     * and signature.
     */
    public Purchase(String purchaseToken, int purchaseState, boolean acknowledged, String... products) {
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
        this.products = Arrays.asList(products);
    }

    public List<String> getProducts() {
        return products;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    @Override
    public String toString() {
        return "Purchase" + products;
    }
}
