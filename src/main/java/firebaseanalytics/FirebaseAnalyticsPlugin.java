/*
 * Handles the in-page bridge calls whose URL host is "firebaseAnalytics" and turns each path into
 * a call on a shared FirebaseManager. initialize must run first, since it builds that manager from
 * the plugin config's enabled flag. Each call then takes the URL path to choose an action and the
 * JSON member as its payload, decoding and parsing fields before handing them on. Every URL with
 * this host is consumed, whether the call succeeded, was skipped for empty input, hit a disabled
 * manager or named an unknown path.
 */
package firebaseanalytics;

import core.BasePlugin;
import core.PluginConfig;
import core.PluginContext;
import core.JsonBundles;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseAnalyticsPlugin extends BasePlugin {

    private static final String TAG = FirebaseAnalyticsPlugin.class.getSimpleName();

    /**
     * Static, so every plugin instance shares one manager, and each initialize call replaces it
     * with one built from the current config.
     */
    private static FirebaseManager manager;

    /**
     * Must run before shouldOverrideUrlLoading, which dereferences manager without a null check.
     */
    @Override
    public void initialize(PluginContext context) {
        super.initialize(context);
        PluginConfig config = PluginConfig.getInstance(context);

        manager = new FirebaseManager(context, config.firebaseAnalyticsEnabled);
    }

    @Override
    public boolean shouldOverrideUrlLoading(Activity activity, Uri uri, JSONObject member) {
        if (! "firebaseAnalytics".equals(uri.getHost())) {
            return false;
        }

        if (!manager.isEnabled()) {
            Log.e(
                TAG,
                "shouldOverrideUrlLoading: " + "Firebase Analytics plugin disabled."
            );
            // Still returns true so the bridge URL is swallowed, not loaded, when analytics is
            // off.
            return true;
        }

        if ("/event/collection".equals(uri.getPath())) {
            // A missing "enabled" key counts as true, so an empty payload turns collection on.
            manager.setCollectionEnabled(member.optBoolean("enabled", true));
        } else if ("/event/setUser".equals(uri.getPath())) {
            String userId = member.optString("ID");
            // optString yields "" for a missing key, so an absent ID never reaches the manager.
            if (!TextUtils.isEmpty(userId)) {
                manager.setUserId(userId);
            }
        } else if ("/event/setUserProperty".equals(uri.getPath())) {
            String key = member.optString("key");
            String value = member.optString("value");
            // Only the key is required; an empty or missing value is still sent as "".
            if (!TextUtils.isEmpty(key)) {
                manager.setUserProperty(key, value);
            }
        } else if ("/event/defaultEventParameters".equals(uri.getPath())) {
            // An empty payload clears the defaults by passing null rather than leaving the old
            // ones in place.
            String json = Uri.decode(member.optString("data"));
            if (TextUtils.isEmpty(json)) {
                manager.setDefaultEventParameters(null);
                return true;
            }
            try {
                JSONObject jsonObject = new JSONObject(json);
                Bundle bundle = JsonBundles.toBundle(jsonObject);
                // A null bundle from the converter leaves the current defaults untouched.
                if (bundle != null) {
                    manager.setDefaultEventParameters(bundle);
                }
            } catch (JSONException e) {
                Log.d(TAG, "Failed to convert string to JSONObject: " + json, e);
            }
        } else if ("/event/logEvent".equals(uri.getPath())) {
            String eventName = Uri.decode(member.optString("event"));
            if (TextUtils.isEmpty(eventName)) {
                Log.d(TAG, "Event name is empty, not logging");
                return true;
            }

            String json = Uri.decode(member.optString("data"));
            // Only the exact text "{}" takes this shortcut; "{ }" goes through parsing and gives
            // an empty bundle.
            if (TextUtils.isEmpty(json) || json.equals("{}")) {
                manager.logEvent(eventName, null);
                return true;
            }

            try {
                JSONObject jsonObject = new JSONObject(json);
                Bundle bundle = JsonBundles.toBundle(jsonObject);
                manager.logEvent(eventName, bundle);
            } catch (JSONException e) {
                Log.d(TAG, "Failed to convert string to JSONObject: " + json, e);
                // log event even if parsing bundle data fails
                manager.logEvent(eventName, null);
            }
        } else if ("/event/logScreen".equals(uri.getPath())) {
            String screenName = member.optString("screen");
            if (!TextUtils.isEmpty(screenName)) {
                manager.logScreen(screenName);
            }
        } else if ("/event/viewItem".equals(uri.getPath())) {
            String json = Uri.decode(member.optString("data"));
            String currency = member.optString("currency");
            // Price and quantity go through Utils, so JSON numbers and numeric strings both work,
            // and missing or bad values become 0.
            double value = Utils.optDouble(member, "price");

            // If the item text is not valid JSON, fromJson returns null and view_item is still
            // logged with currency and value but no items.
            if (!TextUtils.isEmpty(json)) {
                manager.viewItem(FirebaseManager.AnalyticsItem.fromJson(json), currency, value);
            }
        } else if ("/event/addToWishlist".equals(uri.getPath())) {
            String json = Uri.decode(member.optString("data"));
            String currency = member.optString("currency");
            double value = Utils.optDouble(member, "price");
            // A missing quantity becomes 0, which makes the logged value 0 because the manager
            // multiplies price by quantity.
            int quantity = Utils.optInt(member, "quantity");

            if (!TextUtils.isEmpty(json)) {
                manager.addToWishlist(
                    FirebaseManager.AnalyticsItem.fromJson(json), currency, value, quantity
                );
            }
        } else if ("/event/addToCart".equals(uri.getPath())) {
            String json = Uri.decode(member.optString("data"));
            String currency = member.optString("currency");
            double value = Utils.optDouble(member, "price");
            int quantity = Utils.optInt(member, "quantity");

            if (!TextUtils.isEmpty(json)) {
                manager.addToCart(
                    FirebaseManager.AnalyticsItem.fromJson(json), currency, value, quantity
                );
            }
        } else if ("/event/removeFromCart".equals(uri.getPath())) {
            String json = Uri.decode(member.optString("data"));
            String currency = member.optString("currency");
            double value = Utils.optDouble(member, "price");
            int quantity = Utils.optInt(member, "quantity");

            if (!TextUtils.isEmpty(json)) {
                manager.removeFromCart(
                    FirebaseManager.AnalyticsItem.fromJson(json), currency, value, quantity
                );
            }
        } else if ("/setConsent".equals(uri.getPath())) {
            // The whole member is passed so the manager can tell absent consent keys from present
            // ones.
            manager.setConsent(member);
        }

        return true;
    }
}
