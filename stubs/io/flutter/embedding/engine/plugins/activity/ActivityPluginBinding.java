// Stand-in for the Flutter engine's ActivityPluginBinding: the engine is not served by any registry
// here. The host side hands a permission answer to the registered listeners, as the engine does
// from Activity.onRequestPermissionsResult.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

import io.flutter.plugin.common.PluginRegistry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityPluginBinding {
    private final Activity activity;
    private final List<PluginRegistry.RequestPermissionsResultListener> listeners = new CopyOnWriteArrayList<>();

    public ActivityPluginBinding(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
        listeners.add(listener);
    }

    /** Hands the answer to each listener until one handles it; true when one did. */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (PluginRegistry.RequestPermissionsResultListener listener : listeners) {
            if (listener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                // Stops at the first taker; the Flutter engine asks every listener.
                return true;
            }
        }
        return false;
    }
}
