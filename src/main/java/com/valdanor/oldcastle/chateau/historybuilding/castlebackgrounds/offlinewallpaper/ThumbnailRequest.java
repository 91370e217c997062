package com.valdanor.oldcastle.chateau.historybuilding.castlebackgrounds.offlinewallpaper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset in the background at the size of its ImageView's layout, caches it and sets it
 * on the view while the view's tag still names that asset.
 */
public class ThumbnailRequest extends AsyncTask<ImageCache, Void, BitmapDrawable> {

    private final ImageView view;
    private final String asset;
    private final int size;
    private final Resources resources;

    public ThumbnailRequest(ImageView view, String asset) {
        this.view = view;
        this.asset = asset;
        this.size = view.getLayoutParams().width;
        this.resources = view.getResources();
    }

    @Override
    protected BitmapDrawable doInBackground(ImageCache... caches) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(options);

            // Halves the decoded size while it stays at least the thumbnail size.
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }

            BitmapDrawable drawable = new BitmapDrawable(resources, decode(options));
            caches[0].put(asset, drawable);
            return drawable;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        try (InputStream in = resources.getAssets().open(asset)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable != null && asset.equals(view.getTag())) {
            view.setImageDrawable(drawable);
        }
    }
}
