/*
 * Keeps one app-wide instance, created eagerly, whose fields stay null until PlayerPlugin calls
 * init; a later attach overwrites them. pause and resume only flip the listener's flag.
 */
package com.example.flutter_plugin_player;

import android.content.Context;

import io.agora.rtc2.IRtcEngineEventHandler;

/**
 * What the plugin holds once for the whole app: the application context, and the handler that
 * every RTC engine is created with.
 */
public class PluginGlobals {

    private static final PluginGlobals INSTANCE = new PluginGlobals();

    private Context context;

    private RtcEventListener eventHandler;

    public static PluginGlobals getInstance() {
        return INSTANCE;
    }

    void init(Context context, RtcEventListener eventHandler) {
        this.context = context;
        this.eventHandler = eventHandler;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns the listener typed as the engine's handler; the tests check that the engine is
     * created with this very object.
     */
    public IRtcEngineEventHandler getEventHandler() {
        return eventHandler;
    }

    /** The engine's callbacks stop reaching the listener's target until resume. */
    public void pause(RtcEventListener listener) {
        listener.paused = true;
    }

    public void resume(RtcEventListener listener) {
        listener.paused = false;
    }
}
