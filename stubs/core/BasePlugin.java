// Stand-in for the host app's plug-in base class, which this repository lacks. The host creates each
// plug-in, calls initialize once, then offers it every URL the web page loads.
package core;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONObject;

public abstract class BasePlugin {

    public void initialize(PluginContext context) {
    }

    /**
     * Returns true when the plug-in takes the URL; the base takes none.
     */
    public boolean shouldOverrideUrlLoading(Activity activity, Uri uri, JSONObject member) {
        return false;
    }
}
