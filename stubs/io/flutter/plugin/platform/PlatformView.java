// Stand-in for the Flutter engine's PlatformView: a native view that Flutter shows among its widgets.
package io.flutter.plugin.platform;

import android.view.View;

/**
 * Unlike Flutter's PlatformView, this stub has no dispose method.
 */
public interface PlatformView {
    View getView();
}
