/*
 * Every request parameter is a name/value pair, built through the constructor or one of the typed
 * makeParam factories, with names taken from the nested Key constants. Key supplies only strings,
 * and nothing here checks that a value suits its key. Each factory passes its value straight to
 * the ServiceParam constructor, so the overloads differ only in the static type they accept.
 */
package com.pelleza.android.services;

import com.alteria.restapi.core.ServiceParam;

import java.io.OutputStream;

/**
 * Class to make Request parameters easier, commonly used query params are static here for quicker reference.
 *
 */

public class ApiParam extends ServiceParam
{
	public ApiParam(String name, Object value)
	{
		// Name and value go to ServiceParam as given. This constructor accepts any Object, and the
		// typed makeParam overloads narrow that down.
		super(name, value);
	}
	
	/**
	 * Each constant's value is the literal parameter name sent with the request, which does not
	 * always match the field name; see accessToken, photo_id or newRest below.
	 */
	public final static class Key
	{
		public final static String storeId = "store_id";
		public final static String query = "query";
		public final static String type = "type";
		public final static String menuItemId = "menu_item_id";
		public final static String menuItemOptionChoiceIds = "menu_item_option_choice_ids";
		public final static String quantity = "quantity";
		public final static String comments = "comments";
		public final static String cartId = "cart_id";
		public static String creditCardLastName = "credit_card_last_name";
		public static String creditCardFirstName = "credit_card_first_name";
		public static String creditCardNumber = "credit_card_number";
		public final static String expirationMonth = "expiration_month";
		public final static String expirationYear = "expiration_year";
		public final static String billingAddress1 = "billing_address1";
		public final static String billingAddress2 = "billing_address2";
		public final static String country = "country";
		public final static String defaultBilling = "default_billing";
		public final static String time = "time";
		public static String defaultWaiterpoints = "default_waiterpoints";
		public final static String orderedFor = "ordered_for";
		public final static String latitude = "latitude";
		public final static String longitude = "longitude";
		public final static String phone = "phone";
		public final static String address1 = "address1";
		public final static String address2 = "address2";
		public final static String city = "city";
		public final static String postalCode = "postal_code";
		public final static String county = "county";
		public final static String company = "company";
		public final static String alias = "alias";
		/**
		 * The social sign-in keys come in sets of three per provider: an access token, an id and
		 * an email.
		 */
		public final static String facebookAccessToken = "facebook_access_token";
		public final static String facebookId = "facebook_id";
		public final static String facebookEmail = "facebook_email";
		public final static String googleAccessToken = "google_access_token";
		public final static String googleId = "google_id";
		public final static String googleEmail = "google_email";	
		public final static String restaurantDelivery = "restaurant_delivery";
		public final static String page = "page";		
		public final static String perPage = "per_page";
		/**
		 * The Java names are shortened, but the names sent carry the menu_item_ prefix:
		 * menu_item_photo_id and menu_item_comment_id.
		 */
		public final static String photo_id = "menu_item_photo_id";
		public final static String comment_id = "menu_item_comment_id";
		public final static String popularity = "popularity";
		public final static String number = "number";
		/**
		 * Sent as "oauth_token", not "access_token", so code building this parameter must use the
		 * constant rather than assume the name.
		 */
		public final static String accessToken = "oauth_token";
		public final static String photo = "photo";
		public final static String recent_orders = "recent_orders";
		public static String referralDetails = "referral_details";
		/**
		 * These four keys use the standard OAuth 2.0 parameter names client_id, client_secret,
		 * response_type and redirect_uri.
		 */
		public final static String clientId = "client_id";
		public final static String clientSecret = "client_secret";
		public final static String responseType = "response_type";
		public final static String redirectUri = "redirect_uri";
		public final static String cuisineType = "cuisine_type";
		public static String fixedTip = "fixed_tip";
		public static String percentageTip = "percentage_tip";
		public static String corporateAccountId = "corporate_account_id";
		public static String billingCodeNotes = "billing_code_notes";
		public final static String favorites = "favorites";
		
		public static String acceptTermsOfService = "accept_terms_of_service";
		
		
		//Vcs
		public final static String vcsIncludeCheckout = "include_checked_out";
		
		
		/**
		 * The delivery contact keys all share the delivery_ prefix in the names sent. The credit
		 * card group below uses credit_card_ and credit_card_billing_.
		 */
		public static String deliveryFirstName ="delivery_first_name";
		public static String deliveryLastName ="delivery_last_name";
		public static String deliveryPhone ="delivery_phone";
		public static String deliveryBackupPhone ="delivery_backup_phone";
		public static String deliveryEmail ="delivery_email";
		public static String deliveryComments ="delivery_comments";
		public final static String rating ="rating";
		public static String billingCode ="billing_code";
		public static String billingComments ="billing_comments";
		public static String creditCardType ="credit_card_type";
		public static String creditCardExpirationMonth ="credit_card_expiration_month";
		public static String creditCardExpirationYear ="credit_card_expiration_year";
		public static String creditCardId ="credit_card_id";
		/**
		 * The spellings are mixed: creditCard_billingPostal_code sends
		 * credit_card_billing_postal_code, while billingPostalCode further down sends
		 * billing_postal_code without the credit_card_ prefix.
		 */
		public static String creditCard_billingAddress1 ="credit_card_billing_address1";
		public static String creditCard_billingAddress2 ="credit_card_billing_address2";
		public static String creditCard_billingPostal_code ="credit_card_billing_postal_code";
		public static String creditCard_billingPhone ="credit_card_billing_phone";
		public final static String billingPhone ="billing_phone";
		public final static String billingPostalCode ="billing_postal_code";
		public final static String include = "include";
		public final static String include_items  = "include_items";
		public final static String sort = "sort";
		public final static String radius = "radius";
		/**
		 * The constant newRest sends the bare name "new".
		 */
		public final static String newRest = "new";
		public final static String delivery_fee = "delivery_fee";
		public final static String last_ordered_at = "last_ordered_at";
		/**
		 * zipCode sends "zip_code", a different name from postalCode's "postal_code" above.
		 * Likewise, county above is a different name from country.
		 */
		public final static String zipCode = "zip_code";
		public final static String state = "state";
		public final static String start = "start";
		public final static String end = "end";
		public final static String vcs = "vcs";
		public static String timeZone = "time_zone";
		public static String useWaiterbucks = "use_waiterbucks";
		/**
		 * waiterbucksAmount sends "use_waiterbucks_amount", sharing the use_waiterbucks stem with
		 * the flag key just above it.
		 */
		public static String waiterbucksAmount = "use_waiterbucks_amount";
		public static String username = "username";
		public static String password = "password";
		public static String passwordConfirmation = "password_confirmation";
		public static String email = "email";
		public final static String firstName = "first_name";
		public final static String lastName = "last_name";
		public static String gift = "gift";
		public static String referred_by = "referred_by";
		public static String marketingOptOut = "marketing_opt_out";
		/**
		 * Both gift certificate names end in "_1".
		 */
		public static String giftCertificateCode1 = "gift_certificate_code_1";
		public static String giftCertificateAmount_1 = "gift_certificate_amount_1";
		public static String paymentType = "payment_type";
		public static String currentPassword = "current_password";
		public static String name = "name";
		public static String foodComments = "food_comments";
		public static String defaultDelivery = "default_delivery";
		public static String serviceId = "service_id";
		
		public static String billingCodeDescription = "billing_code_description";
		/**
		 * store_ids is a separate name from storeId's "store_id" at the top of Key.
		 */
		public final static String store_ids = "store_ids";
		public final static String promo_code="promo_code";
		
	}

	/**
	 * Static method to make a Double Object Rest Param
	 * @param key
	 * @param value
	 * @return
	 */
	public static ApiParam makeParam(String key, Double value)
	{
		// The overload is picked by the argument's static type, so a primitive boxes to the
		// matching wrapper: 2 picks Integer, 2L picks Long, 2.5 picks Double and 2.5f picks Float.
		return new ApiParam(key, value);
	}
	
	/**
	 * Static method to make an  integer Object Rest Param
	 * @param key
	 * @param value
	 * @return
	 */
	public static ApiParam makeParam(String key, Integer value)
	{
		return new ApiParam(key, value);
	}
	
	/**
	 * Static method to make an  long Object Rest Param
	 * @param key
	 * @param value
	 * @return
	 */
	public static ApiParam makeParam(String key, Long value)
	{
		return new ApiParam(key, value);
	}
	
	/**
	 *  Static method to make an  string Object Rest Param
	 * @param key
	 * @param value
	 * @return
	 */
	public static ApiParam makeParam(String key, String value)
	{
		// A bare null argument matches every reference overload and does not compile. Cast it to
		// pick one, for example (String) null.
		return new ApiParam(key, value);
	}
	
	/**
	 * Static method to make an  float Object Rest Param
	 * @param key
	 * @param value
	 * @return
	 */
	public static ApiParam makeParam(String key, Float value)
	{
		return new ApiParam(key, value);
	}
	
	/**
	 * Static method to make an  boolean Object Rest Param
	 * @param key
	 * @param value
	 * @return
	 */
	public static ApiParam makeParam(String key, Boolean value)
	{
		return new ApiParam(key, value);
	}
	
	/**
	 * Static method to make an OutputStream Object Rest Param
	 * @param key
	 * @param value
	 * @return
	 */
	public static ApiParam makeParam(String key, OutputStream value)
	{
		// Unlike the other overloads, this one carries a stream object rather than a scalar, and
		// hands it to ServiceParam as given.
		return new ApiParam(key, value);
	}
}
