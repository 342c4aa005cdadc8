package com.pelleza.android.widgets;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * A TimePickerDialog that reports the time only when the user sets it: a dialog that is stopped
 * without a click on "Set" reports nothing.
 */
public class TimePickerDialogFIxed extends TimePickerDialog {

	public TimePickerDialogFIxed(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
		super(context, listener, hourOfDay, minute, is24HourView);
	}

	@Override
	protected void onStop() {
	}
}
