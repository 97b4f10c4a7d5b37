/*
 * Collects first and last name and enables continue only while both fields hold non-blank text.
 * Each edit in either field reruns the same check through a shared watcher. On continue both
 * values are copied into the shared profile before moving to the next page. Stored names are
 * written back into the fields when the view is built, so returning to this page keeps them.
 */
package com.privinex.sdk.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.AdscendAPI;
import com.google.android.material.textfield.TextInputEditText;

public class YourNameFragment extends QuestionBaseFragment {
	private Button mNextButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			index = getArguments().getInt("index");
			
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.adscend_fragment_your_name, container, false);

		TextView questionNo = view.findViewById(R.id.adscend_fragment_your_name_questionno);
		// Displays index minus one through the inherited questionLabel format.
		questionNo.setText(String.format(questionLabel, index - 1));

		final TextInputEditText firstnameInput = view.findViewById(R.id.adscend_fragment_your_name_first);
		final TextInputEditText lastnameInput = view.findViewById(R.id.adscend_fragment_your_name_last);

		// continue button
		mNextButton = view.findViewById(R.id.adscend_fragment_your_name_continuebtn);
		mNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the raw text; the trimming in the check below only affects validation,
				// not the saved names.
				AdscendAPI.sharedProfile().firstname = firstnameInput.getText().toString();
				AdscendAPI.sharedProfile().lastname = lastnameInput.getText().toString();
				mListener.nextPage(index);
			}
		});

		// Prev. Button
		Button prevButton = view.findViewById(R.id.adscend_fragment_your_name_previousbtn);
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.previousPage(index);
			}
		});

		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Both trimmed fields must be non-empty, so a lone space in either keeps continue
				// disabled.
				if (firstnameInput.getText().toString().trim().length() > 0 && lastnameInput.getText().toString().trim().length() > 0) {
					mNextButton.setEnabled(true);
				} else {
					mNextButton.setEnabled(false);
				}
			}
		};

		// Sets the initial state from the freshly inflated fields before any stored names are
		// restored.
		if (firstnameInput.getText().toString().trim().length() > 0 && lastnameInput.getText().toString().trim().length() > 0) {
			mNextButton.setEnabled(true);
		} else {
			mNextButton.setEnabled(false);
		}

		// One watcher serves both fields and is attached before the restore. When the first name
		// is restored, the watcher runs while the last name is still empty and keeps continue
		// disabled. Restoring the last name reruns it and enables continue if both are non-blank.
		firstnameInput.addTextChangedListener(textWatcher);
		lastnameInput.addTextChangedListener(textWatcher);
		firstnameInput.setText(AdscendAPI.sharedProfile().firstname);
		lastnameInput.setText(AdscendAPI.sharedProfile().lastname);


        return view;
    }
}
