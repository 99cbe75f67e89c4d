// Stand-in for the Flutter embedding (not served by any registry).
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    /**
     * Only add exists here; Flutter's registry also has get, has and remove.
     */
    void add(FlutterPlugin plugin);
}
