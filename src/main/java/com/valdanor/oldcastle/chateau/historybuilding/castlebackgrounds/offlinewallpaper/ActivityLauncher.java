/*
 * Starts the given intent's screen; AndromoActivity's options menu uses it for sections that are
 * Activities.
 */
package com.valdanor.oldcastle.chateau.historybuilding.castlebackgrounds.offlinewallpaper;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the app's screens.
 */
public class ActivityLauncher {

    public static void start(Context context, Intent intent) {
        context.startActivity(intent);
    }
}
