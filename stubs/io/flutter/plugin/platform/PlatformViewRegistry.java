// Stand-in for the Flutter engine's PlatformViewRegistry: keeps each view factory under its view type,
// where the host looks it up when a Dart widget of that type is shown.
package io.flutter.plugin.platform;

import java.util.HashMap;
import java.util.Map;

/**
 * Flutter's PlatformViewRegistry is an interface; this stub is a concrete class keeping factories
 * in a HashMap.
 */
public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewTypeId, factory) == null;
    }

    /**
     * Flutter's public registry interface has no getFactory; this stub adds the lookup, which
     * gives null for an unregistered type.
     */
    public PlatformViewFactory getFactory(String viewTypeId) {
        return factories.get(viewTypeId);
    }
}
