package com.privinex.sdk.rest.model;

/**
 * One offer of the user's history. A transaction with a click id is an offer that was started
 * and not yet credited.
 */
public class Transaction {
    public String offerId;
    public String offerName;
    public String description;
    public String currencyAdjustment;
    /**
     * When the offer was credited or started, as yyyy-MM-dd'T'HH:mm:ssZ.
     */
    public String timestamp;
    /**
     * Whole hours since timestamp.
     */
    public int hours;
    public String clickId;

    public String getDescription() {
        return description;
    }

    public String getOfferName() {
        return offerName;
    }
}
