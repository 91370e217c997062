/*
 * Shows the bundled gallery photos as a grid of square thumbnails; a tap opens a detail screen and
 * a long press offers wallpaper or share. PhotoAdapter binds asset names through ImageCache, and
 * each context menu item carries the option as group id and the adapter position as item id. A
 * wallpaper choice first secures WRITE_EXTERNAL_STORAGE, keeping the position in pendingItemId
 * until onRequestPermissionsResult resumes it. It then either streams the asset to
 * WallpaperManager or exports it to Pictures and offers its media Uri to an ACTION_ATTACH_DATA
 * chooser. wallpaperPending links the direct path to the receiver registered in onCreate, which
 * toasts on the next wallpaper change.
 */
package com.valdanor.oldcastle.chateau.historybuilding.castlebackgrounds.offlinewallpaper;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements OnPhotoClickListener itself, so the adapter's holders call openPhotoDetail on this
 * activity with no separate listener object.
 */
public class Gallery227497 extends AndromoActivity implements OnPhotoClickListener {

    /*
     * context menu options
     *
     */
    private final static int OPTION_WALLPAPER = 1;
    /**
     * The context menu switches on group ids, so OPTION_WALLPAPER, OPTION_SHARE and
     * REQUEST_STORAGE_PERMISSION must stay distinct.
     */
    private final static int OPTION_SHARE = 3;
    /**
     * Also serves as the runtime permission request code: both requestPermissions calls pass this
     * value and onRequestPermissionsResult matches it. As a menu group id it is only consumed,
     * with no action.
     */
    private final static int REQUEST_STORAGE_PERMISSION = 2;

    /*
     * temporaries
     *
     */
    int permissionRequestCode;

    /**
     * Created in onCreate only when the layout contains R.id.recycler; otherwise it stays null.
     */
    PhotoAdapter adapter;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Static so the static PhotoViewHolder can read it; it is evaluated once when the class loads,
     * not per activity instance.
     */
    private static boolean wallpaperAllowed = !WallpaperUtils.isWallpaperDisabled();
    private static boolean shareAllowed = true;

    private static AndromoActivity.ConditionChecker conditionChecker =
            new AndromoActivity.ConditionChecker();

    /**
     * -1 means not yet read; onCreate fills it from ThemeUtils once per instance.
     */
    int themeIndex = -1;

    /*
     * pending wallpaper data
     *
     */
    private int pendingIndex = -1;
    /**
     * Adapter position saved by onContextItemSelected before any permission request, so
     * onRequestPermissionsResult can pass it to setAsWallpaper after the system dialog closes.
     */
    private int pendingItemId;
    /**
     * Set just before each direct WallpaperManager.setStream call and cleared by
     * WallpaperChangeReceiver or on IOException. A wallpaper change therefore toasts success only
     * while such a direct set is outstanding; the chooser path never sets it.
     */
    private boolean wallpaperPending = false;

    /*
     * wallpaper broadcast receiver
     *
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

    /*
     * thumbnail width
     *
     */
    private int thumbnailSize = 0;
    /**
     * Column count derived from the display width in onCreate and handed to GridLayoutManager as
     * its span.
     */
    private int spanCount = 0;
    // 0 = linear list, 1 = grid
    private int layoutType = 1;

    /**
     * Copies the asset into the public Pictures folder under "Castles Wallpaper" without
     * overwriting existing files, then asks the media scanner to index it. Wallpaper exports are
     * renamed, e.g. castle.png becomes wallpaper.png, then wallpaper1.png. Returns null only when
     * the asset path is empty. An IOException during the copy is logged, the partial file deleted
     * and the failure toast shown; the Uri is still returned, and findMediaUri then finds no file.
     */
    private Uri exportToPictures(int index, boolean isWallpaper) {
        String asset = getPhotoPath(index);
        File file = null;

        if (asset != "") {
            Uri assetUri = Uri.parse(asset);

            if (assetUri != null) {
                String name = assetUri.getLastPathSegment();
                // The extension keeps its dot, e.g. "castle.png" gives ".png", so uniqueFileUri
                // can append it straight after the possibly numbered name.
                String ext = name.substring(name.lastIndexOf("."));

                if (isWallpaper) {
                    if (name == null || "".equals(name)) {
                        name = "wallpaper";
                        ext = ".jpg";
                    } else {
                        ext = name.substring(name.lastIndexOf("."));
                        name = "wallpaper";
                    }
                } else {
                    if (name == null || "".equals(name)) {
                        name = "image";
                        ext = ".jpg";
                    }
                }

                File path = null;
                // API 8 and later ask the platform for the public Pictures directory; older
                // versions build the same folder under the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    path = new File(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES),
                            File.separator +
                                    "Castles Wallpaper"
                    );
                } else {
                    String picPath = Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                            + File.separator + "Castles Wallpaper";
                    path = new File(picPath);
                }

                // If the folder cannot be created, the copy below raises an IOException, which is
                // caught, logged and shown as a failure.
                if (!path.exists()) {
                    path.mkdirs();
                }

                String uri = null;
                String dir = path.getAbsolutePath();
                if (dir != null) {
                    // This only picks a free name; the file itself is created by the
                    // FileOutputStream in copyAsset.
                    uri = uniqueFileUri(dir, name, ext);
                }

                Uri fullUri = uri != null ? Uri.parse(uri) : null;
                if (fullUri != null) {
                    file = new File(fullUri.getPath());
                }

                if (file != null) {
                    try {
                        copyAsset(
                                getResources().getAssets().openFd(asset),
                                file
                        );
                        // Announces the new file to the media scanner, so findMediaUri can later
                        // find it in MediaStore by its path.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScanIntent.setData(fullUri);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                return fullUri;
            }
        }

        return null;
    }

    /**
     * Maps a file on external storage to a MediaStore images content Uri. It looks up the row
     * whose _data column equals the absolute path and appends that row's _ID to the images content
     * Uri. When no row exists but the file does, for instance because the scan broadcast by
     * exportToPictures has not run yet, it inserts a row holding just the path and returns the new
     * Uri. A missing file gives null, and the cursor is closed on both branches.
     */
    private static Uri findMediaUri(Context context, File file) {
        String absolutePath = file.getAbsolutePath();

        String[] projection = {MediaStore.Images.Media._ID};

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                "_data=? ",
                new String[] { absolutePath },
                null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

            return contentUri;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, absolutePath);

                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private static String uniqueFileUri(String dirPath, String prefix, String suffix) {
        File file;
        int index = -1;

        String name = "";
        do {
            name = prefix;
            index += 1;
            if (index > 0) {
                name += index;
            }
            name += suffix;

            file = new File(dirPath, name);
        } while (file.exists());

        return "file://" + dirPath + File.separator + name;
    }

    /**
     * Streams the asset through an 8 KB buffer into dst, creating or truncating it. Any
     * IOException from reading, writing or closing is printed and rethrown, so exportToPictures
     * can delete the partial file. The streams are closed in finally whether or not the copy
     * succeeds.
     */
    private static void copyAsset(AssetFileDescriptor src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buff = new byte[8192];

            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));

            int read = -1;
            while ((read = in.read(buff)) != -1) {
                out.write(buff, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /*
     * listener for wallpaper changes
     *
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        /**
         * Registered for ACTION_WALLPAPER_CHANGED in onCreate; clearing the flag after the toast
         * means repeated broadcasts for one change toast only once.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }


    /*
     * get photo file asset path
     *
     */
    private String getPhotoPath(int index) {
        // Indexes Gallery227497_photo_files by the adapter position, so that array has to list
        // photos in the same order as Gallery227497_photo_index_files, which the adapter displays.
        // An index past its end throws ArrayIndexOutOfBoundsException.
        String assetPath = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery227497_photo_files);
        String photoFile = photoFiles[index];

        if (photoFile != "") {
            // Same folder prefix as PhotoAdapter.onBindViewHolder, so the thumbnail shown and the
            // file exported or shared come from one asset folder.
            assetPath = "Gallery227497/gallery_0/" + photoFile;
        }

        return assetPath;
    }

    /*
     * set photo as wallpaper, directly on SDK < 9, otherwise through a chooser
     *
     */
    private void setAsWallpaper(int index) {
        // Does nothing when wallpaper is disabled. Below API 9, unless WallpaperHelper prefers the
        // chooser, the asset stream goes straight to WallpaperManager; every other case takes the
        // export-and-chooser path in setAsImage.
        if (wallpaperAllowed) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserPreferred()) {
                String asset = getPhotoPath(index);
                if (asset != "") {
                    try {
                        // Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast that
                        // follows finds it; an IOException resets it and shows the failure toast
                        // instead.
                        wallpaperPending = true;

                        InputStream stream = getResources().getAssets().open(asset);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            // Closed in finally so the asset stream is released even when
                            // setStream throws.
                            stream.close();
                        }
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                setAsImage(index);
            }
        }
    }

    /**
     * Exports the asset to Pictures, resolves it to a MediaStore Uri and offers it through a "set
     * as" chooser of ACTION_ATTACH_DATA handlers. If no activity can take the chooser, the call
     * goes to WallpaperHelper's alternative handler when one exists; otherwise the wallpaper is
     * set directly. A null media Uri ends the method without any message.
     */
    private void setAsImage(int index) {
        if (wallpaperAllowed) {
            String asset = getPhotoPath(index);
            if (asset != "") {
                // wallpaperAllowed is true inside this branch, so the export is always named
                // wallpaper, wallpaper1 and so on, keeping the asset's extension.
                Uri uri = exportToPictures(index, wallpaperAllowed);
                File exportedFile = new File(uri.getPath());
                Uri mediaUri = findMediaUri(this, exportedFile);

                if (mediaUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");

                    // Read and write grants on the media Uri pass to whichever handler the user
                    // picks from the chooser.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooser = Intent.createChooser(
                            intent,
                            getString(R.string.set_as_chooser_title)
                    );
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {

                        if (WallpaperHelper.hasAlternativeHandler()) {
                            WallpaperHelper.openAlternativeHandler(this);
                        } else {
                            // Last resort: the asset itself, not the exported copy, is streamed to
                            // WallpaperManager, with wallpaperPending set so the change broadcast
                            // toasts success.
                            try {
                                if (asset != "") {
                                    wallpaperPending = true;

                                    InputStream stream = getResources().getAssets().open(asset);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(stream);
                                    } finally {
                                        stream.close();
                                    }
                                }
                            } catch (IOException ex) {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            } catch (NullPointerException ex) {
                                // empty;
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Opens the detail screen for the tapped position, passed as the index_position extra. The
     * class is looked up by name at run time, and a missing class leaves the tap ignored.
     * CLEAR_TOP brings an instance already in the task to the top, closing the activities above
     * it.
     */
    @Override
    public final void openPhotoDetail(int index) {
        Class contentClass;
        try {
            contentClass = Class.forName("com.valdanor.oldcastle.chateau.historybuilding.castlebackgrounds.offlinewallpaper.Gallery227497_Content");
            Intent intent = new Intent(this, contentClass);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);

            ActivityLauncher.start(this, intent);
        } catch (ClassNotFoundException e) {

        }
    }

    /*
     * GALLERY ACTIVITY OVERRIDES ****
     *
     */

    @Override
    protected final boolean isAdsEnabled() {
        return false;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getPageName() {
        return "Photo Index";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery227497_activity_title);
    }

    @Override
    protected final boolean shouldShowRateDialog() {
        return conditionChecker.check(this, "none");
    }

    @Override
    protected final void setMainLayout() {
        // onCreate skips all grid setup when this layout has no R.id.recycler view.
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public final void setupAds() {
        super.setupAds();

        findViewById(R.id.contentAdLayout);
        ContentAds.init();
    }

    /*
     * ACTIVITY OVERRIDES ****
     *
     */

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Menu item ids are adapter positions; getAdapterPosition gives NO_POSITION for an unbound
        // holder, so such items go to the superclass.
        if (itemId == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        } else {
            // The group id set in onCreateContextMenu selects the action; itemId holds the adapter
            // position of the long-pressed photo.
            switch (item.getGroupId()) {
                case OPTION_WALLPAPER:
                    if (wallpaperAllowed) {
                        // Saved before the request because the dialog listener reads
                        // permissionRequestCode and onRequestPermissionsResult reads pendingItemId
                        // after this method has returned.
                        permissionRequestCode = REQUEST_STORAGE_PERMISSION;
                        pendingItemId = itemId;

                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // When a rationale is due, the permission is requested only after the
                            // positive button. Both paths use REQUEST_STORAGE_PERMISSION, which
                            // onRequestPermissionsResult handles.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                String message = getString(R.string.file_save_permission_request);

                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(Gallery227497.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                        }
                                    }
                                };

                                new AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create()
                                        .show();
                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        REQUEST_STORAGE_PERMISSION);
                            }
                        } else {
                            // Permission is already held, so the wallpaper is set at once without
                            // any dialog.
                            setAsWallpaper(pendingItemId);
                        }
                    }
                    break;
                case REQUEST_STORAGE_PERMISSION:
                    // onCreateContextMenu never adds this group, so such an item is only reported
                    // as handled.
                    break;
                case OPTION_SHARE:
                    if (shareAllowed) {
                        Intent intent = null;

                        if (shareAllowed) {
                            // No export to Pictures happens here: the stream Uri is the app's
                            // FileAssetProvider authority followed by the asset path. The type
                            // stays image/jpeg whatever the file's extension.
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/jpeg");

                            String asset = getPhotoPath(itemId);
                            if (asset != "") {
                                intent.putExtra(
                                        Intent.EXTRA_STREAM,
                                        Uri.parse("content://com.valdanor.oldcastle.chateau.historybuilding.castlebackgrounds.offlinewallpaper.provider.FileAssetProvider/" + asset)
                                );

                                intent = Intent.createChooser(
                                        intent,
                                        getString(R.string.share_using)
                                );
                            } else {
                                // Without a photo path no chooser is started.
                                intent = null;
                            }
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Registered for the activity's whole life and paired with unregisterReceiver in
        // onDestroy, so a wallpaper change that completes while the activity is paused still
        // reaches the receiver.
        IntentFilter wallpaperChangeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, wallpaperChangeFilter);

        // Read only while still -1, so the theme index is taken once per instance.
        if (themeIndex == -1) {
            themeIndex = ThemeUtils.getThemeIndex(this);
        }

        applyTitle(R.string.Gallery227497_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Sizes square thumbnails so whole columns fill the width. It starts from a third of
            // the shorter display side, rounds the column count up, then divides the width evenly.
            // For 1000 x 1800: min(333, 600) = 333, and 1000 / 333 = 3, but 3 < 3.003, so
            // spanCount = 4 and thumbnailSize = 1000 / 4 = 250. At 1080 x 1920 the division is
            // exact, giving 3 columns of 360.
            thumbnailSize = Math.min(
                    display.getWidth() / 3,
                    display.getHeight() / 3
            );
            spanCount = display.getWidth() / thumbnailSize;
            if (spanCount < (double) display.getWidth() / thumbnailSize) {
                spanCount += 1;
            }
            thumbnailSize = display.getWidth() / spanCount;

            // The RecyclerView's own size does not depend on its items, so adapter changes need
            // not re-measure it.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            adapter =
                    new PhotoAdapter(this, thumbnailSize, this);

            if (layoutType == 1) {
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        findViewById(R.id.contentAdLayout);
        ContentAds.init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Pairs with registerReceiver in onCreate; without it the receiver would stay registered
        // after the activity is destroyed.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {

        super.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Resumes the wallpaper action for the position stored in pendingItemId; a
                    // denial leaves it unused and shows no message.
                    setAsWallpaper(pendingItemId);
                }

                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    /**
     * Binds one square thumbnail per entry of Gallery227497_photo_index_files. The adapter
     * position is the index that onClick and the context menu hand back to the activity.
     */
    public static final class PhotoAdapter
            extends RecyclerView.Adapter {
        private ImageCache imageCache = null;

        /**
         * Photo index filenames. Array with their order follows the order on screen.
         */
        int photoIndexFiles = R.array.Gallery227497_photo_index_files;
        String[] photoFiles;

        private final LayoutInflater inflater;
        private int thumbSize;
        Resources resources;

        private OnPhotoClickListener listener;

        public PhotoAdapter(Context context, int thumbSize, OnPhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);

            resources = context.getResources();
            photoFiles = resources.getStringArray(photoIndexFiles);
            this.thumbSize = thumbSize;

            this.listener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
            String asset = photoFiles[index];
            PhotoViewHolder thumbnailHolder = (PhotoViewHolder) holder;
            ThumbnailRequest thumbnailRequest = null;
            String thumbnailKey = null;

            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                // The full asset path doubles as the cache key and matches the path getPhotoPath
                // builds for the same entry name.
                asset = "Gallery227497/gallery_0/" + asset;
                thumbnailRequest = new ThumbnailRequest(thumbnailHolder.thumbnail, asset);
                thumbnailKey = asset;

                // The key is set as the view's tag before the lookup and cleared only on a cache
                // hit. A view still tagged with a key is therefore one whose bitmap was not in the
                // cache when it was bound.
                thumbnailHolder.thumbnail.setTag(thumbnailKey);

                BitmapDrawable thumbnail = imageCache.loadBitmap(
                        thumbnailKey,
                        thumbnailRequest
                );

                if (thumbnail != null) {
                    // image was previously cached
                    thumbnailHolder.thumbnail.setImageDrawable(thumbnail);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            // Every holder gets the size computed in onCreate and the activity as its listener;
            // index_grid_entry is inflated whether the layout is a list or a grid.
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            View view = layoutInflater.inflate(R.layout.index_grid_entry, viewGroup, false);

            return new PhotoViewHolder(view, thumbSize, listener);
        }

        public static final class PhotoViewHolder
                extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {

            private OnPhotoClickListener clickListener;
            ImageView thumbnail = null;

            public PhotoViewHolder(View view, int thumbSize, OnPhotoClickListener listener) {
                super(view);

                this.clickListener = listener;

                view.setOnClickListener(this);

                // With both options off no context menu listener is attached, so a long press
                // opens no empty menu.
                if (wallpaperAllowed || shareAllowed) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = view.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    LinearLayout.LayoutParams layoutParams =
                            new LinearLayout.LayoutParams(
                                    thumbSize,
                                    thumbSize
                            );
                    thumbnail.setLayoutParams(layoutParams);
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // The position is read at click time rather than stored at bind time, so it
                    // follows items that have moved since binding.
                    int index = getAdapterPosition();
                    clickListener.openPhotoDetail(index);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the menu item id and the option becomes the group id.
                // onContextItemSelected reads them back that way and passes NO_POSITION items to
                // the superclass.
                int index = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperAllowed) {
                    menu.add(OPTION_WALLPAPER, index, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }
                if (shareAllowed) {
                    menu.add(OPTION_SHARE, index, Menu.NONE, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
