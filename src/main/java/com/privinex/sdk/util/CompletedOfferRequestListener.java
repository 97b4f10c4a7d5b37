package com.privinex.sdk.util;

import java.util.ArrayList;
import java.util.Map;

/**
 * Answer of PriviNexWrapper.getCompletedTransactions: each map holds offer name to currency.
 */
public interface CompletedOfferRequestListener {
    void onSuccess(ArrayList<Map<String, String>> completedOffersArray);

    void onFailure(Object responseBody);
}
