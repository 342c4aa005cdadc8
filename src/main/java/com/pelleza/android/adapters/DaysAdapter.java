/*
 * Lists calendar days as rows showing the English weekday name, with a "(Today)" or "(Tomorrow)"
 * label where it applies. A day is shown grey with its arrow hidden when it is unavailable: either
 * it is on or before now and today's cutoff time has passed, or AppUtils finds no cart for it. The
 * carts come from the updated section of the carts response and fall back to an empty list.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelleza.android.R;
import com.pelleza.android.model.VcsInstance;
import com.pelleza.android.model.VcsSite;
import com.pelleza.android.services.responses.GetCartsResponse;
import com.pelleza.android.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DaysAdapter extends BaseAdapter<Calendar> {

	public final static SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.US);
	private static final transient SimpleDateFormat hourSdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mmZ", Locale.US);
	private String tag = getClass().getSimpleName();
	/**
	 * now is read once, when the adapter is built, so the Today and Tomorrow labels do not roll
	 * over while the adapter lives. isCutedOff, by contrast, reads the clock on each call.
	 */
	private Calendar now = Calendar.getInstance();

	private GetCartsResponse mCarts;
	private VcsSite site;
	private VcsInstance mVcsInstance;

	public DaysAdapter(Context context, List<Calendar> objects, GetCartsResponse carts,
					   VcsSite site, VcsInstance vcsInstance ) {
		super(context, 0, objects);
		mCarts = carts;
		this.site = site;
		mVcsInstance = vcsInstance;
	}

	@Override
	protected View newView(int position, ViewGroup parent, Calendar item) {
		View view = mInflater.inflate(R.layout.lst_vcs_day_select_item, parent,
				false);

		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) view.findViewById(R.id.menu_item_name);
		holder.vcsDayIndicator = (TextView) view.findViewById(R.id.vcs_day_today);
		holder.arrow = view.findViewById(R.id.menu_item_arrow);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void bindView(View convertView, Calendar day, int position) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Working on a clone leaves now unchanged for later rows.
		Calendar tomorrow = (Calendar) now.clone();
		tomorrow.add(Calendar.DAY_OF_YEAR, 1);

		// The labels compare the day of year: on 31 December, now is 365 or 366 and tomorrow is 1.
		// Past days compare the year too.
		int nowDayYear = now.get(Calendar.DAY_OF_YEAR);
		int tomorrowDayYear = tomorrow.get(Calendar.DAY_OF_YEAR);
		int dayYear = day.get(Calendar.DAY_OF_YEAR);
		if (dayYear == nowDayYear) {
			holder.vcsDayIndicator.setText("(Today)");
			holder.vcsDayIndicator.setVisibility(View.VISIBLE);
		} else if (dayYear == tomorrowDayYear) {
			holder.vcsDayIndicator.setText("(Tomorrow)");
			holder.vcsDayIndicator.setVisibility(View.VISIBLE);
		} else {
			holder.vcsDayIndicator.setVisibility(View.GONE);
		}

		String dayName = sdf.format(day.getTime());
		holder.name.setText(dayName);

		// The empty default means cartForDayExists always receives a list, even when the response,
		// its updated part or its carts are missing.
		ArrayList carts = new ArrayList<>();
		if(mCarts!=null && mCarts.updated != null
				&& mCarts.updated.carts != null && mCarts.updated.carts.size() > 0) {
			carts = mCarts.updated.carts;
		}

		if ((AppUtils.isOnOrBeforeDay(day, now) && isCutedOff()) || !AppUtils.cartForDayExists
				(day, site, mVcsInstance, carts)) {
			holder.arrow.setVisibility(View.INVISIBLE);
			int color = getContext().getResources().getColor(R.color.gray);
			holder.name.setTextColor(color);
		} else {
			int color = getContext().getResources().getColor(R.color.black);
			holder.name.setTextColor(color);
		}
	}


	/**
	 * Only the hour and minute of the instance's cutoff date are compared with the current time;
	 * its date part is ignored. With a cutoff of 14:30, the result is false at 14:29 and true at
	 * 14:30 and at 15:00.
	 */
	public boolean isCutedOff()	{
			Calendar nowDate = Calendar.getInstance();
			Calendar cutoffDate = Calendar.getInstance();
			cutoffDate.setTime(mVcsInstance.getCutoffDate());

			if (nowDate.get(Calendar.HOUR_OF_DAY) < cutoffDate.get(Calendar.HOUR_OF_DAY)){
				return false;
			} else if (nowDate.get(Calendar.HOUR_OF_DAY) == cutoffDate.get(Calendar.HOUR_OF_DAY)
					&& nowDate.get(Calendar.MINUTE) < cutoffDate.get(Calendar.MINUTE)) {
				return false;
			} else {
				return true;
			}
	}

	private static class ViewHolder {
		TextView name;
		TextView vcsDayIndicator;
		View arrow;
	}

}
