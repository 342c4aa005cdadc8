/*
 * Runs a two-step picker: a date dialog that opens on today, then, once a date is chosen, a time
 * dialog that starts at the current time. The date handler creates mSelectedDate. onTimeSet fills
 * in the hour and minute, rounds and validates the result, and then hands it to the caller's
 * listener or calls the cancel listener. The dialogs' callbacks share mSelectedDate,
 * mIgnoreTimeSet and the stored listeners, so showDateTimePicker must set them before either
 * dialog reports.
 */
package com.pelleza.android.fragments.base;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.alteria.utils.ToastUtils;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.widgets.DatePickerDialogFixed;
import com.pelleza.android.widgets.TimePickerDialogFIxed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public abstract class TimePickerFragment extends BaseFragment implements TimePickerDialog.OnTimeSetListener {

	private String tag = this.getClass().getSimpleName();

	public static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
			Locale.US);

	/**
	 * Null until a date is chosen; both onDateSet and onTimeSet treat null as no date picked yet.
	 */
	private Calendar mSelectedDate = null;

	private DialogInterface.OnCancelListener mCancelListener;

	private boolean timeIsSet = false;
	/**
	 * Set by the time dialog's cancel paths so the next onTimeSet call is skipped once and the
	 * flag is reset.
	 */
	private boolean mIgnoreTimeSet = false;
	private OnDateTimeSetListener listener;

	public static interface OnDateTimeSetListener {
		void onTimeSet(Calendar selectedDate);
	}

	protected void showDateTimePicker(final OnDateTimeSetListener listener,
			DialogInterface.OnCancelListener cancelListener) {
		this.listener = listener;
		this.mCancelListener = cancelListener;
		// Clearing the date first lets the onDateSet guard accept the new pick.
		setSelectedDate(null);

		// month is 0-based
		DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Log.i(tag, "Date selected  " + year + "-" + monthOfYear + "-" + dayOfMonth);

				// Once a date is stored, a repeated date callback is ignored, so the time dialog
				// does not open a second time.
				if (mSelectedDate != null)
					return;

				// Starting from getInstance keeps the current seconds and milliseconds; only the
				// year, month and day, and later the hour and minute, are replaced.
				mSelectedDate = Calendar.getInstance();
				mSelectedDate.set(Calendar.YEAR, year);
				mSelectedDate.set(Calendar.MONTH, monthOfYear);
				mSelectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				Log.i(tag, "The formated date is " + isoDateFormat.format(mSelectedDate.getTime()));

				if (!timeIsSet) {
					Calendar rightNow = Calendar.getInstance();
					int hour = rightNow.get(Calendar.HOUR_OF_DAY);
					int minute = rightNow.get(Calendar.MINUTE);
					final TimePickerDialog timePicker = new TimePickerDialogFIxed(getActivity(),
							TimePickerFragment.this, hour, minute, false);
					timePicker.getButton(1);

					timePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							mIgnoreTimeSet = true;
							cancelListener.onCancel(dialog);

						}
					});

					timePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {

						}
					});

					timePicker.setButton(TimePickerDialog.BUTTON_NEGATIVE, "Cancel",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									Log.d("Picker", "Cancel!");
									mIgnoreTimeSet = true;
									cancelListener.onCancel(dialog);

								}
							});

					timePicker.show();
				}
			}
		};

		Calendar minTime = Calendar.getInstance();
		int year = minTime.get(Calendar.YEAR);
		int month = minTime.get(Calendar.MONTH);
		int day = minTime.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog datePickerDialog = new DatePickerDialogFixed(getActivity(), datePickerListener, year,
				month, day);

		datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Leaving the date picker without a date, by back, an outside tap or the Cancel
				// button, counts as a cancel, and only this listener reports it.
				if (mSelectedDate == null)
					cancelListener.onCancel(dialog);
			}
		});

		datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.d("Picker", "Cancel!");

					}
				});

		datePickerDialog.show();

	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Without a stored date there is nothing to update or report.
		if (mSelectedDate == null)
			return;
		if (mIgnoreTimeSet) {
			mIgnoreTimeSet = false;
			return;
		}

		mSelectedDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
		mSelectedDate.set(Calendar.MINUTE, minute);

		Log.i(tag, "The time has been set");
		Log.i(tag, "The current selected date/time is: " + isoDateFormat.format(mSelectedDate.getTime()));

		// Rounding happens before the checks, so the past-time and range tests see the rounded
		// value.
		mSelectedDate = AppUtils.roundDateToFiveMinutes(mSelectedDate);

		Calendar latestTime = (Calendar) mSelectedDate.clone();
		latestTime.set(Calendar.HOUR_OF_DAY, 1);
		latestTime.set(Calendar.MINUTE, 45);
		latestTime.set(Calendar.SECOND, 0);

		Calendar earliestTime = (Calendar) mSelectedDate.clone();
		earliestTime.set(Calendar.HOUR_OF_DAY, 6);
		earliestTime.set(Calendar.MINUTE, 0);
		earliestTime.set(Calendar.SECOND, 0);

		// A past time and a time in the closed window both go to the cancel listener with a null
		// dialog instead of to the date listener.
		if (mSelectedDate.before(Calendar.getInstance())) {
			ToastUtils.showToast(getActivity(), "You can't select a time in the past");
			mCancelListener.onCancel(null);
		} else if (mSelectedDate.after(latestTime) && mSelectedDate.before(earliestTime)) {
			mCancelListener.onCancel(null);
			showMessageDialog(getActivity(), "Message", "Limit the range of times to 6:00AM thru 1:45AM");
		} else {
			listener.onTimeSet(mSelectedDate);
		}
	}

	public Calendar getSelectedDate() {
		return mSelectedDate;
	}

	public void setSelectedDate(Calendar mSelectedDate) {
		this.mSelectedDate = mSelectedDate;
	}

}
