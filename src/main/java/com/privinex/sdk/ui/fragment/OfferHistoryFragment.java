/*
 * Shows the user's offer transaction history in a list and, in the same layout, a support form for
 * reporting missing credit on an open offer. onCreateView binds the views and starts
 * loadTransactionHistory, whose callback fills the list through TransactionsAdapter or shows an
 * empty-state message. Tapping an open offer's missing-points control on a transaction at least 24
 * hours old hides the history container, shows the support container, and fills the form through
 * bindIncompleteOfferDataToSupport, which also stores the transaction in inCompleteTransaction.
 * The send button validates the form and posts a support request built from that stored
 * transaction. showAlert reports the result, and the success dialog's OK button switches back to
 * the history view.
 */
package com.privinex.sdk.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;
import com.privinex.sdk.rest.model.Transaction;
import com.privinex.sdk.rest.request.ADSupportRequest;
import com.privinex.sdk.rest.video.ADRequestListener;
import com.privinex.sdk.ui.OpenOfferView;
import com.privinex.sdk.ui.TransactionView;
import com.privinex.sdk.util.Util;
import com.google.android.material.textfield.TextInputLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class OfferHistoryFragment extends Fragment implements View.OnClickListener {
    private final String TAG = Util.tag(this.getClass().getSimpleName());
    private ListView mListView;
    private ProgressBar mProgressBar;
    private RelativeLayout supportContainer;
    private RelativeLayout offerHistoryContainer;
    /**
     * The open offer the support form refers to. Only bindIncompleteOfferDataToSupport sets it,
     * and sendMailToSupport reads its fields, so a transaction must be bound before any send.
     */
    private Transaction inCompleteTransaction;
    private TextView emptyMessageTextView;

    public OfferHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * No arguments are put on the fragment; everything it shows comes from the history request.
     */
    public static OfferHistoryFragment newInstance() {
        OfferHistoryFragment fragment = new OfferHistoryFragment();
        return fragment;
    }

    /**
     * Only switches the two containers back to the history view; it does not fetch transactions
     * again, which is loadTransactionHistory's job.
     */
    public void reloadData() {
        offerHistoryContainer.setVisibility(View.VISIBLE);
        supportContainer.setVisibility(View.GONE);
    }


    /**
     * Returns a View visibility constant, so callers can compare it with View.VISIBLE to tell
     * whether the support form is showing; valid only after onCreateView has set supportContainer.
     */
    public int getSupportContainerVisibility(){
       return supportContainer.getVisibility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.adscend_fragment_offer_history, container, false);
        // These fields must be assigned before loadTransactionHistory runs, because its callback
        // writes to mListView, emptyMessageTextView and mProgressBar.
        mListView = view.findViewById(R.id.fragment_offer_history_list);
        mProgressBar = view.findViewById(R.id.fragment_offer_history_progressbar);
        emptyMessageTextView = view.findViewById(R.id.empty_message_text_view);
        supportContainer = view.findViewById(R.id.support_container);
        offerHistoryContainer = view.findViewById(R.id.offer_history_container);
        Button sendSupport = view.findViewById(R.id.support_send_btn);
        sendSupport.setOnClickListener(this);
        Log.d(TAG, "onCreateView");
        // The history is fetched again each time the fragment's view is created.
        loadTransactionHistory();
        return view;
    }

    @Override
    public void onClick(View v) {
        // The send button is the only view registered with this listener; sending happens only
        // when every validation check passes.
        if (v.getId() == R.id.support_send_btn) {
            if (validateInputFields()) {
                sendMailToSupport();
            }
        }
    }

    /**
     * The progress bar stays visible until either callback hides it.
     */
    public void loadTransactionHistory() {
        mProgressBar.setVisibility(View.VISIBLE);
        AdscendAPI.getAdscendAPI().getHistory(AdscendAPI.pubId, AdscendAPI.adwallId, AdscendAPI.subId1, new ADRequestListener() {
            @Override
            public void onSuccess(int responseCode, Object responseObject) {
                // The response can arrive after the fragment is detached; a null context means the
                // UI is no longer there, so nothing is touched.
                if (getContext() != null) {
                    // Unchecked cast: assumes getHistory delivers a List of Transaction on
                    // success.
                    List<Transaction> transactions = (List<Transaction>) responseObject;
                    // A null list and an empty list are handled the same way: the list is hidden
                    // and the empty message is shown.
                    if( transactions != null && transactions.size()  > 0 ){
                        mListView.setAdapter(new TransactionsAdapter(getContext(), 0, transactions));
                    }else{
                        mListView.setVisibility(View.GONE);
                        emptyMessageTextView.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(int responseCode, Object message) {
                Log.d(TAG, "loadTransactionHistory onFailure()");
                // Failure only hides the progress bar, so the screen shows neither rows nor the
                // empty message.
                if (getContext() != null) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Builds a support request from the three form fields and the bound inCompleteTransaction,
     * then posts it. Any failure path ends in a failure dialog.
     */
    private void sendMailToSupport() {
        mProgressBar.setVisibility(View.VISIBLE);
        EditText textName = getView().findViewById(R.id.support_name_input);
        EditText textEmail = getView().findViewById(R.id.support_email_input);
        EditText textMessage = getView().findViewById(R.id.support_message_input);
        String comments;
        // An empty message is sent as the two-character text '' rather than as an empty string.
        if (textMessage.getText().toString().isEmpty()) {
            comments = "''";
        } else {
            comments = textMessage.getText().toString();
        }

        ADSupportRequest adSupportRequest = new ADSupportRequest();
        adSupportRequest.name = textName.getText().toString();
        adSupportRequest.email = textEmail.getText().toString();
        // Every request sent from this screen uses this fixed subject.
        adSupportRequest.subject = "missingcredits";
        adSupportRequest.message = comments;
        // These four values come from the transaction stored by bindIncompleteOfferDataToSupport.
        adSupportRequest.offerName = inCompleteTransaction.offerName;
        adSupportRequest.offer_id = inCompleteTransaction.offerId;
        adSupportRequest.click_id = inCompleteTransaction.clickId;
        adSupportRequest.completedAt = inCompleteTransaction.timestamp;
        Log.d(TAG, "SENT: "+adSupportRequest.toString());
        AdscendAPI.getAdscendAPI().createSupportTicket(adSupportRequest, AdscendAPI.pubId, AdscendAPI.adwallId, AdscendAPI.subId1, new ADRequestListener() {
            @Override
            public void onSuccess(int responseCode, Object responseObject) {
                // Only 201 counts as success here. With any other code no dialog is shown and the
                // progress bar is left as it is. A detached fragment leaves the UI alone.
                if (responseCode == 201 && getContext() != null) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    showAlert(getString(R.string.success));
                }
            }

            @Override
            public void onFailure(int responseCode, Object message) {
                // The progress bar and dialog change only while the fragment is attached, but the
                // failure is logged either way.
                if (getContext() != null) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    showAlert(getString(R.string.failure));
                }
                Log.d(TAG, "Message sending failed: onFailure()");
            }
        });
    }


    /**
     * Shows two row layouts in one list: open offers, which have a click id and a missing-points
     * control, and completed offers. Each row is tagged with its kind so that recycled rows can be
     * recognised.
     */
    private class TransactionsAdapter extends ArrayAdapter<Transaction> {
        private static final int ITEM_TYPE_COMPLETED_OFFER = 0;
        private static final int ITEM_TYPE_IN_COMPLETED_OFFER = 1;
        List<Transaction> transactions;

        public TransactionsAdapter(Context context, int textViewResourceId, List<Transaction> objects) {
            super(context, textViewResourceId, objects);
            transactions = objects;
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct values getItemViewType returns (0 and 1); ListView
            // keeps a separate recycle pool for each type.
            return 2;
        }

        // Get the type of View that will be created by getView() for the specified item.
        @Override
        public int getItemViewType(int position) {
            // A transaction with a non-empty clickId counts as an open offer. For example, clickId
            // null or "" gives a completed row, and any other text gives an open row.
            if (transactions.get(position).clickId != null && !transactions.get(position).clickId.isEmpty()) {
                return ITEM_TYPE_IN_COMPLETED_OFFER;
            }
            return ITEM_TYPE_COMPLETED_OFFER;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int type = getItemViewType(position);
            try {
                switch (type) {
                    case ITEM_TYPE_IN_COMPLETED_OFFER:
                        // ListView normally hands back only a row of the same view type. If a row
                        // of the other class arrives, this cast throws, and the catch below
                        // returns the unchanged convertView.
                        OpenOfferView openOfferView = (OpenOfferView) convertView;
                        if(convertView!=null && convertView.getTag().equals("completed_offer")){
                            convertView = null;
                        }
                        // Read before inflation so the same item is used both to bind the row and
                        // in the click listener.
                        final Transaction transaction = getItem(position);
                        if (openOfferView == null) {
                            final LayoutInflater inflater = LayoutInflater.from(getContext());
                            openOfferView = (OpenOfferView) inflater.inflate(R.layout.adscend_list_item_open_offer, parent, false);
                            convertView = openOfferView;
                        } else {
                            convertView = openOfferView;
                        }
                        openOfferView.setModel(transaction);
                        // The listener is set again on every bind so that a recycled row acts on
                        // its current position; the item is fetched again when the click happens.
                        openOfferView.missingPoints.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final Transaction clickedTransaction = getItem(position);
                                //Check for transaction to be 24 hours old for support screen access
                                if (isEligibleForSupport(clickedTransaction.hours)) {
                                    supportContainer.setVisibility(View.VISIBLE);
                                    offerHistoryContainer.setVisibility(View.GONE);
                                    bindIncompleteOfferDataToSupport(clickedTransaction);
                                } else {
                                    showAlert(getString(R.string.incomplete_offer));
                                }
                            }
                        });
                        // The tag lets the next bind tell which kind of row this view holds.
                        convertView.setTag("open_offer");
                        break;
                    case ITEM_TYPE_COMPLETED_OFFER:
                        final TransactionView transactionView = (TransactionView) convertView;
                        if(convertView!=null && convertView.getTag().equals("open_offer")){
                            convertView=null;
                        }
                        if (transactionView == null) {
                            final LayoutInflater inflater = LayoutInflater.from(getContext());
                            convertView = inflater.inflate(R.layout.adscend_list_item_transaction, parent, false);
                        } else {
                            convertView = transactionView;
                        }
                        ((TransactionView) convertView).setModel(getItem(position));
                        // Tagged the same way as open rows so the two kinds can be told apart when
                        // reused.
                        convertView.setTag("completed_offer");
                        break;
                    default:
                }

            } catch (ClassCastException ex) {
                Log.d("HistoryFragment", "Class cast exception" + ex);
            }
            // Returns the inflated or reused row; after a caught cast error it returns whatever
            // convertView held at that moment.
            return convertView;
        }
    }

    /**
     * Fills the support form's header with the offer's description, name, payout and date, clears
     * the three inputs and their focus, and then records the transaction for sending.
     */
    private void bindIncompleteOfferDataToSupport(Transaction transaction) {
        TextView textViewOfferDescription = getView().findViewById(R.id.incomplete_offer_description);
        TextView textViewPayOut = getView().findViewById(R.id.incomplete_offer_transaction_payout);
        TextView textViewDate = getView().findViewById(R.id.open_offer_incomplete_transaction_date);
        TextView textViewOfferName = getView().findViewById(R.id.incomplete_offer_name);
        EditText textComments = getView().findViewById(R.id.support_message_input);
        EditText textEmail = getView().findViewById(R.id.support_email_input);
        EditText textName = getView().findViewById(R.id.support_name_input);

        textViewOfferDescription.setText(transaction.getDescription());
        textViewOfferName.setText(transaction.getOfferName());
        textComments.setText("");
        textEmail.setText("");
        textName.setText("");
        textEmail.clearFocus();
        textComments.clearFocus();
        textName.clearFocus();
        // The watchers are attached after the fields are cleared above, so clearing does not
        // trigger the watchers added in this call.
        textName.addTextChangedListener(new MyTextWatcher(textName));
        textEmail.addTextChangedListener(new MyTextWatcher(textEmail));
        textComments.addTextChangedListener(new MyTextWatcher(textComments));
        // Clears only the name and email errors; the message field's error state is left
        // unchanged.
        disableError();
        // A Locale.US formatter with ',' as the grouping separator. For example, "1500" becomes
        // "+1,500" and "12.5" becomes "+12.5"; the default pattern rounds to at most three
        // fraction digits, so "2.34567" becomes "+2.346". A non-numeric currencyAdjustment throws
        // NumberFormatException.
        DecimalFormat numberFormatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = numberFormatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        numberFormatter.setDecimalFormatSymbols(symbols);
        textViewPayOut.setText("+" + numberFormatter.format(Double.parseDouble(transaction.currencyAdjustment)));
        // Converts from the ISO-style pattern to a 12-hour pattern with its AM/PM marker.
        String newDateFormat = Util.dateString(transaction.timestamp, "yyyy-MM-dd'T'HH:mm:ssZ", "MM/dd/yyyy hh:mm:ss a");
        textViewDate.setText(newDateFormat);
        // Stored only after the form has been filled, so it always matches what the form shows.
        inCompleteTransaction = transaction;
    }


    /**
     * Chooses the dialog by comparing the given text with the success, failure and
     * incomplete-offer strings, so callers must pass exactly one of those. Any other text produces
     * a dialog with no message or button. Only the success dialog does anything on OK.
     */
    private void showAlert(String response) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (response.contentEquals(getString(R.string.failure))) {
            builder.setMessage(R.string.requesting_support_ticket_has_failed)
                    .setTitle(R.string.failure);

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //do nothing
                }
            });
        } else if (response.contentEquals(getString(R.string.success))) {
            builder.setMessage(R.string.your_inquiry)
                    .setTitle(R.string.msg_sent);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Sending succeeded, so pressing OK closes the form and shows the history
                    // again.
                    setSupportScreenVisibility(false);
                }
            });
        } else if (response.contentEquals(getString(R.string.incomplete_offer))) {
            builder.setMessage(R.string.some_offers_take_longer);

            builder.setPositiveButton(R.string.return_to_history, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //do nothing
                }
            });
        }

        AlertDialog dialog = builder.create();
        // The dialog is shown only while the host activity is not finishing.
        if (!getActivity().isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Keeps the two containers mutually exclusive: exactly one of them is visible after each call.
     */
    private void setSupportScreenVisibility(boolean shouldShow) {
        if (shouldShow) {
            supportContainer.setVisibility(View.VISIBLE);
            offerHistoryContainer.setVisibility(View.GONE);
        } else {
            supportContainer.setVisibility(View.GONE);
            offerHistoryContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 24 hours or more qualifies. For example, 24 gives true and 23 gives false.
     */
    private boolean isEligibleForSupport(int hours) {
        boolean is24HoursPass = false;
        //Take condition of 24 hours old
        if (hours >= 24) {
            is24HoursPass = true;
        }
        return is24HoursPass;
    }

    /**
     * Checks, in order, that the name is present, that the email is present and matches
     * Patterns.EMAIL_ADDRESS, and that the message is at most 200 characters. It stops at the
     * first failure, which sets that field's error, focuses the field and returns false. Fields
     * after a failing one keep their previous error state.
     */
    private boolean validateInputFields() {
        TextInputLayout nameTextInputLayout = getView().findViewById(R.id.fragment_support_name_layout);
        EditText textName = getView().findViewById(R.id.support_name_input);
        EditText textEmail = getView().findViewById(R.id.support_email_input);
        EditText textMessage = getView().findViewById(R.id.support_message_input);
        try {

            //Take username to be mandatory
            if (TextUtils.isEmpty(textName.getText().toString())) {
                nameTextInputLayout.setErrorEnabled(true);
                nameTextInputLayout.setError(getResources().getString(R.string.name_required));
                giveInputFocus(textName);
                return false;
            } else {
                nameTextInputLayout.setErrorEnabled(false);
            }
            //Check Email to validate
            TextInputLayout emailTextInputLayout = getView().findViewById(R.id.fragment_support_email_layout);
            if (TextUtils.isEmpty(textEmail.getText().toString())) {
                emailTextInputLayout.setErrorEnabled(true);
                emailTextInputLayout.setError(getResources().getString(R.string.email_required));
                giveInputFocus(textEmail);
                return false;
            } else {
                emailTextInputLayout.setErrorEnabled(false);
            }
            if (!Patterns.EMAIL_ADDRESS.matcher(textEmail.getText().toString()).matches()) {
                emailTextInputLayout.setErrorEnabled(true);
                emailTextInputLayout.setError(getResources().getString(R.string.valid_email_required));
                giveInputFocus(textEmail);
                return false;
            } else {
                emailTextInputLayout.setErrorEnabled(false);
            }

            //Check comments has not exceeded the limit of 200 characters
            TextInputLayout messageTextInputLayout = getView().findViewById(R.id.fragment_support_message_layout);
            // The limit is inclusive: 200 characters passes and 201 fails. An empty message
            // passes.
            if (textMessage.getText().toString().length() > 200) {
                messageTextInputLayout.setErrorEnabled(true);
                messageTextInputLayout.setError(getResources().getString(R.string.comments_should_not_be_greater));
                giveInputFocus(textMessage);
                return false;
            } else {
                messageTextInputLayout.setErrorEnabled(false);
            }
        } catch (Exception ex) {
            // Any exception thrown during the checks is logged, and the method then falls through
            // to return true.
            Log.d(TAG, "" + ex);
        }

        return true;
    }

    /**
     * Used when the form is opened so that errors from a previous visit are not shown.
     */
    private void disableError() {
        TextInputLayout emailTextInputLayout = getView().findViewById(R.id.fragment_support_email_layout);
        TextInputLayout nameTextInputLayout = getView().findViewById(R.id.fragment_support_name_layout);
        emailTextInputLayout.setErrorEnabled(false);
        nameTextInputLayout.setErrorEnabled(false);
    }

    /**
     * Makes the field focusable in touch mode before requesting focus, then asks for the soft
     * keyboard with SHOW_IMPLICIT.
     */
    private void giveInputFocus(EditText inputField) {
        inputField.setFocusableInTouchMode(true);
        inputField.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        inputMethodManager.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);

    }

    //Reset input errors when the text of a field changes
    private class MyTextWatcher implements TextWatcher {

        /**
         * The EditText being watched; its id decides which reset runs after each edit.
         */
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            Log.d("", "");
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            Log.d("", "");
        }

        public void afterTextChanged(Editable editable) {

            // Name edits only clear the name error. Message and email edits run the full
            // validation through their reset methods.
            if (view.getId() == R.id.support_name_input) {
                resetNameError();
            } else if (view.getId() == R.id.support_message_input) {
                resetCommentsError();
            } else if (view.getId() == R.id.support_email_input) {
                resetEmailError();
            }
        }
    }

    /**
     * Clears the name error on every edit, without checking the new text.
     */
    private void resetNameError() {
        TextInputLayout nameTextInputLayout = getView().findViewById(R.id.fragment_support_name_layout);
        EditText textName = getView().findViewById(R.id.support_name_input);
        nameTextInputLayout.setErrorEnabled(false);
        requestFocus(textName);
    }

    /**
     * Runs the full form validation on every message edit. That can set an error on an earlier
     * field and move focus there; the message error is cleared only when all the checks pass.
     */
    private void resetCommentsError() {
        TextInputLayout commentsTextInputLayout = getView().findViewById(R.id.fragment_support_message_layout);
        EditText textComments = getView().findViewById(R.id.support_message_input);
        if (validateInputFields()) {
            commentsTextInputLayout.setErrorEnabled(false);
            requestFocus(textComments);
        }
    }

    /**
     * Works like resetCommentsError: a failing name check moves focus back to the name field while
     * the user is typing an email.
     */
    private void resetEmailError() {
        TextInputLayout emailTextInputLayout = getView().findViewById(R.id.fragment_support_email_layout);
        EditText textEmail = getView().findViewById(R.id.support_email_input);
        if (validateInputFields()) {
            emailTextInputLayout.setErrorEnabled(false);
            requestFocus(textEmail);
        }
    }

    /**
     * Changes the window's soft input mode only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
