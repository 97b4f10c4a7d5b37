/*
 * Drives a support-contact form: a subject spinner and a yes/no radio choice decide which form
 * sections are visible, and the send button submits the visible fields as a support ticket. On
 * send, validateInputFields checks the visible inputs in a fixed order and stops at the first
 * failure, focusing that field. The values are then copied into an ADSupportRequest and passed to
 * createSupportTicket with the static ids held on AdscendAPI. A 201 result shows a confirmation
 * and clears the form, and a failure shows a connection alert. myCalendar is shared state: the
 * date picker writes it and the send handler formats it. An optional Customization supplies the
 * send button's idle and pressed colors.
 */
package com.privinex.sdk.ui.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;
import com.privinex.sdk.rest.request.ADSupportRequest;
import com.privinex.sdk.rest.response.ADProfileResponse;
import com.privinex.sdk.rest.video.ADRequestListener;
import com.privinex.sdk.util.Util;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SupportFragment extends Fragment
        implements
            AdapterView.OnItemSelectedListener {

    /**
     * Log tag built from the runtime class's simple name, so a subclass logs under its own name.
     */
    private final String TAG = Util.tag(getClass().getSimpleName());

    private EditText mName;
    private EditText mEmail;
    private EditText mMessage;
    private TextInputLayout mMessageLayout;

    private EditText mOfferName;
    private TextInputLayout mOfferNameLayout;

    private Button mSendBtn;
    /**
     * Section revealed only when the spinner is at position 1.
     */
    private ViewGroup m24HrsRoot;

    private RadioButton mYesRadioButton;
    private RadioButton mNoRadioButton;

    /**
     * Shown in place of the send button and message field when the "no" radio button is checked.
     */
    private TextView mUnableText;

    private Spinner mSubjectSpinner;

    private TextView mWhatDate;
    /**
     * The button's text doubles as its state: it holds the date_completed placeholder, the red
     * error prompt, or the picked date, and validateInputFields tells these apart by comparing the
     * text.
     */
    private Button mDateOfferCompleted;

    /**
     * Uses the same view id as mMessageLayout, so both fields point to one layout; this one is
     * used for error state and the other for visibility.
     */
    private TextInputLayout mMsgTextInputLayout;

    /**
     * Null means the send button keeps its layout colors and the touch listener applies no tint.
     */
    private ADProfileResponse.Customization customization;

    /**
     * Only stores the value. The first button color is read in onCreateView, so a later call takes
     * effect only when onItemSelected or the "yes" radio button recolors the button.
     */
    public void setCustomization(ADProfileResponse.Customization customization) {
        this.customization = customization;
    }

    /**
     * No arguments Bundle is set, and customization is never saved, so a fragment the system
     * recreates comes back without it.
     */
    public static SupportFragment newInstance() {
        SupportFragment fragment = new SupportFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot lets the fragment manager attach the returned view
        // itself.
        final View view = inflater.inflate(R.layout.adscend_fragment_support, container, false);
        mName = view.findViewById(R.id.fragment_support_name_input);
        mEmail = view.findViewById(R.id.fragment_support_email_input);
        mMessage = view.findViewById(R.id.fragment_support_message_input);
        mMessageLayout = view.findViewById(R.id.fragment_support_message_layout);
        m24HrsRoot = view.findViewById(R.id.fragment_support_24hrs_root);
        mYesRadioButton = view.findViewById(R.id.fragment_support_yes_radiobtn);
        mNoRadioButton = view.findViewById(R.id.fragment_support_no_radiobtn);
        mUnableText = view.findViewById(R.id.fragment_support_unable_text);
        mOfferNameLayout = view.findViewById(R.id.fragment_support_offername_layout);
        mOfferName = view.findViewById(R.id.fragment_support_offername_input);
        mMsgTextInputLayout = view.findViewById(R.id.fragment_support_message_layout);
        mWhatDate = view.findViewById(R.id.fragment_support_what_date_completed);

        mSubjectSpinner = view.findViewById(R.id.fragment_support_subject_spinner);
        // The listener reads mSendBtn and mDateOfferCompleted, which are assigned further down.
        // The spinner delivers the initial position-0 selection during layout, after this method
        // returns, and that call hides every optional section.
        mSubjectSpinner.setOnItemSelectedListener(this);
        // Item positions index the support_subjects array. Positions 1 to 3 drive onItemSelected,
        // and the position is also sent as the ticket subject.
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getActivity(),
                R.array.support_subjects,
                android.R.layout.simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSubjectSpinner.setAdapter(adapter);

        mSendBtn = view.findViewById(R.id.fragment_support_send_btn);
        // Color.parseColor throws IllegalArgumentException if the customization string is not a
        // parsable color.
        if (customization != null)
            mSendBtn.setBackgroundColor(Color.parseColor(customization.general_button_support_email_send_static));
        // Handles only the pressed tint; returning false lets the click listener below still
        // receive the touch.
        mSendBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (customization != null) {
                    // getAction() is not masked here, so an action that carries a pointer index
                    // matches no case and leaves the tint as it is.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // SRC_ATOP tints the drawable's pixels while keeping its alpha, so the
                            // button shape is preserved.
                            v.getBackground().setColorFilter(Color.parseColor(customization.general_button_support_email_send_on_press), PorterDuff.Mode.SRC_ATOP);
                            v.invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                            // Clearing the filter on UP or CANCEL restores the color set with
                            // setBackgroundColor.
                            v.getBackground().clearColorFilter();
                            v.invalidate();
                            break;
                        case MotionEvent.ACTION_BUTTON_PRESS:
                            v.getBackground().setColorFilter(Color.parseColor(customization.general_button_support_email_send_on_press), PorterDuff.Mode.SRC_ATOP);
                            v.invalidate();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            v.getBackground().setColorFilter(Color.parseColor(customization.general_button_support_email_send_on_press), PorterDuff.Mode.SRC_ATOP);
                            v.invalidate();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            v.getBackground().clearColorFilter();
                            v.invalidate();
                            break;
                    }
                }
                return false;
            }
        });
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is built or sent unless every visible field passes; the failing field
                // already has focus and an error.
                boolean passedValidation = validateInputFields();
                if (!passedValidation)
                    return;

                ADSupportRequest adSupportRequest = new ADSupportRequest();
                adSupportRequest.name = mName.getText().toString();
                // The subject is the spinner position as a decimal string, so the third item is
                // sent as "2".
                adSupportRequest.subject = mSubjectSpinner.getSelectedItemPosition() + "";
                adSupportRequest.email = mEmail.getText().toString();
                adSupportRequest.message = mMessage.getText().toString();

                // A hidden offer-name field may still hold text from an earlier choice; null is
                // sent instead of that text.
                if (mOfferNameLayout.getVisibility() == View.VISIBLE)
                    adSupportRequest.offerName = mOfferName.getText().toString();
                else
                    adSupportRequest.offerName = null;

                // Validation has already rejected a visible date button with no picked date, so
                // myCalendar holds the chosen day here.
                if (mDateOfferCompleted.getVisibility() == View.VISIBLE) {
                    String myFormat = "yyyy-MM-dd";
                    // Locale.US keeps ASCII digits whatever the device locale. Calendar months are
                    // 0-based but the pattern prints them 1-based.
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                    adSupportRequest.completedAt = sdf.format(myCalendar.getTime());
                    Log.d(TAG, "completed at: " + adSupportRequest.completedAt);
                } else
                    adSupportRequest.completedAt = null;

                Log.d(TAG, "SENT: " + adSupportRequest.toString());

                AdscendAPI.getAdscendAPI().createSupportTicket(
                        adSupportRequest,
                        AdscendAPI.pubId,
                        AdscendAPI.adwallId,
                        AdscendAPI.subId1,
                        new ADRequestListener() {
                            @Override
                            public void onSuccess(int responseCode, Object message) {
                                // message sent; a detached fragment leaves the UI alone
                                if (responseCode == 201 && getContext() != null) {
                                    msgSentAlert();
                                    clearInputFields();
                                }

                            }

                            @Override
                            public void onFailure(int responseCode, Object message) {
                                // Also skipped when the fragment is detached, because the alert
                                // builder needs the activity.
                                if (getContext() != null)
                                    showFailureAlert();

                                Log.d(TAG, "Message sending failed: onFailure()");
                            }
                        });

            }
        });

        /**
         * Date Picker
         * ************
         */
        mDateOfferCompleted = view.findViewById(R.id.fragment_support_offer_date);
        mDateOfferCompleted.setTransformationMethod(null); // Remove ALL CAPS from android button
        mDateOfferCompleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens on myCalendar's date: the current day at first, then the last
                // picked day.
                new DatePickerDialog(getActivity(), R.style.ADDialogTheme, datePickListener, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Shared by both radio buttons. The checked test ignores a click that leaves the button
        // unchecked.
        View.OnClickListener radioboxClickListner = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Is the view now checked?
                boolean checked = ((RadioButton) view).isChecked();

                // Check which radio button was clicked
                if (view.getId() == R.id.fragment_support_yes_radiobtn && checked) {
                    mUnableText.setVisibility(View.GONE);
                    mSendBtn.setVisibility(View.VISIBLE);
                    mMessageLayout.setVisibility(View.VISIBLE);
                    mOfferNameLayout.setVisibility(View.VISIBLE);
                    mDateOfferCompleted.setVisibility(View.VISIBLE);
                    mWhatDate.setVisibility(View.VISIBLE);
                    // Moves focus to the date button so the next required step is in view.
                    mDateOfferCompleted.requestFocus();

                    // Recolors the button because this branch makes it visible again.
                    if (customization != null)
                        mSendBtn.setBackgroundColor(Color.parseColor(customization.general_button_support_email_send_static));
                } else if (view.getId() == R.id.fragment_support_no_radiobtn && checked) {
                    // Hides every way to send, so no ticket can be submitted for this answer.
                    mUnableText.setVisibility(View.VISIBLE);
                    mSendBtn.setVisibility(View.GONE);
                    mMessageLayout.setVisibility(View.GONE);
                    mOfferNameLayout.setVisibility(View.GONE);
                    mDateOfferCompleted.setVisibility(View.GONE);
                    mWhatDate.setVisibility(View.GONE);
                }
            }
        };
        mYesRadioButton.setOnClickListener(radioboxClickListner);
        mNoRadioButton.setOnClickListener(radioboxClickListner);

        return view;
    }

    /**
     * Needs the view to be created and the activity attached, because giveInputFocus asks the
     * activity for the input method service.
     */
    public void showKeyboard() {
        giveInputFocus(mName);
    }

    /*
     * Invoked when the message
     * has been sent
     */
    private void msgSentAlert() {
        // Callers check getContext first, so getActivity is non-null here.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.your_inquiry)
                .setTitle(R.string.msg_sent);

        // An empty handler is enough, because the dialog closes itself when the positive button is
        // tapped.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
            }
        });

        AlertDialog dialog = builder.create();
        // Skips showing a window on an activity that is finishing.
        if (!getActivity().isFinishing())
            dialog.show();
    }

    /*
     * Show alert that message
     * was not sent
     */
    private void showFailureAlert() {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.check_internet)
                .setTitle(R.string.no_connection);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
            }
        });

        /*
         * Only show the dialog while
         * the activity is not finishing
         */
        AlertDialog dialog = builder.create();
        if (!getActivity().isFinishing())
            dialog.show();
    }

    /*
     * Clear all input view
     * fields
     */
    public void clearInputFields() {
        mName.setText("");
        mEmail.setText("");
        mMessage.setText("");
        mOfferName.setText("");
        // Restoring the placeholder puts the date button back into the "not picked" state that
        // validation detects. myCalendar is not reset, so the next picker opens on the previous
        // date.
        mDateOfferCompleted.setText(getResources().getString(R.string.date_completed));
        mDateOfferCompleted.setTextColor(getResources().getColor(android.R.color.black));

        // clearCheck fires no click listener, so it does not change visibility itself. Visibility
        // is reset by onItemSelected when setSelection moves the spinner back to 0.
        RadioGroup radioGroup = getView().findViewById(R.id.fragment_support_radiogroup);
        radioGroup.clearCheck();
        mSubjectSpinner.setSelection(0);
    }

    /*
     * Validate user input
     */
    private boolean validateInputFields() {
        // Checks run in order — name, email presence, email format, date, offer name, message —
        // and each failure returns at once.
        TextInputLayout nameTextInputLayout = getView().findViewById(R.id.fragment_support_name_layout);
        if (TextUtils.isEmpty(mName.getText().toString())) {
            nameTextInputLayout.setErrorEnabled(true);
            nameTextInputLayout.setError(getResources().getString(R.string.name_required));
            giveInputFocus(mName);
            return false;
        }
        nameTextInputLayout.setErrorEnabled(false);

        TextInputLayout emailTextInputLayout = getView().findViewById(R.id.fragment_support_email_layout);
        if (TextUtils.isEmpty(mEmail.getText().toString())) {
            emailTextInputLayout.setErrorEnabled(true);
            emailTextInputLayout.setError(getResources().getString(R.string.email_required));
            giveInputFocus(mEmail);
            return false;
        }
        emailTextInputLayout.setErrorEnabled(false);

        // check email with regex
        if (!Patterns.EMAIL_ADDRESS.matcher(mEmail.getText().toString()).matches()) {
            emailTextInputLayout.setErrorEnabled(true);
            emailTextInputLayout.setError(getResources().getString(R.string.valid_email_required));
            giveInputFocus(mEmail);
            return false;
        }
        emailTextInputLayout.setErrorEnabled(false);

        // date picker
        if (mDateOfferCompleted.getVisibility() == View.VISIBLE) {
            String date_completed = mDateOfferCompleted.getText().toString();
            // A send with no date picked replaces the placeholder with this prompt in red. A
            // second send still sees the prompt and fails again until a date is picked.
            String err_msg = "Please tap here to select date";
            if (date_completed.equals(getResources().getString(R.string.date_completed)) ||
                    date_completed.equals(err_msg)) {

                mDateOfferCompleted.setText(err_msg);
                mDateOfferCompleted.setTextColor(Color.parseColor("#FF0000"));
                mDateOfferCompleted.requestFocus();
                return false;
            }
        }

        // check offername
        if (TextUtils.isEmpty(mOfferName.getText().toString())) {
            // The offer name is required only while its layout is visible; otherwise an empty
            // value passes.
            if (mOfferNameLayout.getVisibility() == View.VISIBLE) {
                mOfferNameLayout.setErrorEnabled(true);
                mOfferNameLayout.setError(getResources().getString(R.string.offer_name_required));
                giveInputFocus(mOfferName);
                return false;
            }
        }
        // Runs in both cases, clearing an error left from an earlier attempt.
        mOfferNameLayout.setErrorEnabled(false);

        // check message
        if (TextUtils.isEmpty(mMessage.getText().toString())) {
            mMsgTextInputLayout.setErrorEnabled(true);
            mMsgTextInputLayout.setError(getResources().getString(R.string.message_required));
            giveInputFocus(mMessage);
            return false;
        }
        mMsgTextInputLayout.setErrorEnabled(false);

        return true;
    }

    private void giveInputFocus(EditText inputField) {
        // Without this, requestFocus can be refused in touch mode for a view that is not focusable
        // in that mode.
        inputField.setFocusableInTouchMode(true);
        inputField.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT only asks for the keyboard; the input method may decline.
        inputMethodManager.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Resets the form to its empty state first, then reveals sections by position. Positions 0
        // and any above 3 show nothing, 1 shows m24HrsRoot, and 2 or 3 show the message field and
        // the send button.
        RadioGroup radioGroup = getView().findViewById(R.id.fragment_support_radiogroup);
        radioGroup.clearCheck();
        mOfferNameLayout.setVisibility(View.GONE);
        mSendBtn.setVisibility(View.GONE);
        mUnableText.setVisibility(View.GONE);
        m24HrsRoot.setVisibility(View.GONE);
        mMessageLayout.setVisibility(View.GONE);
        mDateOfferCompleted.setVisibility(View.GONE);
        mWhatDate.setVisibility(View.GONE);
        mMsgTextInputLayout.setErrorEnabled(false);
        mOfferNameLayout.setErrorEnabled(false);

        if (pos == 1) {
            mMessageLayout.setVisibility(View.GONE);
            m24HrsRoot.setVisibility(View.VISIBLE);
        } else if (pos == 2 || pos == 3) {
            mMessageLayout.setVisibility(View.VISIBLE);
            m24HrsRoot.setVisibility(View.GONE);
            mSendBtn.setVisibility(View.VISIBLE);

            // Recolors the send button, which this branch has just made visible.
            if (customization != null)
                mSendBtn.setBackgroundColor(Color.parseColor(customization.general_button_support_email_send_static));
            giveInputFocus(mMessage);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Starts at the current time; written by datePickListener and read when a ticket is sent.
     */
    Calendar myCalendar = Calendar.getInstance();
    /*
     * Stores the picked date and shows it
     * on the date button
     */
    DatePickerDialog.OnDateSetListener datePickListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // The display format differs from the yyyy-MM-dd value sent, so the button text is
            // never parsed back.
            String myFormat = "MM/dd/yy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

            myCalendar.set(Calendar.YEAR, year);
            // monthOfYear is 0-based, like Calendar.MONTH, so it is stored without adjustment.
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            mDateOfferCompleted.setText(sdf.format(myCalendar.getTime()));
            // Undoes the red prompt color set by validateInputFields.
            mDateOfferCompleted.setTextColor(getResources().getColor(android.R.color.black));
            // Moves the user on to the offer name, the next field that validation checks.
            giveInputFocus(mOfferName);
        }

    };
}
