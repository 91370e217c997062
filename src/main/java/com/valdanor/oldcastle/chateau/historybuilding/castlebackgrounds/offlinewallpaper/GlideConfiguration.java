package com.valdanor.oldcastle.chateau.historybuilding.castlebackgrounds.offlinewallpaper;

import com.bumptech.glide.GlideBuilder;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {

    @Override
    public final void a(GlideBuilder builder) {

        // Asks for ARGB_8888 decoding: full colour with alpha, 4 bytes per pixel.
        builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }

}
