/*
 * Exercises the cart and checkout flows on tab 2, after logging in and opening the home tab whose
 * menu list holds the items ordered here. Items are added through the menu item options page, and
 * the cart page's labels are read back as text. Results the screen does not show are checked by
 * calling the server's actions directly with the session's token and cart id. Totals are waited
 * for because each change goes to the server first, and the page refreshes when the reply arrives.
 */
package com.pelleza.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;


import com.pelleza.android.AppDriver;
import com.pelleza.android.AppTestRunner;
import com.pelleza.android.R;
import com.pelleza.android.model.MenuItem;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.AddItemToCartAction;
import com.pelleza.android.services.actions.CheckoutCartAction;
import com.pelleza.android.services.actions.CreateCartAction;
import com.pelleza.android.services.actions.GetCartAction;
import com.pelleza.android.services.actions.GetHistoryCartsAction;
import com.pelleza.android.services.responses.GetCartsResponse;

import com.pelleza.android.utils.SessionStore;

import org.apache.http.client.HttpResponseException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

@RunWith(AppTestRunner.class)
public class CartJobsTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = AppDriver.start();
        // Every test needs a session, since the cart actions below pass its token.
        app.logIn("ann@acme.example", "secret1");
        app.tab(R.id.tab_home);
    }

    @After
    public void stop() {
        app.stop();
    }

    /** Adds the item, from the Pizza section of Mario's menu that the tab shows, to the cart. */
    private void order(String item) {
        // Taps the first row of the menu list whose item is a MenuItem with that name; rows
        // holding other objects fail the instanceof check.
        app.tapRow(0, R.id.menuListView, o -> o instanceof MenuItem && item.equals(((MenuItem) o).getName()));
        app.waitFor(0, MenuItemsOptionsFragment.class);
        app.click(0, R.id.menuItemOptionsAddToCartBtn);
        // Adding an item returns to the menu list, so the next order can start from there.
        app.waitFor(0, MenuItemsFragment.class);
    }

    /** Adds a Cheese Pizza from Mario's to the cart and waits for the cart tab to show its total. */
    private void cheesePizzaInCart() {
        app.openMenuItem("Cheese Pizza");
        app.click(0, R.id.menuItemOptionsAddToCartBtn);
        app.waitFor(0, MenuItemsFragment.class);
        app.tab(R.id.tab_cart);
        // $12.89 is the cart total for one Cheese Pizza alone; waiting on it makes sure the cart
        // tab shows the server's updated cart.
        app.waitUntil(() -> text(R.id.cartTotalTv).equals("$12.89"));
    }

    private ViewGroup rows() {
        return app.view(2, R.id.cartMenuItemsContainer);
    }

    private String text(int id) {
        return ((TextView) app.view(2, id)).getText().toString();
    }

    /**
     * Idling first lets the alert dialog appear; idling afterwards runs the work that its positive
     * button started.
     */
    private void confirm() {
        app.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.idle();
    }

    @Test
    public void theCartsTotalsFollowItsItemsAndItIsCancelled() throws Exception {
        app.openMenuItem("Cheese Pizza");
        app.click(0, R.id.menuItemOptionsAddToCartBtn);
        app.waitFor(0, MenuItemsFragment.class);
        order("Garlic Knots");
        app.tab(R.id.tab_cart);
        // With Garlic Knots added, the total reaches $17.79 on a $14.50 subtotal, which is $4.90
        // more than the pizza alone; the container then holds three child views.
        app.waitUntil(() -> rows().getChildCount() == 3 && text(R.id.cartTotalTv).equals("$17.79"));
        app.settle();
        assertEquals("$14.50", text(R.id.cartSubTotalTv));
        // No promotion and no balance apply yet, so both rows stay hidden.
        assertEquals(View.GONE, app.view(2, R.id.cartDiscount).getVisibility());
        assertEquals(View.GONE, app.view(2, R.id.cartBalance).getVisibility());

        app.click(2, R.id.driverSupTooltip);
        assertTrue(((ViewGroup) app.view(2, R.id.activity_main_tooltipframelayout)).getChildCount() > 0);

        // The right action bar button puts the rows in edit mode; deleting takes two taps, the
        // first revealing the full delete button of the row at index 1.
        app.click(2, R.id.actionbar_right_btn);
        rows().getChildAt(1).findViewById(R.id.addressesBtnDelete).performClick();
        app.idle();
        rows().getChildAt(1).findViewById(R.id.addressBtnDeleteFull).performClick();
        // Removing the knots brings the total back to the $12.89 of the pizza alone.
        app.waitUntil(() -> rows().getChildCount() == 2 && text(R.id.cartTotalTv).equals("$12.89"));

        // The cart id is read before cancelling so that the server can be asked about this cart
        // afterwards.
        long cartId = SessionStore.getLongPreferenceValue(app.activity, "cartId");
        app.click(2, R.id.cartCancelBtn);
        confirm();
        app.waitUntil(() -> app.view(2, R.id.cartEmptyCartContainer).getVisibility() == View.VISIBLE);
        // A cancelled cart must be gone on the server: fetching it has to fail with 404, and a
        // successful fetch fails the test.
        try {
            new GetCartAction(app.activity, String.valueOf(cartId), ApiParam.makeParam("oauth_token", app.token())).execute(app.activity);
            fail("the cart is still there");
        } catch (HttpResponseException e) {
            assertEquals(404, e.getStatusCode());
        }
    }


    @Test
    public void aPromotionCodeIsAppliedAndTheOrderIsPlacedOnceItHasAPaymentMethod() throws Exception {
        cheesePizzaInCart();

        app.click(2, R.id.menuItemPromotionCode);
        app.waitFor(2, PromotionCodeFragment.class);
        // Applying with no code is rejected on the page itself, so the warning shows at once
        // without waiting.
        app.click(2, R.id.buttonApplyPromo);
        assertEquals(View.VISIBLE, app.view(2, R.id.warningPromotionTextView).getVisibility());
        app.type(2, R.id.registerPromotionCode, "NOPE");
        app.click(2, R.id.buttonApplyPromo);
        app.waitUntil(() -> text(R.id.warningPromotionTextView).equals("The code NOPE isn't valid."));
        app.type(2, R.id.registerPromotionCode, "WELCOME5");
        app.click(2, R.id.buttonApplyPromo);
        app.waitFor(2, CartFragment.class);
        // WELCOME5 is accepted, and the cart page shows a $5.00 discount.
        app.waitUntil(() -> text(R.id.cartDiscountTv).equals("$5.00"));

        app.click(2, R.id.cartCheckoutBtn);
        app.waitFor(2, CheckoutFragment.class);
        app.click(2, R.id.checkoutBtnTo);
        app.waitFor(2, DeliveryAddressFragment.class);
        // An empty address must keep the delivery address page open after the right button is
        // tapped.
        app.type(2, R.id.registerAddress, "");
        app.click(2, R.id.actionbar_right_btn);
        app.idle();
        assertTrue(app.shown(2) instanceof DeliveryAddressFragment);
        app.activity.onBackPressed();
        app.waitFor(2, CheckoutFragment.class);
        app.click(2, R.id.checkoutBtnSubmitOrder);
        confirm();
        // Submitting with no payment method is refused with a toast after the confirmation.
        assertEquals("Please select a payment method", app.toast());

        app.click(2, R.id.checkoutBtnPaymentMethod);
        ListView options = app.dialog(OptionChooserFragment.class).getView().findViewById(R.id.cuisines_type);
        // Item 1 of the payment chooser opens the credit cards page and item 2 the corporate
        // accounts page; performItemClick needs a row view, which is built here from the adapter.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        app.waitFor(2, CreditCardsFragment.class);
        app.waitUntil(() -> text(R.id.credit_card_accept).equals("THIS RESTAURANT ACCEPTS VISA, MASTERCARD."));
        app.activity.onBackPressed();
        app.waitFor(2, CheckoutFragment.class);
        app.click(2, R.id.checkoutBtnPaymentMethod);
        options = app.dialog(OptionChooserFragment.class).getView().findViewById(R.id.cuisines_type);
        options.performItemClick(options.getAdapter().getView(2, null, options), 2, 2);
        app.waitFor(2, CoporateAccountsFragment.class);
        // The account has one saved corporate account; tapping it selects it and returns to
        // checkout.
        app.waitUntil(() -> ((ViewGroup) app.view(2, R.id.addressesSavedAddressesContainer)).getChildCount() == 1);
        ((ViewGroup) app.view(2, R.id.addressesSavedAddressesContainer)).getChildAt(0).performClick();
        app.waitFor(2, CheckoutFragment.class);

        app.click(2, R.id.checkoutBtnSubmitOrder);
        confirm();
        app.waitFor(2, CheckoutConfirmationFragment.class);
        // The placed order is read from the server's history, where its first cart carries the
        // chosen corporate account and the $5 promotion.
        GetCartsResponse history = new GetHistoryCartsAction(app.activity, ApiParam.makeParam("oauth_token", app.token())).execute(app.activity);
        assertEquals("ACME-1001", history.updated.carts.get(0).corporate_account);
        assertEquals(5.0, history.updated.carts.get(0).promo_amount, 0);
    }

    @Test
    public void gratuityInstructionsAndWaiterbucksReachTheCart() throws Exception {
        Context c = app.activity;
        ApiParam auth = ApiParam.makeParam("oauth_token", app.token());
        // Builds and checks out an earlier cash order entirely through server actions: a cart for
        // service 2, then four of menu item 21.
        long earlier = new CreateCartAction(c, auth, ApiParam.makeParam("service_id", 2), ApiParam.makeParam("address1", "1 Main St"),
                ApiParam.makeParam("postal_code", "10003")).execute(c).updated.carts.get(0).id;
        new AddItemToCartAction(c, auth, ApiParam.makeParam("cart_id", earlier), ApiParam.makeParam("menu_item_id", "21"),
                ApiParam.makeParam("quantity", 4)).execute(c);
        new CheckoutCartAction(c, app.token(), String.valueOf(earlier), ApiParam.makeParam("payment_type", "Cash")).execute(c);
        // Logs out and back in through the profile tab before the new cart is built.
        app.tab(R.id.tab_profile);
        app.click(1, R.id.actionbar_right_btn);
        app.waitFor(1, LoginFragment.class);
        app.type(1, R.id.editText1, "ann@acme.example");
        app.type(1, R.id.editText2, "secret1");
        app.click(1, R.id.loginSingInBtn);
        app.waitFor(1, ProfileFragment.class);
        app.tab(R.id.tab_home);

        cheesePizzaInCart();

        app.click(2, R.id.cartGratuityBtn);
        app.waitFor(2, GratuityFragment.class);
        app.click(2, R.id.gratuityPercentageTipRb);
        // A lone "." is not a number, so saving keeps the gratuity page open; waitForBackground
        // lets any request finish before that is checked.
        app.type(2, R.id.gratuityPercentageTip, ".");
        app.click(2, R.id.actionbar_right_btn);
        app.waitForBackground();
        assertTrue(app.shown(2) instanceof GratuityFragment);
        app.type(2, R.id.gratuityPercentageTip, "20");
        app.click(2, R.id.actionbar_right_btn);
        app.waitFor(2, CartFragment.class);
        // A 20 percent tip raises the total from $12.89 to $14.89, which is $2.00 more.
        app.waitUntil(() -> text(R.id.cartTotalTv).equals("$14.89"));

        app.click(2, R.id.menuItemSpecialInstructions);
        app.waitFor(2, SpecialInstructionsFragment.class);
        app.type(2, R.id.specialInstructionsEditText, "Ring twice");
        // Going back saves the special instructions; the server's cart must then hold the text,
        // checked by fetching the cart by the session's cart id until it matches.
        app.activity.onBackPressed();
        app.waitFor(2, CartFragment.class);
        app.waitUntil(() -> {
            try {
                String cartId = String.valueOf(SessionStore.getLongPreferenceValue(c, "cartId"));
                return "Ring twice".equals(new GetCartAction(c, cartId, auth).execute(c).updated.carts.get(0).food_comments);
            } catch (Exception e) {
                return false;
            }
        });

        app.click(2, R.id.cartCheckoutBtn);
        app.waitFor(2, CheckoutFragment.class);
        // Checkout shows the WaiterBucks row once the account's balance has loaded; the page
        // opened from it then reports $2.00.
        app.waitUntil(() -> app.view(2, R.id.checkoutWaiterBucksContainer).getVisibility() == View.VISIBLE);
        ((CheckBox) app.view(2, R.id.checkoutUseWaiterBucksCheck)).setChecked(true);
        app.idle();
        app.click(2, R.id.checkoutWaiterbucksAmountContainer);
        app.waitFor(2, WaiterbucksFragment.class);
        assertEquals("WaiterBucks Balance: $2.00", text(R.id.waiterbucksBalanceText));
    }

    @Test
    public void aLaterDeliveryTimePickedAtCheckoutReachesTheCart() throws Exception {
        cheesePizzaInCart();
        app.settle();
        app.click(2, R.id.cartCheckoutBtn);
        app.waitFor(2, CheckoutFragment.class);
        app.click(2, R.id.checkoutBtnDeliveryAt);
        app.waitFor(2, DeliveryTimeFragment.class);

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        // pickLater chooses tomorrow at 13:00 on the delivery time page.
        app.pickLater(2, tomorrow, 13, 0);
        app.click(2, R.id.actionbar_right_btn);
        app.waitFor(2, CheckoutFragment.class);

        // Seconds are zeroed to match the picked time; milliseconds are not, but dividing by 1000
        // drops them, so 13:00:00.457 gives the same epoch second as 13:00:00.000.
        tomorrow.set(Calendar.HOUR_OF_DAY, 13);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        long cartId = SessionStore.getLongPreferenceValue(app.activity, "cartId");
        app.waitUntil(() -> {
            try {
                // delivery_requested_at is compared in seconds since the epoch.
                return new GetCartAction(app.activity, String.valueOf(cartId), ApiParam.makeParam("oauth_token", app.token()))
                        .execute(app.activity).updated.carts.get(0).delivery_requested_at == tomorrow.getTimeInMillis() / 1000;
            } catch (Exception e) {
                return false;
            }
        });
    }
}
