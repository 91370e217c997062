/*
 * Configures Glide, when loaded as a module, to prefer decoding bitmaps as ARGB_8888, 32-bit
 * colour with alpha; registerComponents adds nothing, so the default loaders stay in place.
 */
package com.valdanor.oldcastle.chateau.historybuilding.castlebackgrounds.offlinewallpaper;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {

    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {

        builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
