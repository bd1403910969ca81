// Stand-in for the host app's settings, which this repository lacks. The host sets the fields from
// its configuration; plug-ins read them.
package core;

import android.content.Context;

public class PluginConfig {
    private static PluginConfig instance;

    public boolean firebaseAnalyticsEnabled;

    public static synchronized PluginConfig getInstance(Context context) {
        if (instance == null) {
            instance = new PluginConfig();
        }
        return instance;
    }
}
