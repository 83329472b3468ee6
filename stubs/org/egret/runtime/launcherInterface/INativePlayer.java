package org.egret.runtime.launcherInterface;

/**
 * Stand-in for the Egret native runtime's player interface (the engine is not rebuilt here): only
 * the nested callback type that the app implements.
 */
public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
