/*
 * Tests InterstitialHelperBase's AudioServiceReceiver through the local broadcast manager:
 * register puts the manager, the receiver and a current item into the shared static fields, and
 * send broadcasts a state name and runs the main looper, so the receiver has handled the event
 * before the asserts. The tests check that only a Paused event that arrives while an item is
 * awaited replaces the current item, and that a missing or unknown state throws.
 */
package com.valdanor.oldcastle.chateau.historybuilding.castlebackgrounds.offlinewallpaper;

import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;

/**
 * The receiver's action and extra names are "" as the app has them, so an event's state and its
 * item share one extra: a state event carries no AudioItem.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceReceiverTest {

    /**
     * A marker item; assertSame against it shows whether the receiver replaced the current item.
     */
    private final AudioItem earlier = new AudioItem();

    @Before
    public void register() {
        InterstitialHelperBase.localBroadcastManager = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        InterstitialHelperBase.serviceReceiver = new InterstitialHelperBase.AudioServiceReceiver();
        // Registered on the shared manager so that send reaches it; each test then starts with
        // earlier as the current item.
        InterstitialHelperBase.localBroadcastManager.registerReceiver(InterstitialHelperBase.serviceReceiver, new IntentFilter(""));
        InterstitialHelperBase.currentItem = earlier;
    }

    private void send(AudioPlayer.State state) {
        InterstitialHelperBase.localBroadcastManager.sendBroadcast(new Intent("").putExtra("", state.name()));
        // Local broadcasts are delivered on the main looper, so idling it runs onReceive before
        // send returns.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pausedWhileAwaitedTakesTheEventsItemOnce() {
        InterstitialHelperBase.awaitingItem = true;
        send(AudioPlayer.State.Playing);
        assertTrue(InterstitialHelperBase.awaitingItem);
        assertSame(earlier, InterstitialHelperBase.currentItem);

        send(AudioPlayer.State.Paused);
        assertFalse(InterstitialHelperBase.awaitingItem);
        assertNull(InterstitialHelperBase.currentItem);

        // Once the awaited item has been taken, a second Paused event changes nothing, even with
        // an item set again.
        InterstitialHelperBase.currentItem = earlier;
        send(AudioPlayer.State.Paused);
        assertSame(earlier, InterstitialHelperBase.currentItem);
    }

    @Test
    public void pausedWhenNotAwaitedChangesNothing() {
        InterstitialHelperBase.awaitingItem = false;
        send(AudioPlayer.State.Paused);
        assertSame(earlier, InterstitialHelperBase.currentItem);
    }

    @Test
    public void missingOrUnknownStateThrows() {
        InterstitialHelperBase.AudioServiceReceiver receiver = InterstitialHelperBase.serviceReceiver;
        // The receiver is called directly, outside the broadcast manager, so its exceptions reach
        // the test: no state extra throws NullPointerException, and a name outside
        // AudioPlayer.State throws IllegalArgumentException.
        assertThrows(NullPointerException.class, () -> receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("")));
        assertThrows(IllegalArgumentException.class,
                () -> receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("").putExtra("", "Rewinding")));
    }
}
