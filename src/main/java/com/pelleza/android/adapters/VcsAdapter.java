/*
 * Builds one list row per delivery day, and each row holds every non-empty cart for that day as a
 * header with its item rows beneath it. newView inflates the day row and caches its views in a
 * ViewHolder. bindView names the day, marks today or tomorrow, and rebuilds the cart container
 * from scratch through bindCart. Edit mode, set through setEditMode, decides whether delete
 * controls are shown, and taps on items or their delete buttons go to the CartItemSelected
 * callback given at construction.
 */
package com.pelleza.android.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelleza.android.R;
import com.pelleza.android.model.Cart;
import com.pelleza.android.model.CartItem;
import com.pelleza.android.utils.AppUtils;
import com.pelleza.android.widgets.SectionListItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class VcsAdapter extends BaseAdapter<SectionListItem> {

    private static class ViewHolder {

        TextView name;
        TextView vcsDayIndicator;
        LinearLayout cartContainer;

    }
    /**
     * Formats the day heading as the full weekday name and month/day in US English, for example
     * "Monday 03/04".
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat("EEEE MM/dd", Locale.US);
    private CartItemSelected cback;
    private String tag = getClass().getSimpleName();
    /**
     * Captured once when the adapter is created, so the Today and Tomorrow labels compare against
     * that moment, not the time of binding.
     */
    private Calendar now = Calendar.getInstance();
    /**
     * Read each time a cart is bound, so a change through setEditMode shows only on rows bound
     * afterwards.
     */
    private boolean mEditMode = false;

    public VcsAdapter(Context context, List<SectionListItem> carts, CartItemSelected cback) {
        super(context, 0, carts);
        this.cback = cback;
    }

    /**
     * Receives item taps and delete confirmations; the adapter checks for a null callback before
     * each call.
     */
    public interface CartItemSelected {
        public void onCartItemSelected(Cart c, CartItem item);
        public void onCartItemDeleted(Cart c, CartItem item);
    }

    @Override
    protected View newView(int position, ViewGroup parent,SectionListItem i) {
        View row = mInflater.inflate(R.layout.lst_vcs_day_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.name = (TextView) row.findViewById(R.id.menu_item_name);
        holder.vcsDayIndicator = (TextView) row.findViewById(R.id.vcs_day_today);
        holder.cartContainer = (LinearLayout) row.findViewById(R.id.vcsCartContainer);
        row.setTag(holder);
        return row;
    }

    @Override
    protected void bindView(View row, SectionListItem i, int position) {
        ViewHolder holder = (ViewHolder) row.getTag();
        // get Carts of corresponding day
        ArrayList<Cart> carts = (ArrayList<Cart>) i.item;
        Calendar cartDay = AppUtils.convertUnixTimeStampToCalendar(carts.get(0).delivery_requested_at);
        int today = now.get(Calendar.DAY_OF_YEAR);

        boolean hasCarts = false;
        // Day-of-year numbers are compared: with today as day 100, a cart on day 100 shows
        // "(Today)", day 101 shows "(Tomorrow)", and any other day hides the label.
        if (cartDay.get(Calendar.DAY_OF_YEAR) == today) {
            holder.vcsDayIndicator.setText("(Today)");
            holder.vcsDayIndicator.setVisibility(View.VISIBLE);
        } else if (cartDay.get(Calendar.DAY_OF_YEAR) == today + 1) {
            holder.vcsDayIndicator.setText("(Tomorrow)");
            holder.vcsDayIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.vcsDayIndicator.setVisibility(View.GONE);
        }
        String day = sdf.format(cartDay.getTime());
        holder.name.setText(day);
        // Cart views are rebuilt on every bind, so headers left from a recycled row must be
        // removed before new ones are added.
        holder.cartContainer.removeAllViews();
        for (Cart cart : carts) {
            // Carts with a null or empty item list are skipped, and hasCarts records whether any
            // cart was drawn.
            if (cart.getCartItems() != null && cart.getCartItems().size() > 0) {
                // Add the header for the cart with its items
                bindCart(cart, holder.cartContainer);
                hasCarts = true;
            }
        }
        // With no cart drawn, the container is hidden so the day shows only its heading.
        if (hasCarts) {
            holder.cartContainer.setVisibility(View.VISIBLE);
        } else {
            holder.cartContainer.removeAllViews();
            holder.cartContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Inflates one cart header and fills its item container with one row per cart item. It then
     * inserts the header at index 0 of the day container, so carts appear in reverse order: for
     * carts A then B, B ends up above A.
     */
    private void bindCart(final Cart c, LinearLayout container) {
        View cartHeader = mInflater.inflate(R.layout.vcs_cart_header, container, false);

        LinearLayout cartItems = (LinearLayout)cartHeader.findViewById(R.id.vcsCartItemsContainer);
        TextView vcsName = (TextView)cartHeader.findViewById(R.id.vcsMealTyple);
        final View deleteBtn = cartHeader.findViewById(R.id.addressesBtnDelete);
        // In edit mode the header's delete button keeps its space but stays invisible; otherwise
        // it takes no space at all.
        if (mEditMode) {
            deleteBtn.setVisibility(View.INVISIBLE);
        }
        else {
            deleteBtn.setVisibility(View.GONE);
        }
        // Only the text before the first comma is shown, e.g. "Mon 3/4, 12:00" gives "Mon 3/4".
        String datePortion = c.getLabelBeforeComma();
        vcsName.setText(c.getVcsInstance().meal_name + " - " + datePortion);

        // Position of the current item, used to pick the first-row and last-row backgrounds.
        int i = 0;
        for (final CartItem cartItem : c.getCartItems()) {
            View cartItemView = mInflater.inflate(R.layout.lst_edit_menu_item, null);
            View backCartItem = cartItemView.findViewById(R.id.lstEditAddressItem);

            // First item
            if (i == 0) {
                backCartItem.setBackgroundResource(R.drawable.btn_menu_top);
            }
            else {
                backCartItem.setBackgroundResource(R.drawable.btn_menu_middle);
            }

            TextView menuItemName = (TextView) cartItemView.findViewById(R.id.menu_item_name);
            final TextView menuItemPrice = (TextView) cartItemView.findViewById(R.id.menuItemPrice);
            final TextView menuItemCounter = (TextView)cartItemView.findViewById(R.id.menuItemCounter);
            final View delete = cartItemView.findViewById(R.id.addressesBtnDelete);
            final View deleteFull = cartItemView.findViewById(R.id.addressBtnDeleteFull);

            // In edit mode each item gets a delete toggle, and its wider confirm button starts
            // hidden until the toggle is tapped.
            if (mEditMode) {
                delete.setVisibility(View.VISIBLE);
                deleteFull.setVisibility(View.GONE);
                delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Each tap flips the confirm button. Showing it rotates the toggle and
                        // slides the button in from the left; hiding it rotates the toggle back
                        // and slides the button out to the right.
                        if (!deleteFull.isShown()) {
                            deleteFull.setVisibility(View.VISIBLE);

                            Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_90);
                            delete.startAnimation(rotate);

                            Animation slide = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
                            deleteFull.startAnimation(slide);
                            }
                        else {
                            deleteFull.setVisibility(View.GONE);
                            Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_back);
                            delete.startAnimation(rotate);

                            Animation slide = AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_out_right);
                            deleteFull.startAnimation(slide);
                        }
                    }

                });


                // Only the confirm button reports a deletion, and the adapter removes nothing
                // itself, so the callback must change the data and refresh the list.
                deleteFull.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Log.i(tag, "onCartItem Click");
                        if (cback != null) {
                            cback.onCartItemDeleted(c, cartItem);
                        }
                    }

                });

            }
            else {
                delete.setVisibility(View.GONE);
                deleteFull.setVisibility(View.GONE);
            }
            menuItemPrice.setText("$" + AppUtils.formatPrice(cartItem.price));
            menuItemCounter.setText(String.valueOf(cartItem.quantity));

            TextView menuItemDesc = (TextView) cartItemView.findViewById(R.id.menu_item_desc);
            // Option choices sit in parentheses inside the description, which is split at the
            // first '(': "Burger (Cheese, Bacon)" shows "Burger " as the name and "(Cheese,
            // Bacon)" as the description.
            if (cartItem.getOption_choice_prices() != null && cartItem.getOption_choice_prices().size() > 0) {
                // if the menu item has a option list choices, then parse the
                // description
                menuItemDesc.setVisibility(View.VISIBLE);

                try {
                    String opt = cartItem.description.substring(cartItem.description.indexOf('('));
                    menuItemName.setText(cartItem.description.substring(0,
                            cartItem.description.indexOf('(')));
                    menuItemDesc.setText(opt);

                } catch (Exception e) {
                    e.printStackTrace();
                    menuItemDesc.setText(cartItem.description);
                }
            }
            else {
                menuItemName.setText(cartItem.description);

            }
            // tag the row with its cart item
            cartItemView.setTag(cartItem);

            cartItemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Log.i(tag, "onCartItem Click");
                    if (cback != null) {
                        cback.onCartItemSelected(c, cartItem);
                    }
                }

            });

            // Last item
            if (i == c.getCartItems().size() - 1) {
                cartItemView.findViewById(R.id.lstEditAddressItem).setBackgroundResource(R.drawable.btn_menu_bottom);
            } else {
                cartItemView.findViewById(R.id.lstEditAddressItem).setBackgroundResource(R.drawable.btn_menu_middle);
            }
            cartItems.addView(cartItemView);
            i++;
        }
        container.addView(cartHeader, 0);
    }

    public void setEditMode(boolean b) {
        mEditMode = b;
    }
}
