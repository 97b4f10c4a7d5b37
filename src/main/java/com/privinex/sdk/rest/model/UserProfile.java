package com.privinex.sdk.rest.model;

import android.content.Context;
import android.content.res.Resources;

import com.privinex.sdk.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * The survey profile answers, as the question pages keep them: answer indices into the pages'
 * resource arrays, -1 or null while unanswered.
 */
public class UserProfile {
    public String firstname;
    public String lastname;
    public String email;
    /**
     * "m" or "f".
     */
    public String gender;
    public Date dob;
    public int countryIndex = -1;
    public String address1;
    public String address2;
    public String city;
    public String state;
    public String zip;
    public int maritalAnswerIndex = -1;
    public int highestEducationIndex = -1;
    public int preTaxIndex = -1;
    public int residenceIndex = -1;
    public int currentEmploymentIndex = -1;
    public int occupationIndex = -1;
    public int hispanicIndex = -1;
    /**
     * One slot per box of the pet page, in survey_profile_pets_answers order.
     */
    public boolean[] petIndices = new boolean[9];
    public int childrenAnswerIndex = -1;
    public Date childDob;
    public int ethnicIndex = -1;
    /**
     * One slot per box of the devices page: its own position when checked, else -1.
     */
    public int[] devicesOwnIndex = new int[4];

    public UserProfile() {
        Arrays.fill(devicesOwnIndex, -1);
    }

    /**
     * The answers as the server takes them: each index turned into its text, dates as
     * yyyy-MM-dd. Unanswered questions are left out.
     */
    public JSONObject getProfileJSON(Context context) {
        Resources res = context.getResources();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        JSONObject json = new JSONObject();
        try {
            json.put("first_name", firstname);
            json.put("last_name", lastname);
            json.put("email", email);
            json.put("gender", gender);
            json.put("dob", dob == null ? null : day.format(dob));
            json.put("country", answer(res, R.array.survey_profile_countries, countryIndex));
            json.put("address1", address1);
            json.put("address2", address2);
            json.put("city", city);
            json.put("state", state);
            json.put("zip", zip);
            json.put("marital_status", answer(res, R.array.survey_profile_marital_answers, maritalAnswerIndex));
            json.put("education", answer(res, R.array.survey_profile_highest_education, highestEducationIndex));
            json.put("income", answer(res, R.array.survey_profile_pretax_income, preTaxIndex));
            json.put("residence", answer(res, R.array.survey_profile_residence, residenceIndex));
            json.put("employment", answer(res, R.array.survey_profile_current_employment, currentEmploymentIndex));
            json.put("occupation", answer(res, R.array.survey_primary_occupation, occupationIndex));
            json.put("hispanic", answer(res, R.array.survey_profile_hispanic_answers, hispanicIndex));
            JSONArray pets = new JSONArray();
            for (int i = 0; i < petIndices.length; i++) {
                if (petIndices[i]) {
                    pets.put(answer(res, R.array.survey_profile_pets_answers, i));
                }
            }
            json.put("pets", pets);
            json.put("children", answer(res, R.array.survey_profile_children_answers, childrenAnswerIndex));
            json.put("child_dob", childDob == null ? null : day.format(childDob));
            json.put("ethnicity", answer(res, R.array.survey_profile_ethnic_answers, ethnicIndex));
            JSONArray devices = new JSONArray();
            for (int index : devicesOwnIndex) {
                if (index >= 0) {
                    devices.put(answer(res, R.array.survey_profile_devices, index));
                }
            }
            json.put("devices", devices);
        } catch (JSONException e) {
            // put only throws for non-finite numbers, and every value here is a string
        }
        return json;
    }

    private static String answer(Resources res, int arrayId, int index) {
        return index < 0 ? null : res.getStringArray(arrayId)[index];
    }
}
