/*
 * Shows one gallery photo on its own screen: the intent's "index_position" picks a file name from
 * the Gallery227497_photo_files array, and Glide loads that asset into a bare ImageView that is
 * the whole content view.
 */
package com.valdanor.oldcastle.chateau.historybuilding.castlebackgrounds.offlinewallpaper;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Detail screen: shows the photo at "index_position" full size, loaded through Glide.
 */
public class Gallery227497_Content extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView photo = new ImageView(this);
        setContentView(photo);

        String[] photoFiles = getResources().getStringArray(R.array.Gallery227497_photo_files);
        // A missing extra gives 0, the first photo; an index outside the array throws.
        String file = photoFiles[getIntent().getIntExtra("index_position", 0)];

        Glide.with(this).load(Uri.parse("file:///android_asset/Gallery227497/gallery_0/" + file)).into(photo);
    }
}
