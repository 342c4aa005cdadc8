/*
 * End-to-end Robolectric tests of finding restaurants. Each test gets a fresh AppDriver and drives
 * the screens from a home button, through address or location entry, to the restaurant list. It
 * then checks the list, the stored filters or the server's records. list() looks the view up again
 * on every call, so reads never hold a stale reference. restaurants() maps one field over the
 * list's Restaurant items. deliverTo() runs the whole delivery-address flow and returns only once
 * the list shows rows.
 */
package com.pelleza.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.ListView;


import com.pelleza.android.AppDriver;
import com.pelleza.android.AppTestRunner;
import com.pelleza.android.R;
import com.pelleza.android.db.OptionFiltersController;
import com.pelleza.android.model.CuisineType;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.services.ApiParam;
import com.pelleza.android.services.actions.GetRestaurantAction;
import com.pelleza.android.utils.SessionStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

@RunWith(AppTestRunner.class)
public class FindRestaurantsJobsTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        app = AppDriver.start();
    }

    @After
    public void stop() {
        app.stop();
    }

    private ListView list() {
        return app.view(0, R.id.restos_list);
    }

    /** This field of each restaurant that the list shows. */
    private <T> List<T> restaurants(Function<Restaurant, T> field) {
        // The driver is idled before the adapter is read. Adapter items that are not Restaurant
        // instances are skipped, so the values keep list order with any other rows dropped.
        app.idle();
        List<T> values = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            if (list().getAdapter().getItem(i) instanceof Restaurant) {
                values.add(field.apply((Restaurant) list().getAdapter().getItem(i)));
            }
        }
        return values;
    }

    private List<String> names() {
        return restaurants(r -> r.name);
    }


    /**
     * Delivery to 1 Main St in this zip code, for as soon as possible or, when a day is given, that day at 19:30,
     * unless ASAP is tapped after picking it.
     */
    private void deliverTo(String zip, Calendar day, boolean thenAsap) {
        app.click(0, R.id.homeBtnDelivery);
        app.waitFor(0, DeliveryFragment.class);
        // A null day keeps the default as-soon-as-possible choice. Otherwise 19:30 is picked on
        // that day first, so thenAsap exercises switching back after a later time was chosen.
        if (day != null) {
            app.pickLater(0, day, 19, 30);
        }
        if (thenAsap) {
            app.click(0, R.id.deliveryBtnASAP);
        }
        app.click(0, R.id.deliveryBtnAddAddress);
        app.waitFor(0, AddAddressFragment.class);
        app.type(0, R.id.registerAddress, "1 Main St");
        app.type(0, R.id.registerZipCode, zip);
        app.click(0, R.id.actionbar_right_btn);
        app.waitFor(0, RestaurantsFragmentNew.class);
        app.waitUntil(() -> list() != null && list().getChildCount() > 0);
    }

    @Test
    public void deliveryToAnEnteredAddressListsTheRestaurantsThatReachItSortedAndFiltered() {
        deliverTo("10003", null, false);
        // This is the order before any sort is chosen; tapping the minimum button reorders the
        // same three names.
        assertEquals(Arrays.asList("Thai Palace", "Mario's Pizza", "Burger Barn"), names());

        app.click(0, R.id.minimum_btn);
        assertEquals(Arrays.asList("Mario's Pizza", "Thai Palace", "Burger Barn"), names());

        app.click(0, R.id.filter_btn);
        RestaurantsFilterFragmentNew filters = app.dialog(RestaurantsFilterFragmentNew.class);
        // Row 1 has its checkbox ticked directly. Row 2 is opened by an item click at position 2,
        // which brings up the cuisine dialog read below.
        ListView rows = filters.getView().findViewById(R.id.filter_type);
        ((CheckBox) rows.getChildAt(1).findViewById(R.id.Filter_checked)).performClick();
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        ListView cuisines = app.dialog(RestauratnsFilterFragment.class).getView().findViewById(R.id.filter_type);
        for (int i = 0; i < cuisines.getChildCount(); i++) {
            // Only rows whose cuisine name is Pizza or Italian are ticked. The loop walks laid-out
            // child views and reads each row's CuisineType from the adapter.
            if (Arrays.asList("Pizza", "Italian").contains(((CuisineType) cuisines.getItemAtPosition(i)).name)) {
                ((CheckBox) cuisines.getChildAt(i).findViewById(R.id.cuisine_checkBox)).performClick();
            }
        }
        // Save-as-default is ticked before the outer done button. The isDeliveryFree check then
        // reads the filters through a new OptionFiltersController, so they must have been stored,
        // not just applied to the list.
        app.dialog(RestauratnsFilterFragment.class).getView().findViewById(R.id.doneBnt).performClick();
        ((CheckBox) filters.getView().findViewById(R.id.checkBox_saveAsDefault)).setChecked(true);
        filters.getView().findViewById(R.id.doneBnt).performClick();
        app.waitUntil(() -> names().equals(Arrays.asList("Mario's Pizza")));
        assertTrue(new OptionFiltersController().getOptionFilters().isDeliveryFree());

        app.click(0, R.id.filter_btn);
        // The filters are reopened and the action bar's right button tapped. The stored filters
        // are then expected to have delivery-free off again.
        app.dialog(RestaurantsFilterFragmentNew.class).getView().findViewById(R.id.actionbar_right_btn).performClick();
        assertFalse(new OptionFiltersController().getOptionFilters().isDeliveryFree());
    }

    /** Tomorrow at 19:30:00, the later time that deliverTo picks on a given day. */
    private static Calendar tomorrowAtHalfPastSeven() {
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_YEAR, 1);
        later.set(Calendar.HOUR_OF_DAY, 19);
        later.set(Calendar.MINUTE, 30);
        // Seconds are zeroed but milliseconds are not, so callers divide getTimeInMillis() by
        // 1000. For example, an instant ending in 456 ms maps to the same whole second as one
        // ending in 0 ms.
        later.set(Calendar.SECOND, 0);
        return later;
    }

    @Test
    public void aDeliveryForALaterTimeIsSearchedAtThatTimeToTheSecond() {
        Calendar later = tomorrowAtHalfPastSeven();
        deliverTo("10003", later, false);
        // Putting next_available into a set requires every listed restaurant to report one value:
        // the picked time in whole seconds.
        assertEquals(Set.of(later.getTimeInMillis() / 1000), new HashSet<>(restaurants(r -> r.next_available)));
    }

    @Test
    public void asapTappedAfterALaterTimeSearchesForNow() {
        Calendar later = tomorrowAtHalfPastSeven();
        deliverTo("10003", later, true);
        // Only the absence of the later time is checked, since the test cannot know the exact time
        // used for now.
        assertFalse(restaurants(r -> r.next_available).contains(later.getTimeInMillis() / 1000));
    }

    @Test
    public void takeoutNearTheDevicesLocationAndAFavouriteThatTheServerKeeps() throws Exception {
        app.logIn("ann@acme.example", "secret1");
        app.tab(R.id.tab_home);
        // The location comes from Robolectric's shadow of the activity's LocationManager. The GPS
        // provider is enabled before the fix is posted, and the fix carries that provider name and
        // the current time.
        ShadowLocationManager locations = Shadows.shadowOf((LocationManager) app.activity.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.744);
        here.setLongitude(-74.03);
        here.setTime(System.currentTimeMillis());
        locations.simulateLocation(here);

        app.click(0, R.id.homeBtnTakeOut);
        app.waitFor(0, TakeoutFragment.class);
        app.type(0, R.id.takeoutRadius, "1");
        app.click(0, R.id.deliveryBtnCurrentLocation);
        app.waitFor(0, RestaurantsFragmentNew.class);
        app.waitUntil(() -> names().equals(Arrays.asList("Sushi Go")));

        // The first row's favourite control is tapped, then the server's copy of restaurant "4" is
        // polled until its favourite flag is set. An exception from the call returns false, so a
        // failed request just reads as not yet.
        list().getChildAt(0).findViewById(R.id.resto_item_favorite).performClick();
        app.waitUntil(() -> {
            try {
                return new GetRestaurantAction(app.activity, "4", ApiParam.makeParam("oauth_token", app.token()))
                        .execute(app.activity).results.get(0).favorite;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void anUnreachableServerShowsTheNoInternetPageAndBackLeavesIt() {
        // The server URL preference points at a loopback address on port 1 before the flow starts.
        // The address search therefore cannot reach a server, and the no-internet page is
        // expected.
        SessionStore.savePreferenceValue(app.activity, SessionStore.SERVER_URL, "https://127.0.0.1:1");
        app.click(0, R.id.homeBtnDelivery);
        app.waitFor(0, DeliveryFragment.class);
        app.click(0, R.id.deliveryBtnAddAddress);
        app.waitFor(0, AddAddressFragment.class);
        app.type(0, R.id.registerAddress, "1 Main St");
        app.type(0, R.id.registerZipCode, "10003");
        app.click(0, R.id.actionbar_right_btn);
        app.waitFor(0, NoInternetFragment.class);
        // Back from the no-internet page is expected to land on DeliveryFragment, skipping the
        // address screen it came from.
        app.activity.onBackPressed();
        app.waitFor(0, DeliveryFragment.class);
    }
}
