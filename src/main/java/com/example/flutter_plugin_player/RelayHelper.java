/*
 * Stops the channel media relay on the shared engine when asked. It keeps no relay state of its
 * own, so each reset calls stop again.
 */
package com.example.flutter_plugin_player;

/**
 * The media relay between two hosts' channels during a PK.
 */
public class RelayHelper {

    private final EngineState engineState;

    RelayHelper(EngineState engineState) {
        this.engineState = engineState;
    }

    /** Stops any relay, so that the next PK starts from none. */
    public void reset() {
        if (engineState.getRtcEngine() != null) {
            engineState.getRtcEngine().stopChannelMediaRelay();
        }
    }
}
