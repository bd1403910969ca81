package firebaseanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import core.PluginConfig;
import core.PluginContext;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the plug-in as the host does and reads what the Firebase Analytics stand-in logged.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseAnalyticsPluginTest {
    /**
     * Java unescaping leaves the text {\"item_id\":\"A1\",\"price\":2.5}, which is meant to sit
     * inside a JSON string value; once the member is parsed, its data string reads
     * {"item_id":"A1","price":2.5}, with a numeric price.
     */
    private static final String ITEM = "{\\\"item_id\\\":\\\"A1\\\",\\\"price\\\":2.5}";

    /**
     * Built without create(), unlike in HostExample.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    private FirebaseAnalyticsPlugin plugin;

    @Before
    public void setUp() {
        start(true);
    }

    /**
     * Replaces any earlier plug-in; the flag is written to the shared config before the new
     * plug-in is created and initialized.
     */
    private void start(boolean enabled) {
        PluginContext context = new PluginContext(RuntimeEnvironment.getApplication());
        PluginConfig.getInstance(context).firebaseAnalyticsEnabled = enabled;
        plugin = new FirebaseAnalyticsPlugin();
        plugin.initialize(context);
    }

    private boolean call(String path, String member) throws JSONException {
        return plugin.shouldOverrideUrlLoading(
                activity, Uri.parse("app://firebaseAnalytics" + path), new JSONObject(member));
    }

    // The item A1 at price "2.5" in EUR, with the quantity as text.
    private void sendItem(String path, String quantity) throws JSONException {
        // For quantity "4" the member is
        // {"data":"<ITEM>","currency":"EUR","price":"2.5","quantity":"4"}, so the item JSON
        // travels as a string and price and quantity as text, unlike removeFromCartSendsTheItem,
        // which sends numbers.
        call(path, "{\"data\":\"" + ITEM + "\",\"currency\":\"EUR\",\"price\":\"2.5\","
                + "\"quantity\":\"" + quantity + "\"}");
    }

    /**
     * Collects only messages logged under the stub's tag, oldest first, so other log output never
     * disturbs the comparisons.
     */
    private static List<String> sent() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void collectionIsSwitchedAndDefaultsToOn() throws JSONException {
        assertTrue(call("/event/collection", "{\"enabled\":false}"));
        // An empty member has no enabled key, and the expected second message shows that a missing
        // key switches collection on.
        call("/event/collection", "{}");
        assertEquals(
                List.of("setAnalyticsCollectionEnabled false", "setAnalyticsCollectionEnabled true"),
                sent());
    }

    @Test
    public void setUserSetsTheUserId() throws JSONException {
        call("/event/setUser", "{\"ID\":\"u1\"}");
        assertEquals(List.of("setUserId u1"), sent());
    }

    @Test
    public void setUserPropertySetsTheProperty() throws JSONException {
        call("/event/setUserProperty", "{\"key\":\"tier\",\"value\":\"gold\"}");
        assertEquals(List.of("setUserProperty tier=gold"), sent());
    }

    @Test
    public void defaultEventParametersAreSetAndClearedByEmptyData() throws JSONException {
        // The data value is itself a JSON string; the expected output shows the boolean kept as
        // true and the keys sorted by the stub.
        call("/event/defaultEventParameters",
                "{\"data\":\"{\\\"plan\\\":\\\"pro\\\",\\\"trial\\\":true}\"}");
        // With no data the plug-in passes null, which the stub prints as "null", so an empty call
        // clears the defaults rather than being skipped.
        call("/event/defaultEventParameters", "{}");
        assertEquals(List.of("setDefaultEventParameters {plan=pro, trial=true}",
                "setDefaultEventParameters null"), sent());
    }

    @Test
    public void logEventSendsDecodedDataWithItems() throws JSONException {
        // %7B...%7D is {"coupon":"XMAS","items":[{"item_id":"A1"}]} as the page encodes it.
        call("/event/logEvent", "{\"event\":\"purchase\",\"data\":"
                + "\"%7B%22coupon%22%3A%22XMAS%22%2C%22items%22%3A%5B%7B%22item_id%22%3A%22A1%22%7D%5D%7D\"}");
        // After decoding, the items array arrives as a list of nested Bundles, printed in
        // brackets.
        assertEquals(List.of("logEvent purchase {coupon=XMAS, items=[{item_id=A1}]}"), sent());
    }

    @Test
    public void logScreenSendsScreenView() throws JSONException {
        call("/event/logScreen", "{\"screen\":\"Home\"}");
        // screen_class is expected to be MainActivity although the activity passed in is a plain
        // Activity built by this test.
        assertEquals(List.of("logEvent screen_view {screen_class=MainActivity, screen_name=Home}"), sent());
    }

    @Test
    public void viewItemSendsTheItemAndPrice() throws JSONException {
        sendItem("/event/viewItem", "1");
        // The value equals the single price 2.5, and the item carries no quantity even though
        // quantity "1" was sent.
        assertEquals(
                List.of("logEvent view_item {currency=EUR, items=[{item_id=A1, price=2.5}], value=2.5}"),
                sent());
    }

    @Test
    public void addToWishlistSendsTheItemWithQuantity() throws JSONException {
        sendItem("/event/addToWishlist", "1");
        // Unlike view_item, the item gains quantity=1, and the value is 2.5 × 1 = 2.5.
        assertEquals(List.of("logEvent add_to_wishlist {currency=EUR,"
                + " items=[{item_id=A1, price=2.5, quantity=1}], value=2.5}"), sent());
    }

    @Test
    public void addToCartValueIsPriceTimesQuantityReadFromText() throws JSONException {
        sendItem("/event/addToCart", "4");
        // The quantity text "4" is read as a whole number, so the value is 2.5 × 4 = 10.0 and the
        // item shows quantity=4.
        assertEquals(List.of("logEvent add_to_cart {currency=EUR,"
                + " items=[{item_id=A1, price=2.5, quantity=4}], value=10.0}"), sent());
    }

    @Test
    public void removeFromCartSendsTheItem() throws JSONException {
        // Price and quantity are JSON numbers here rather than text, and they still give a value
        // of 2.5 × 2 = 5.0.
        call("/event/removeFromCart",
                "{\"data\":\"" + ITEM + "\",\"currency\":\"EUR\",\"price\":2.5,\"quantity\":2}");
        assertEquals(List.of("logEvent remove_from_cart {currency=EUR,"
                + " items=[{item_id=A1, price=2.5, quantity=2}], value=5.0}"), sent());
    }

    @Test
    public void setConsentSetsOnlyTheGivenTypes() throws JSONException {
        call("/setConsent", "{\"analyticsStorage\":true,\"adUserData\":\"false\"}");
        // Boolean true maps to GRANTED and the text "false" to DENIED, and the two consent types
        // left out do not appear. The string comparison also fixes the map's iteration order.
        assertEquals(List.of("setConsent {ANALYTICS_STORAGE=GRANTED, AD_USER_DATA=DENIED}"), sent());
    }

    @Test
    public void otherHostIsNotHandled() throws JSONException {
        // With host other rather than firebaseAnalytics, the URL is refused and nothing reaches
        // the stub.
        assertFalse(plugin.shouldOverrideUrlLoading(
                activity, Uri.parse("app://other/event/logEvent"), new JSONObject("{\"event\":\"e\"}")));
        assertEquals(List.of(), sent());
    }

    @Test
    public void disabledPluginHandlesUrlsButSendsNothing() throws JSONException {
        // Replaces the plug-in from setUp with one created while the shared flag is false.
        start(false);
        // The URL still counts as handled; only the stub calls are withheld.
        assertTrue(call("/event/logEvent", "{\"event\":\"e\"}"));
        assertEquals(List.of(), sent());
    }

    @Test
    public void emptyEventNameOrUserIdIsSkipped() throws JSONException {
        // An empty event name still returns true, yet nothing is logged, even with valid data.
        assertTrue(call("/event/logEvent", "{\"event\":\"\",\"data\":\"{}\"}"));
        call("/event/setUser", "{\"ID\":\"\"}");
        assertEquals(List.of(), sent());
    }

    @Test
    public void unparsableEventDataStillLogsTheEvent() throws JSONException {
        call("/event/logEvent", "{\"event\":\"e\",\"data\":\"{oops\"}");
        // Data that fails to parse becomes null parameters, which the stub prints as null, and the
        // event is still logged.
        assertEquals(List.of("logEvent e null"), sent());
    }

    @Test
    public void badItemJsonLogsViewItemWithoutItemsButDropsCartEvents() throws JSONException {
        // The data is not JSON at all, so no item can be read, while currency, price and quantity
        // are valid.
        String member = "{\"data\":\"oops\",\"currency\":\"EUR\",\"price\":\"2.5\",\"quantity\":\"1\"}";
        call("/event/viewItem", member);
        call("/event/addToWishlist", member);
        call("/event/addToCart", member);
        call("/event/removeFromCart", member);
        // Only view_item is logged, with currency and value 2.5 but no items key; the other three
        // events log nothing.
        assertEquals(List.of("logEvent view_item {currency=EUR, value=2.5}"), sent());
    }

    @Test
    public void decimalQuantityReadsAsZero() throws JSONException {
        // The quantity "2.0" is not a whole number and is read as 0, so the value is 2.5 × 0 = 0.0
        // and the item still shows quantity=0.
        sendItem("/event/addToCart", "2.0");
        assertEquals(List.of("logEvent add_to_cart {currency=EUR,"
                + " items=[{item_id=A1, price=2.5, quantity=0}], value=0.0}"), sent());
    }
}
