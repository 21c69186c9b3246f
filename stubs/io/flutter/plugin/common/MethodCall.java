// Stand-in for the Flutter engine's MethodCall: one call on a method channel, as the plugin sees it.
package io.flutter.plugin.common;

/**
 * There is no argument(key) helper, unlike Flutter's MethodCall.
 */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
