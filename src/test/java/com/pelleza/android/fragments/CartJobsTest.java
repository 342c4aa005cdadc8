package com.pelleza.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelleza.android.AppDriver;
import com.pelleza.android.AppTestRunner;
import com.pelleza.android.R;
import com.pelleza.android.model.MenuItem;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.GetCartsAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class CartJobsTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = AppDriver.start();
        app.logIn("ann@acme.example", "secret1");
        app.tab(R.id.tab_home);
    }

    @After
    public void stop() {
        app.stop();
    }

    /** Adds the item, from the Pizza section of Mario's menu that the tab shows, to the cart. */
    private void order(String item) {
        app.tapRow(0, R.id.menuListView, o -> o instanceof MenuItem && item.equals(((MenuItem) o).getName()));
        app.waitFor(0, MenuItemsOptionsFragment.class);
        app.click(0, R.id.menuItemOptionsAddToCartBtn);
        app.waitFor(0, MenuItemsFragment.class);
    }

    private ViewGroup rows() {
        return app.view(2, R.id.cartMenuItemsContainer);
    }

    private String text(int id) {
        return ((TextView) app.view(2, id)).getText().toString();
    }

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
        app.waitUntil(() -> rows().getChildCount() == 3 && text(R.id.cartTotalTv).equals("$17.79"));
        assertEquals("$14.50", text(R.id.cartSubTotalTv));

        app.click(2, R.id.driverSupTooltip);
        assertTrue(((ViewGroup) app.view(2, R.id.activity_main_tooltipframelayout)).getChildCount() > 0);

        app.click(2, R.id.actionbar_right_btn);
        rows().getChildAt(1).findViewById(R.id.addressesBtnDelete).performClick();
        app.idle();
        rows().getChildAt(1).findViewById(R.id.addressBtnDeleteFull).performClick();
        app.waitUntil(() -> rows().getChildCount() == 2 && text(R.id.cartTotalTv).equals("$12.89"));

        app.click(2, R.id.cartCancelBtn);
        confirm();
        app.waitUntil(() -> app.view(2, R.id.cartEmptyCartContainer).getVisibility() == View.VISIBLE);
        assertTrue(new GetCartsAction(app.activity, ApiParam.makeParam("oauth_token", app.token())).execute(app.activity).results.isEmpty());
    }
}
