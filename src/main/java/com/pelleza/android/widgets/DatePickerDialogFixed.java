package com.pelleza.android.widgets;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * A DatePickerDialog that reports the date only when the user sets it: a dialog that is stopped
 * without a click on "Set" reports nothing.
 */
public class DatePickerDialogFixed extends DatePickerDialog {

	public DatePickerDialogFixed(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
		super(context, listener, year, monthOfYear, dayOfMonth);
	}

	@Override
	protected void onStop() {
	}
}
