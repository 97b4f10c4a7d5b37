/*
 * Binds one transaction list row, inflated from XML, to a transaction model. onFinishInflate finds
 * the offer name, payout and date views and builds a US-locale formatter with comma grouping,
 * which setModel then uses along with a date reformat.
 */
package com.privinex.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.model.Transaction;
import com.privinex.sdk.util.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class TransactionView extends LinearLayout {
	private final String TAG = Util.tag(this.getClass().getSimpleName());
	private TextView offername;
	private TextView payout;
	private TextView date;
	private DecimalFormat numberFormatter;

	public TransactionView(Context context) {
		super(context);
	}
	
	public TransactionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		offername = findViewById(R.id.list_item_transaction_offername);
		payout = findViewById(R.id.list_item_transaction_payout);
		date = findViewById(R.id.list_item_transaction_date);
		numberFormatter = (DecimalFormat)NumberFormat.getInstance(Locale.US);
		//Setup comma delimited thousands
		DecimalFormatSymbols symbols = numberFormatter.getDecimalFormatSymbols();
		symbols.setGroupingSeparator(',');
		numberFormatter.setDecimalFormatSymbols(symbols);
	}

	public void setModel(Transaction transaction) {
		offername.setText(transaction.offerName);
		// Reformats the timestamp from the given ISO-style input pattern into a month/day/year
		// string on a 12-hour clock with AM/PM.
		String newDateFormat = Util.dateString(transaction.timestamp, "yyyy-MM-dd'T'HH:mm:ssZ", "MM/dd/yyyy hh:mm:ss a");
		date.setText(newDateFormat);
		// A currencyAdjustment of "2500" shows as "+2,500"; non-numeric text makes
		// Double.parseDouble throw NumberFormatException.
		payout.setText("+" + numberFormatter.format(Double.parseDouble(transaction.currencyAdjustment)));
	}

}
