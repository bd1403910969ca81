// Stand-in for the host app's JSON helper, which this repository lacks: turns a JSON object into a
// Bundle for real.
package core;

import android.os.Bundle;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

public final class JsonBundles {

    private JsonBundles() {
    }

    /**
     * Booleans, whole numbers and doubles keep their types, a nested object becomes a Bundle and an
     * array becomes a Parcelable[] of Bundles (the form of Firebase's "items"), null where an
     * element is no object. Anything else is put as a string. Returns null for a null object.
     */
    public static Bundle toBundle(JSONObject json) {
        if (json == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof JSONObject) {
                bundle.putBundle(key, toBundle((JSONObject) value));
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                Parcelable[] bundles = new Parcelable[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    bundles[i] = toBundle(array.optJSONObject(i));
                }
                bundle.putParcelableArray(key, bundles);
            } else {
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }
}
