package com.pelleza.android;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.pelleza.android.fragments.AddAddressFragment;
import com.pelleza.android.fragments.DeliveryFragment;
import com.pelleza.android.fragments.MenuItemsFragment;
import com.pelleza.android.fragments.MenuItemsOptionsFragment;
import com.pelleza.android.fragments.ProfileFragment;
import com.pelleza.android.fragments.RestaurantFragment;
import com.pelleza.android.fragments.RestaurantsFragmentNew;
import com.pelleza.android.model.MenuItem;
import com.pelleza.android.model.MenuSection;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.RegisterAction;
import com.pelleza.android.utils.SessionStore;
import com.pelleza.android.widgets.WaiterProgressDialog;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Predicate;

import restserver.RestServer;
import restserver.SignInServer;

/**
 * Drives the app as a user would: it starts HomeActivity against a fresh REST stand-in and
 * sign-in stand-in, taps and types in the tab shown, and waits for the app's background calls to
 * come back.
 */
public final class AppDriver {

    private static final int[] CONTAINERS = {R.id.content_0, R.id.content_1, R.id.content_2, R.id.content_3};

    public final RestServer server;
    public final SignInServer signIn;
    public final HomeActivity activity;

    private AppDriver() throws Exception {
        server = TestServer.start();
        signIn = SignInServer.start();
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FacebookSdk.setFacebookDomain("localhost:" + signIn.graphPort());
        idle();
    }

    public static AppDriver start() throws Exception {
        return new AppDriver();
    }

    /** Also forgets the Facebook SDK's login, which lives on in the sandbox where a new install would start without it. */
    public void stop() {
        server.stop();
        signIn.stop();
        LoginManager.getInstance().logOut();
    }

    /** Registers the user on the stand-in and logs in from the profile tab. */
    public void logIn(String email, String password) throws Exception {
        new RegisterAction(activity, ApiParam.makeParam("email", email), ApiParam.makeParam("password", password),
                ApiParam.makeParam("first_name", "Ann"), ApiParam.makeParam("last_name", "Lee")).execute(activity);
        tab(R.id.tab_profile);
        type(1, R.id.editText1, email);
        type(1, R.id.editText2, password);
        click(1, R.id.loginSingInBtn);
        waitFor(1, ProfileFragment.class);
    }

    public String token() {
        return SessionStore.getPreferenceValue(activity, "accessToken");
    }

    public void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread and the app's background calls run until the condition holds. */
    public void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits until the background calls of the app and its libraries are back and their answers handled. */
    public void waitForBackground() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitUntil(() -> pool.getActiveCount() == 0 && Shadows.shadowOf(Looper.getMainLooper()).isIdle());
    }

    public Fragment shown(int tab) {
        return activity.getSupportFragmentManager().findFragmentById(CONTAINERS[tab]);
    }

    /** Waits until the tab shows this page and the calls that it started behind a progress dialog are back. */
    public <F extends Fragment> F waitFor(int tab, Class<F> type) {
        waitUntil(() -> type.isInstance(shown(tab)) && shown(tab).getView() != null);
        settle();
        return type.cast(shown(tab));
    }

    /** Waits until no progress dialog shows. */
    public void settle() {
        waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof WaiterProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V view(int tab, int id) {
        return (V) activity.findViewById(CONTAINERS[tab]).findViewById(id);
    }

    public void tab(int tabId) {
        activity.findViewById(tabId).performClick();
        idle();
    }

    public void click(int tab, int id) {
        view(tab, id).performClick();
        idle();
    }

    public void type(int tab, int id, String text) {
        ((TextView) view(tab, id)).setText(text);
    }

    /** Waits for the row of the tab's list whose item the test picks, and taps it. */
    public void tapRow(int tab, int listId, Predicate<Object> which) {
        int[] row = {-1};
        waitUntil(() -> {
            ListAdapter adapter = ((ListView) view(tab, listId)).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (which.test(adapter.getItem(i))) {
                    row[0] = i;
                    return true;
                }
            }
            return false;
        });
        ListView list = view(tab, listId);
        list.performItemClick(list.getAdapter().getView(row[0], null, list), row[0], list.getAdapter().getItemId(row[0]));
        idle();
    }

    /** From the home tab: delivery to 1 Main St 10003, Mario's Pizza, its Pizza section, this item. */
    public MenuItemsOptionsFragment openMenuItem(String name) {
        click(0, R.id.homeBtnDelivery);
        waitFor(0, DeliveryFragment.class);
        click(0, R.id.deliveryBtnAddAddress);
        waitFor(0, AddAddressFragment.class);
        type(0, R.id.registerAddress, "1 Main St");
        type(0, R.id.registerZipCode, "10003");
        click(0, R.id.actionbar_right_btn);
        waitFor(0, RestaurantsFragmentNew.class);
        tapRow(0, R.id.restos_list, o -> o instanceof Restaurant && ((Restaurant) o).name.equals("Mario's Pizza"));
        waitFor(0, RestaurantFragment.class);
        tapRow(0, R.id.listView1, o -> o instanceof MenuSection && "Pizza".equals(((MenuSection) o).getName()));
        waitFor(0, MenuItemsFragment.class);
        tapRow(0, R.id.menuListView, o -> o instanceof MenuItem && name.equals(((MenuItem) o).getName()));
        return waitFor(0, MenuItemsOptionsFragment.class);
    }

    /** Taps the tab's Later button and picks this day, at this hour and minute, in the date and time pickers. */
    public void pickLater(int tab, Calendar day, int hour, int minute) {
        click(tab, R.id.deliveryBtnLater);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The dialog fragment of this type that was shown last. */
    public <F extends Fragment> F dialog(Class<F> type) {
        idle();
        return type.cast(activity.getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).reduce((a, b) -> b).get());
    }

    /** Does the host's part for the activity that the app started last for a result: hands it the stand-in's answer. */
    public void answer(Function<Intent, Intent> standIn) {
        Intent asked = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, standIn.apply(asked));
        idle();
    }

    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
