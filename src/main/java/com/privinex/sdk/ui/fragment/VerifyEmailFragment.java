/*
 * Shows the user's email from the shared profile, half masked, and lets the user ask for the
 * verification email to be sent again. onCreateView reads the address from the profile JSON, masks
 * it with trimEmail and moves the listener to the next page when isEmailVerified is set. The
 * fragment is the resend button's click listener: onClick calls the API and reports the outcome in
 * an alert dialog.
 */
package com.privinex.sdk.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;
import com.privinex.sdk.rest.video.ADRequestListener;

import org.json.JSONObject;

public class VerifyEmailFragment extends QuestionBaseFragment implements View.OnClickListener {

    /**
     * Starts false; when true, onCreateView advances straight to the next page.
     */
    boolean isEmailVerified = false;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        if ( getArguments() != null ) {
            // Page position passed to nextPage; it is left unchanged when there are no arguments.
            index = getArguments().getInt( "index" );
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState ) {

        View view = inflater.inflate( R.layout.adscend_fragment_verify_email, container, false );
        TextView emailTV = view.findViewById(R.id.email_text);
        Button resendButton = view.findViewById(R.id.resend_email);
        resendButton.setOnClickListener(this);

        JSONObject profileJSON = AdscendAPI.sharedProfile().getProfileJSON(getContext());
        String email = null;
        try
        {
            // A missing email key lands in the catch block, and so does a null profile, leaving
            // email null and the text view unchanged.
            email = profileJSON.get("email").toString();
        }
        catch (Exception e)
        {
            Log.d(TAG, "Exception " + e);
        }

        // if email is not empty set it
        if (email != null && !email.isEmpty())
        {
            email = trimEmail(email);
            emailTV.setText(email + "");
        }

        if(isEmailVerified){
            mListener.nextPage( index );
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        // Each callback checks getContext first, so no dialog is built once the fragment is
        // detached.
        AdscendAPI.getAdscendAPI().resendEmail( AdscendAPI.pubId, AdscendAPI.adwallId,
            AdscendAPI.subId1, new ADRequestListener() {
            @Override
            public void onSuccess(int statusCode, Object responseBody) {
                if(getContext() != null) {
                    showAlert("Verification email sent successfully.");
                }
            }

            @Override
            public void onFailure(int statusCode, Object responseBody) {
                if(getContext() != null) {
                    showAlert("Verification email sending failed.");
                }
            }
        });
    }

    private void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(message)
                .setTitle("Resend Email");
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        // The dialog is shown only while the host activity is not finishing.
        if(!getActivity().isFinishing()) {
            dialog.show();
        }
    }

    // Masks the second half of the local part of the address with '*'
    private String trimEmail(String email)
    {
        String retVal = email;
        int atIndex = email.indexOf("@");
        if (atIndex != -1)
        {
            String firstSub = email.substring(0, atIndex);
            String lastSub = email.substring(atIndex, email.length());
            int midPoint = firstSub.length()/2;
            StringBuilder sb = new StringBuilder(firstSub.substring(0, midPoint));
            for (int x = midPoint; x < firstSub.length(); x++)
            {
                sb.append("*");
            }
            sb.append(lastSub);
            retVal = sb.toString();
        }
        return retVal;

    }

}
