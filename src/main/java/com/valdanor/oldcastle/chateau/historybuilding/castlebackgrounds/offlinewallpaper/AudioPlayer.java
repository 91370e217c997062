package com.valdanor.oldcastle.chateau.historybuilding.castlebackgrounds.offlinewallpaper;

/**
 * The audio service's player, whose state its events report.
 */
public class AudioPlayer {

    public enum State {
        Playing,
        Paused,
        Stopped
    }
}
