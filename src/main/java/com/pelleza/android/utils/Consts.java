/*
 * Compile-time constants for the app: API endpoint parts, display titles, payment type labels,
 * cache key names, string keys, contact details and shared date formats. AppUtils.getServerUrl and
 * getServerDomain fall back to BASE_URL, or to PROTOCOL plus BASE_DOMAIN, when no server
 * preference is stored.
 */
package com.pelleza.android.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Consts {
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    public static final String BASE_DOMAIN = "api.delivery.example";
    public static final String PROTOCOL = "https://";
    /**
     * Repeats URL_PATH's text instead of referencing it, so the preference-based URL and this
     * default only share a path while both strings match.
     */
    public static final String BASE_URL = PROTOCOL + BASE_DOMAIN + "/api/v1/";

    public static final String MY_FAVORITE_RESTAURANTS = "My Favorite Restaurants";
    public static final String PREVIOUS_ITEMS = "Previous Items";

    public static final String POPULAR_ITEMS = "Popular Items";

    /**
     * Appended to the stored waiterApiUrl value by AppUtils.getServerUrl.
     */
    public static final String URL_PATH = "/api/v1/";

    public static final String PAYMENT_TYPE_CASH = "Cash";
    public static final String PAYMENT_TYPE_CREDIT_CARD = "Credit Card";
    public static final String PAYMENT_TYPE_CHECK = "Check";
    public static final String PAYMENT_TYPE_CORPORATE_ACCOUNT = "Corporate Account";

    /**
     * Cache key names. Some values differ from their field names, for example members_list holds
     * "member_list", so use the constant instead of retyping the text.
     */
    public static final class cache {
        public static final String home = "home";
        public static final String bars = "bars";
        public static final String members_list = "member_list";
        public static final String resto_image = "restoImage";
        public static final String resto_rating = "resto_rating";
        public static final String restos = "restos";


    }

    public static final String LOCATION = "location";
    public static final String VCS_INSTANCE = "vcsInstance";
    public static final String VCS_INSTANCES = "vcsInstances";
    public static final String VCS_SITE = "vcsSite";
    public static final String VCS_INSTANCE_RESPONSE = "vcsInstanceResponse";
    public static final String ADDRESS = "address";
    public static final String RESTO = "resto";
    public static final String MENU_ITEM = "menuItem";
    public static final String RADIUS = "radius";
    public static final String DATE = "date";
    public static final String MENU_SECTION = "menuSection";
    public static final String TAB = "tab";
    public static final String USER_PROFILE = "userProfile";
    public static final String CLEAR_FILTERS = "clearFilters";
    public static final String CART_ITEM = "cartItem";
    public static final String CART = "cart";
    public static final String RESTO_CART_PAIR = "restoCart";
    public static final String SECTION_FAVORITE_TITLE = "My Favorite Items";
    public static final String RESTOS = "restos";
    public static final String CARTS = "carts";
    public static final String CARTS_RESPONSE = "cartsResponse";
    public static final String CREDIT_CARD = "creditCard";
    public static final String WAITER_STR_CONST = "waiter";
    public static final String TYPE = "type";

    public static final int VALUE_NOT_SET = -1;

    public static final String WAITER_EMAIL_ADDRESS = "android.feedback@delivery.example";
    public static final String WAITER_EMAIL_SUBJECT = "Example Delivery Android app v<version> feedback";
    public static final String WAITER_PHONE_NUMBER = "15550100000";

    public static final class Extras {
        public static final String newContents = "new_contents";
    }

    /**
     * These formatters are static and shared, and SimpleDateFormat keeps mutable state.
     * AppUtils.convertCalendar calls setCalendar on fullDateTimeFormatWithZone, which changes the
     * zone that later format calls on it use.
     */
    public static final SimpleDateFormat deliveryTimeFormat = new SimpleDateFormat("MM/dd/yyyy hh:mma", Locale.US);
    /**
     * Day before month with a 24-hour clock; AppUtils.cartForDayExists uses it for its log lines.
     */
    public static final SimpleDateFormat fullDateTimeFormat = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.US);
    public static final SimpleDateFormat fullDateTimeFormatWithZone = new SimpleDateFormat("dd/MM/yy HH:mm Z", Locale.US);

}
