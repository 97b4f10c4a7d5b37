package com.privinex.sdk.rest.response;

/**
 * The adwall profile: its colours and the reward for creating a survey profile.
 */
public class ADProfileResponse {
    public Customization customization;
    /**
     * Currency earned for the survey profile, for example "500"; null when there is none.
     */
    public String surveyProfileReward;

    /**
     * Colours as strings that Color.parseColor reads, for example "#1565C0".
     */
    public static class Customization {
        public String headerBgColor;
        public String headerTextColor;
        public String header_menu_icon_color;
        public String offer_cards_offer_name_text;
        public String offer_cards_credit_button_text_static;
        public String offer_cards_credit_button_text_hover;
        public String offer_cards_credit_button_background_static;
        public String offer_cards_credit_button_background_hover;
        public String general_button_save_static;
        public String general_button_save_on_press;
        public String general_button_support_email_send_static;
        public String general_button_support_email_send_on_press;
    }
}
