/*
 * Carries a support ticket that AdscendAPI.createSupportTicket serialises with Gson, where each
 * field name becomes its JSON key exactly as spelled.
 */
package com.privinex.sdk.rest.request;

/**
 * Body of a support ticket. Fields left null are not sent.
 */
public class ADSupportRequest {
    public String name;
    public String email;
    public String subject;
    public String message;
    public String offerName;
    /**
     * Underscored names here are sent as offer_id and click_id, unlike the camelCase fields around
     * them.
     */
    public String offer_id;
    public String click_id;
    public String completedAt;

    @Override
    public String toString() {
        return "ADSupportRequest{name=" + name + ", email=" + email + ", subject=" + subject
                + ", offerName=" + offerName + ", offer_id=" + offer_id + ", click_id=" + click_id
                + ", completedAt=" + completedAt + ", message=" + message + "}";
    }
}
