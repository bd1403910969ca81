// Stand-in for the context that the host app hands to its plug-ins: the application's, wrapped.
package core;

import android.content.Context;
import android.content.ContextWrapper;

public class PluginContext extends ContextWrapper {

    public PluginContext(Context application) {
        super(application);
    }
}
