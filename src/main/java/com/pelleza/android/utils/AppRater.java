/*
 * Decides on each call whether to show the rate dialog, keeping all its state in SessionStore: the
 * opt-out flag, the order total that triggers the dialog, and the current increment. raterApp
 * returns early on opt-out or when too few orders have been placed, and otherwise wires three
 * buttons that either end the asking or push the trigger forward.
 */
package com.pelleza.android.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.pelleza.android.R;

/**
 * Asks the user to rate the app once the orders placed reach the next rating point: "Later" moves
 * that point on by the increment, which then doubles; "Rate" and "No thanks" stop the asking.
 */
public class AppRater {

	private static final int FIRST_ORDERS_RATE = 3;
	private static final int FIRST_RATE_INCREMENT = 3;

	public static void raterApp(final Context context) {
		if (SessionStore.getBoolPreferenceValue(context, SessionStore.DONT_SHOW_RATE_AGAIN)) {
			return;
		}
		int orders = SessionStore.getIntPreferenceValue(context, SessionStore.ORDER_COUNT)
				+ SessionStore.getIntPreferenceValue(context, SessionStore.ORDER_COUNT_API);
		// No threshold is stored until Later is first pressed, so the dialog first appears once
		// the two counters sum to 3.
		int nextRate = SessionStore.isPreferenceSet(context, SessionStore.NEXT_ORDERS_RATE)
				? SessionStore.getIntPreferenceValue(context, SessionStore.NEXT_ORDERS_RATE) : FIRST_ORDERS_RATE;
		if (orders < nextRate) {
			return;
		}

		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.fgmt_alert_dialog_rate_app);
		dialog.setTitle("Rate the app");
		((Button) dialog.findViewById(R.id.rate_now)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SessionStore.setBoolPreferenceValue(context, SessionStore.DONT_SHOW_RATE_AGAIN, true);
				dialog.dismiss();
				// The opt-out flag is saved before the store page opens by the market: scheme and
				// this package name, so the dialog is not shown again even if starting the
				// activity throws.
				context.startActivity(new Intent(Intent.ACTION_VIEW)
						.setData(Uri.parse("market://details?id=" + context.getPackageName())));
			}
		});
		((Button) dialog.findViewById(R.id.rate_later)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int increment = SessionStore.isPreferenceSet(context, SessionStore.ORDER_RATE_INCREMENT)
						? SessionStore.getIntPreferenceValue(context, SessionStore.ORDER_RATE_INCREMENT) : FIRST_RATE_INCREMENT;
				// The total is read again at click time rather than taken from the outer count.
				int orders = SessionStore.getIntPreferenceValue(context, SessionStore.ORDER_COUNT)
						+ SessionStore.getIntPreferenceValue(context, SessionStore.ORDER_COUNT_API);
				// Example: at 3 orders with no stored increment, Later sets the next point to 6
				// and the increment to 6; pressing Later again at 6 orders sets 12 and 12.
				SessionStore.setIntPreferenceValue(context, SessionStore.NEXT_ORDERS_RATE, orders + increment);
				SessionStore.setIntPreferenceValue(context, SessionStore.ORDER_RATE_INCREMENT, increment * 2);
				dialog.dismiss();
			}
		});
		((Button) dialog.findViewById(R.id.no_thanks)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SessionStore.setBoolPreferenceValue(context, SessionStore.DONT_SHOW_RATE_AGAIN, true);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
