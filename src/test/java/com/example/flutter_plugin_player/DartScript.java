/*
 * Runs as a single Robolectric test that replays a plain-text script against a FlutterHost, so the
 * plugin can be watched step by step without a device. Each line goes one of three ways. wait
 * advances the paused main looper's clock. A name found among IRtcEngineEventHandler's methods is
 * invoked on the handler the current engine was created with. Anything else is sent as a Dart
 * call. After every step the looper is drained, and only that step's calls to Dart are printed.
 */
package com.example.flutter_plugin_player;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.agora.rtc2.IRtcEngineEventHandler;
import io.flutter.plugin.common.MethodCall;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The example: does Flutter's part for the script named by -Dscript, one line a step. A line is a
 * Dart call (the method, then its arguments as JSON), an engine callback with its arguments (as
 * the far side of the call would fire it, e.g. "onUserJoined 42 0"), or "wait" with milliseconds.
 * It prints each reply, each call the plugin makes on Dart and at the end the root layout's views.
 */
@RunWith(RobolectricTestRunner.class)
public class DartScript {

    @Test
    public void run() throws Exception {
        // Log output goes to stdout so it interleaves with the printed steps.
        ShadowLog.stream = System.out;
        FlutterHost host = new FlutterHost();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            String[] words = line.trim().split("\\s+", 2);
            // A blank line splits into one empty word, so it is skipped like a # comment.
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            String rest = words.length > 1 ? words[1] : "";
            Method callback = callback(words[0]);
            // Checked before the callback branch, because getMethods also returns Object's public
            // wait methods, so callback finds one for "wait".
            if (words[0].equals("wait")) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(rest)));
            } else if (callback != null) {
                // A callback line before initKit has no engine to take the handler from, so it
                // fails.
                callback.invoke(host.engine().handler, arguments(callback, rest));
            } else {
                // Without arguments, null is sent. Otherwise the text is one JSON value:
                // {"role":1} becomes a HashMap holding Integer 1, and 640.0 stays a Double, as
                // Flutter's codec would deliver them.
                Object reply = host.call(words[0], rest.isEmpty() ? null : fromJson(new JSONTokener(rest).nextValue()));
                System.out.println("reply: " + reply);
            }
            // Runs what the step posted that is already due; delayed posts need a wait line.
            FlutterHost.idle();
            for (MethodCall call : host.toDart) {
                System.out.println("Dart <- " + call.method + " " + call.arguments);
            }
            // Cleared so the next step prints only its own calls.
            host.toDart.clear();
        }
        print(host.state().getRootLayout(), "");
    }

    private static Method callback(String name) {
        for (Method method : IRtcEngineEventHandler.class.getMethods()) {
            // Takes the first method with the name, in getMethods' order.
            if (method.getName().equals(name)) {
                return method;
            }
        }
        return null;
    }

    private static Object[] arguments(Method callback, String text) {
        String[] words = text.isEmpty() ? new String[0] : text.split("\\s+");
        Class<?>[] types = callback.getParameterTypes();
        Object[] arguments = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // Each parameter takes the next word: ints are parsed, Strings are kept as typed, and
            // any other type gets a new RtcStats. "onUserJoined 42 0" gives [42, 0], and too few
            // words throws.
            arguments[i] = types[i] == int.class ? Integer.parseInt(words[i])
                    : types[i] == String.class ? words[i] : new IRtcEngineEventHandler.RtcStats();
        }
        return arguments;
    }

    /** Objects become HashMaps, as Flutter's codec gives them. */
    private static Object fromJson(Object value) throws Exception {
        if (value instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) value).get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(fromJson(((JSONArray) value).get(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes null; numbers, strings and booleans pass through as parsed.
        return value == JSONObject.NULL ? null : value;
    }

    private static void print(View view, String indent) {
        // Prints one line per view, indented two more spaces per level: class, width x height (-1
        // for MATCH_PARENT), FrameLayout margins, visibility and a TextView's quoted text.
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            line.append(' ').append(params.width).append('x').append(params.height);
        }
        if (params instanceof FrameLayout.LayoutParams) {
            line.append(" margins ").append(((FrameLayout.LayoutParams) params).leftMargin)
                    .append(',').append(((FrameLayout.LayoutParams) params).topMargin);
        }
        line.append(view.getVisibility() == View.VISIBLE ? " visible"
                : view.getVisibility() == View.INVISIBLE ? " invisible" : " gone");
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
