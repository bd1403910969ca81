/*
 * Wraps the Firebase Analytics client behind plain methods for the plugin: measurement events,
 * screen views, user identity and properties, default parameters, consent, and e-commerce events
 * built from an item. The client exists only when the manager is built enabled, so callers must
 * check isEnabled before calling anything else. E-commerce calls turn an AnalyticsItem into a
 * Bundle and wrap it in an items array together with currency and value. AnalyticsItem parses one
 * item from JSON text and leaves empty fields out of its bundle.
 */
package firebaseanalytics;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.EnumMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseManager {
    private static final String TAG = "co.median.android.plugins.firebaseanalytics.FirebaseManager";

    /**
     * Fixed at construction; nothing here changes it later.
     */
    private boolean enabled;
    /**
     * Assigned only when enabled is true, otherwise null for the life of the manager.
     */
    private FirebaseAnalytics analytics;

    public FirebaseManager(Context context, boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            analytics = FirebaseAnalytics.getInstance(context);
        }
    }

    public void addToCart(AnalyticsItem item, String currency, double value, int quantity) {
        logEcommerceEvent("add_to_cart", item, currency, value, quantity);
    }

    public void addToWishlist(AnalyticsItem item, String currency, double value, int quantity) {
        logEcommerceEvent("add_to_wishlist", item, currency, value, quantity);
    }

    public boolean isEnabled() {
        return enabled;
    }

    // Measurement
    public void logEvent(String eventName, Bundle eventData) {
        analytics.logEvent(eventName, eventData);
        Log.d(TAG, "firebase log event = " + eventName);
    }

    public void logScreen(String screenName) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        // The screen class is always the fixed text "MainActivity", whatever screen name is given.
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MainActivity");
        analytics.logEvent("screen_view", params);
        Log.d(TAG, "firebase log screen = " + screenName);
    }

    public void setCollectionEnabled(boolean enabled) {
        analytics.setAnalyticsCollectionEnabled(enabled);
        Log.d(TAG, "firebase collection enabled = " + enabled);
    }

    /**
     * The plugin passes null here when its data field is empty.
     */
    public void setDefaultEventParameters(Bundle parameters) {
        analytics.setDefaultEventParameters(parameters);
    }

    public void setUserId(String userId) {
        analytics.setUserId(userId);
        Log.d(TAG, "firebase user ID = " + userId);
    }

    public void setUserProperty(String name, String value) {
        analytics.setUserProperty(name, value);
    }

    /**
     * Unlike the cart and wishlist events, value is logged as given without multiplying by a
     * quantity, and a null item still logs the event without an items array.
     */
    public void viewItem(AnalyticsItem item, String currency, double value) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        params.putDouble(FirebaseAnalytics.Param.VALUE, value);

        if (item != null) {
            params.putParcelableArray(
                FirebaseAnalytics.Param.ITEMS,
                new Parcelable[] {item.toBundle()}
            );
        }

        analytics.logEvent("view_item", params);
    }

    /**
     * Only consent types whose key is present in member are put into the map, so absent keys are
     * not sent at all; a value that optBoolean cannot read as true counts as DENIED.
     */
    public void setConsent(JSONObject member) {
        EnumMap<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings
                = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        if (member.has("analyticsStorage")) {
            consentSettings.put(
                    FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE,
                    member.optBoolean("analyticsStorage")
                            ? FirebaseAnalytics.ConsentStatus.GRANTED
                            : FirebaseAnalytics.ConsentStatus.DENIED
            );
        }

        if (member.has("adStorage")) {
            consentSettings.put(
                    FirebaseAnalytics.ConsentType.AD_STORAGE,
                    member.optBoolean("adStorage")
                            ? FirebaseAnalytics.ConsentStatus.GRANTED
                            : FirebaseAnalytics.ConsentStatus.DENIED
            );
        }

        if (member.has("adUserData")) {
            consentSettings.put(
                    FirebaseAnalytics.ConsentType.AD_USER_DATA,
                    member.optBoolean("adUserData")
                            ? FirebaseAnalytics.ConsentStatus.GRANTED
                            : FirebaseAnalytics.ConsentStatus.DENIED
            );
        }

        if (member.has("adPersonalization")) {
            consentSettings.put(
                    FirebaseAnalytics.ConsentType.AD_PERSONALIZATION,
                    member.optBoolean("adPersonalization")
                            ? FirebaseAnalytics.ConsentStatus.GRANTED
                            : FirebaseAnalytics.ConsentStatus.DENIED
            );
        }

        analytics.setConsent(consentSettings);
    }

    public void removeFromCart(AnalyticsItem item, String currency, double value, int quantity) {
        logEcommerceEvent("remove_from_cart", item, currency, value, quantity);
    }

    /**
     * A null item, for example from unparsable item JSON, drops the whole event. Otherwise value
     * is the unit price times quantity, so price 2.5 with quantity 3 logs 7.5, and a missing
     * quantity of 0 logs 0.
     */
    public void logEcommerceEvent(String event, AnalyticsItem item, String currency,
                                  double value, int quantity) {
        if (item == null) {
            return;
        }

        Bundle itemBundle = item.toBundle();
        // Quantity goes on the item bundle, not the event parameters, stored as a long.
        itemBundle.putLong("quantity", quantity);

        Bundle params = new Bundle();
        params.putString("currency", currency);
        params.putDouble("value", value*quantity);
        params.putParcelableArray(
            "items", new Parcelable[] {itemBundle}
        );

        analytics.logEvent(event, params);
    }

    /**
     * Holds one item's fields as read from JSON; unset strings stay null and price starts at 0.
     */
    public static class AnalyticsItem {
        String itemId;
        String itemName;
        String itemCategory;
        String itemVariant;
        String itemBrand;
        String itemListName;
        String itemListId;
        double price;

        /**
         * Returns null for text that is not a JSON object. Missing keys give "" from optString and
         * 0 for price, and toBundle later leaves those empty strings out.
         */
        public static AnalyticsItem fromJson(String jsonString) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                AnalyticsItem item = new AnalyticsItem();
                item.setItemId(jsonObject.optString("item_id"));
                item.setItemName(jsonObject.optString("item_name"));
                item.setItemCategory(jsonObject.optString("item_category"));
                item.setItemVariant(jsonObject.optString("item_variant"));
                item.setItemBrand(jsonObject.optString("item_brand"));

                item.setItemListName(jsonObject.optString("item_list_name"));
                item.setItemListId(jsonObject.optString("item_list_id"));

                item.setPrice(jsonObject.optDouble("price", 0));
                return item;

            } catch (JSONException e) {
                Log.e(FirebaseManager.getTag(), "Could not parse AnalyticsItem from string", e);
            }

            return null;
        }

        public void setItemBrand(String itemBrand) {
            this.itemBrand = itemBrand;
        }

        public void setItemCategory(String itemCategory) {
            this.itemCategory = itemCategory;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public void setItemListId(String itemListId) {
            this.itemListId = itemListId;
        }

        public void setItemListName(String itemListName) {
            this.itemListName = itemListName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setItemVariant(String itemVariant) {
            this.itemVariant = itemVariant;
        }

        /**
         * Both null and empty strings are skipped, so the bundle holds only fields that carry
         * text.
         */
        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(itemId)) {
                bundle.putString("item_id", itemId);
            }

            if (!TextUtils.isEmpty(itemName)) {
                bundle.putString("item_name", itemName);
            }

            if (!TextUtils.isEmpty(itemCategory)) {
                bundle.putString("item_category", itemCategory);
            }

            if (!TextUtils.isEmpty(itemVariant)) {
                bundle.putString("item_variant", itemVariant);
            }

            if (!TextUtils.isEmpty(itemBrand)) {
                bundle.putString("item_brand", itemBrand);
            }

            if (!TextUtils.isEmpty(itemListName)) {
                bundle.putString("item_list_name", itemListName);
            }

            if (!TextUtils.isEmpty(itemListId)) {
                bundle.putString("item_list_id", itemListId);
            }

            // NaN is the only price left out; a price of 0 is still written.
            if (!Double.isNaN(price)) {
                bundle.putDouble("price", price);
            }

            return bundle;
        }
    }

    /**
     * Lets the nested AnalyticsItem log under this class's tag.
     */
    public static String getTag() {
        return TAG;
    }
}
