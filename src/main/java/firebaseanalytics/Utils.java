/*
 * Reads numeric fields from a JSON object as strings and parses them, so both JSON numbers and
 * numeric strings work and any missing, empty or unparsable value becomes 0.
 */
package firebaseanalytics;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

abstract class Utils {
    private final static String TAG = Utils.class.getSimpleName();

    public static double optDouble(JSONObject member, String key) {
        if (member == null) {
            return 0;
        }

        // A JSON number such as 3 comes back as "3" and a string "2.50" as "2.50", which parses to
        // 2.5.
        String doubleString = member.optString(key);
        if (!TextUtils.isEmpty(doubleString)) {
            try {
                return Double.parseDouble(doubleString);
            } catch (NumberFormatException e) {
                Log.e(TAG, "Invalid " + key +  " : " + doubleString, e);
            }
        }
        return 0;
    }

    public static int optInt(JSONObject member, String key) {
        if (member == null) {
            return 0;
        }

        // Integer.parseInt rejects text like "2.0", so such a quantity is logged as invalid and
        // returns 0.
        String intString = member.optString(key);
        if (!TextUtils.isEmpty(intString)) {
            try {
                return Integer.parseInt(intString);
            } catch (NumberFormatException e) {
                Log.e(TAG, "Invalid " + key +  " : " + intString, e);
            }
        }
        return 0;
    }
}
