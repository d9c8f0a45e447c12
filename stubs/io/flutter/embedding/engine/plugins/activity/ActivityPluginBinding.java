// Stand-in for Flutter's ActivityPluginBinding (the engine is the host and is not served here):
// the activity the plug-in is attached to.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/**
 * Flutter's also registers activity result listeners.
 */
public interface ActivityPluginBinding {
    Activity getActivity();
}
