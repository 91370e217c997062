/*
 * Holds static state shared with AudioServiceReceiver. When a broadcast matching a fixed action
 * names the Paused state while awaitingItem is set, the receiver keeps its parcelable extra as
 * currentItem and clears awaitingItem. Only the first such broadcast after awaitingItem is set is
 * kept, and other states change nothing. The state text goes through AudioPlayer.State.valueOf,
 * which throws for text naming no constant.
 */
package com.valdanor.oldcastle.chateau.historybuilding.castlebackgrounds.offlinewallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
    static AudioItem currentItem; // Received audio item.
    static boolean awaitingItem; // True when an item is being received.
    static AudioServiceReceiver serviceReceiver; // Service event receiver.
    static android.support.v4.content.LocalBroadcastManager localBroadcastManager;

    /**
     * Service state or change listener.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("".equals(action)) {
                    String message = intent.getStringExtra("");
                    switch (AudioPlayer.State.valueOf(message)) {
                        case Paused:
                            if (awaitingItem) {
                                currentItem = intent.getParcelableExtra("");
                                awaitingItem = false;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
