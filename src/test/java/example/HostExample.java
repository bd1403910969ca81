/*
 * Runs under Robolectric as a JUnit test so that Android classes such as Uri, Activity and Log
 * work off a device. It sets the shared PluginConfig flag, then creates and initializes one
 * plug-in. It feeds that plug-in the file's lines in order with a single activity, printing each
 * URL's result while the stub's log lines are echoed to standard output.
 */
package example;

import android.app.Activity;
import android.net.Uri;

import core.PluginConfig;
import core.PluginContext;
import firebaseanalytics.FirebaseAnalyticsPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Does the host app's part: starts the plug-in, then hands it each line of the file -Dcalls names
 * (a URL, then optionally a space and the member as JSON) and prints whether it was handled.
 * -Denabled=false starts it disabled.
 * Run: mvn -q test -Dtest=HostExample -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        PluginContext context = new PluginContext(RuntimeEnvironment.getApplication());
        // Boolean.parseBoolean is true only for "true" in any letter case, so any other value, not
        // just false, starts the plug-in disabled.
        PluginConfig.getInstance(context).firebaseAnalyticsEnabled =
                Boolean.parseBoolean(System.getProperty("enabled", "true"));
        FirebaseAnalyticsPlugin plugin = new FirebaseAnalyticsPlugin();
        plugin.initialize(context);
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // Echoes every later Log call, the Firebase stub's included, to standard output; anything
        // logged during initialize comes before this line and is not echoed.
        ShadowLog.stream = System.out;

        // Without -Dcalls the property is null and Paths.get throws NullPointerException before
        // any line is read.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank()) {
                continue;
            }
            String[] parts = line.trim().split(" ", 2);
            // Malformed JSON throws JSONException and ends the run at that line.
            JSONObject member = new JSONObject(parts.length > 1 ? parts[1] : "{}");
            boolean handled = plugin.shouldOverrideUrlLoading(activity, Uri.parse(parts[0]), member);
            System.out.println(parts[0] + " -> " + (handled ? "handled" : "not handled"));
        }
    }
}
