// Stand-in for the Flutter embedding (not served by any registry): keeps the factories and
// creates a view when the Dart side asks for one of a registered type.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewsController implements PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    public PlatformViewRegistry getRegistry() {
        return this;
    }

    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    }

    /** What an AndroidView of viewType with these creation params gets from Dart. */
    public PlatformView createView(Context context, String viewType, int viewId, Object args) {
        PlatformViewFactory factory = factories.get(viewType);
        if (factory == null) {
            throw new IllegalStateException("No factory registered for view type " + viewType);
        }
        // args reach the factory unchanged; Flutter first decodes them with the factory's
        // createArgsCodec.
        return factory.create(context, viewId, args);
    }
}
