// Stand-in for the Flutter engine's PlatformViewFactory: makes the native view for a Dart widget.
package io.flutter.plugin.platform;

import android.content.Context;

/**
 * Flutter's factory is built with a MessageCodec for args; this stub has no codec.
 */
public abstract class PlatformViewFactory {
    public abstract PlatformView create(Context context, int viewId, Object args);
}
