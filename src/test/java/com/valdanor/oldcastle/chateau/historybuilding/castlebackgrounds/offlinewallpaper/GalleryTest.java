/*
 * Drives the Gallery227497 screen end to end: startApp launches it as the launcher would and keeps
 * its RecyclerView, and the tests tap a cell, long-press it and choose from its context menu. They
 * then check the started intents, the decoded pixels, the exported file, the wallpaper and the
 * toasts. waitFor polls the main looper while background decoding and Glide finish. The one test
 * that changes WallpaperHelper's static setting resets it itself, since static fields outlive a
 * test.
 */
package com.valdanor.oldcastle.chateau.historybuilding.castlebackgrounds.offlinewallpaper;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.function.Supplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode makes bitmaps hold real decoded pixels, which the colour checks read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Application app;
    private Gallery227497 gallery;
    private RecyclerView grid;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // grid already has its cells as children when each test begins.
        gallery = Robolectric.buildActivity(Gallery227497.class, launch).setup().get();
        grid = gallery.findViewById(R.id.recycler);
        // The device's media store as the app's target SDK has it, which takes the _data column
        // (Robolectric's own media store refuses it, as from Android 10 on).
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
    }

    /**
     * Polls up to 200 times, 20 ms apart (about 4 seconds), running main-looper tasks between
     * polls so that results posted from background threads are delivered; returns the last value,
     * which is null if none came.
     */
    static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 200 && value.get() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return value.get();
    }

    /**
     * Uses the child index, which matches the adapter position only while every cell is on screen,
     * as it is for the three cells here.
     */
    private ImageView thumbnail(int position) {
        return grid.getChildAt(position).findViewById(R.id.thumbnail);
    }

    /** Long-presses a cell and chooses the context menu entry with that title. */
    private void chooseFromContextMenu(int position, int title) {
        // performLongClick returns true only when a listener handled the press, so this fails if
        // the cell offers no context menu.
        assertTrue(grid.getChildAt(position).performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Matches entries by title, so the test does not depend on their order.
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (menu.getListView().getItemAtPosition(i).toString().equals(app.getString(title))) {
                shadowOf(menu.getListView()).performItemClick(i);
            }
        }
        // Lets the work posted by the click run before the caller checks its effects.
        ShadowLooper.idleMainLooper();
    }

    /** Lets an app on the device take the intent. */
    static void installAppFor(Intent intent) {
        // A made-up package and activity are enough, because the shadow package manager only needs
        // some ResolveInfo to report that the intent resolves.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "other.app";
        app.activityInfo.name = "other.app.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    private File exportFolder() {
        // The subfolder of the public Pictures folder where exported wallpapers go.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Castles Wallpaper");
    }

    @Test
    public void startShowsTitleAndSquareThumbnailOfEachPhoto() throws Exception {
        assertEquals("Castles", gallery.getTitle().toString());
        assertTrue(grid.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(3, grid.getChildCount());

        ImageView first = thumbnail(0);
        // Square cells; ThumbnailRequest takes the layout width as the target size of its decode.
        assertEquals(first.getLayoutParams().width, first.getLayoutParams().height);
        // The thumbnail is decoded on the thread pool, so its drawable appears only while waitFor
        // is polling.
        Drawable shown = waitFor(first::getDrawable);
        assertTrue(shown instanceof BitmapDrawable);
        // The pixel at (60, 80) of the first photo must be red; assertColour allows a margin,
        // since JPEG decoding and subsampling shift colours.
        assertColour(Color.rgb(200, 30, 30), ((BitmapDrawable) shown).getBitmap().getPixel(60, 80));
    }

    private static void assertColour(int expected, int pixel) {
        // Each channel may differ by at most 39, and a failure message shows the pixel in hex.
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(expected) - Color.red(pixel)) < 40
                && Math.abs(Color.green(expected) - Color.green(pixel)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(pixel)) < 40);
    }

    @Test
    public void tapOpensDetailThatShowsThatPhotoThroughGlideInArgb8888() throws Exception {
        grid.getChildAt(1).performClick();
        // getNextStartedActivity only returns the recorded intent and starts nothing, so the
        // detail screen is built by hand below.
        Intent detail = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery227497_Content.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("index_position", -1));

        Gallery227497_Content content = Robolectric.buildActivity(Gallery227497_Content.class, detail).setup().get();
        // Gallery227497_Content sets a bare ImageView as its content, so it is the first child of
        // android.R.id.content.
        ImageView photo = (ImageView) ((ViewGroup) content.findViewById(android.R.id.content)).getChildAt(0);
        Drawable shown = waitFor(photo::getDrawable);
        // Glide hands over its own GlideBitmapDrawable, hence this cast rather than one to
        // BitmapDrawable.
        Bitmap bitmap = ((GlideBitmapDrawable) shown).getBitmap();
        assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
        // Samples the centre column two thirds of the way down, where the second photo must be
        // green.
        assertColour(Color.rgb(30, 150, 40), bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() * 2 / 3));
    }

    @Test
    public void contextMenuOffersWallpaperAndShare() {
        // The long press shows the context menu as a framework AlertDialog, which ShadowDialog
        // keeps as the latest dialog.
        assertTrue(grid.getChildAt(0).performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle().toString());
        assertEquals(2, menu.getListView().getCount());
        assertEquals(app.getString(R.string.photo_context_menu_wallpaper), menu.getListView().getItemAtPosition(0).toString());
        assertEquals(app.getString(R.string.photo_context_menu_share), menu.getListView().getItemAtPosition(1).toString());
    }

    @Test
    public void grantedAfterRationaleExportsUnderNextFreeNameAndOffersIt() throws Exception {
        // With rationale on, the app shows its explanation dialog before it asks for the
        // permission.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        exportFolder().mkdirs();
        // An existing wallpaper.jpg forces the export to take the next free name, wallpaper1.jpg.
        assertTrue(new File(exportFolder(), "wallpaper.jpg").createNewFile());

        chooseFromContextMenu(2, R.string.photo_context_menu_wallpaper);
        Dialog rationale = ShadowDialog.getLatestDialog();
        // The rationale is a support-library AlertDialog, unlike the framework dialog of the
        // context menu.
        assertTrue(rationale instanceof android.support.v7.app.AlertDialog);
        ((android.support.v7.app.AlertDialog) rationale).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new String[]{STORAGE}, shadowOf(gallery).getLastRequestedPermission().requestedPermissions);
        // The shadow records the permission request as a started activity too; consuming it here
        // makes the chooser the next started activity.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(gallery).getNextStartedActivity().getAction());

        // The test delivers the grant itself, with the request code the app used, because no user
        // answers the system prompt.
        gallery.onRequestPermissionsResult(shadowOf(gallery).getLastRequestedPermission().requestCode,
                new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        File exported = new File(exportFolder(), "wallpaper1.jpg");
        try (InputStream asset = app.getAssets().open("Gallery227497/gallery_0/castle_blue.jpg")) {
            // The exported file must be as long as the third photo's asset, castle_blue.jpg.
            assertEquals(asset.available(), exported.length());
        }

        // After the export the app offers the file through a chooser that wraps
        // ACTION_ATTACH_DATA, the "set as" intent.
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The file is first inserted into the media store with its path in the _data column, and
        // the attach intent's data is the resulting content Uri.
        assertEquals(exported.getAbsolutePath(),
                shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
    }

    @Test
    public void withNoAppForTheChooserTheWallpaperIsSetWithOneSuccessToast() throws Exception {
        // The permission is already granted, so no rationale or request comes first.
        shadowOf(app).grantPermissions(STORAGE);
        // checkActivities(true) makes startActivity throw ActivityNotFoundException for intents
        // that nothing resolves, here the chooser, so the app sets the wallpaper itself.
        shadowOf(app).checkActivities(true);

        chooseFromContextMenu(0, R.string.photo_context_menu_wallpaper);
        // The fallback writes the bitmap straight to the system wallpaper.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Two change broadcasts but a single toast: the app reacts only to the first change after
        // it set the wallpaper.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoAppForTheChooserTheAlternativeHandlerOpens() {
        WallpaperHelper.alternativeHandler = "other.app";
        Intent picker = new Intent(Intent.ACTION_SET_WALLPAPER).setPackage("other.app");
        // Only other.app's picker resolves, so the chooser still fails and the alternative handler
        // is opened instead.
        installAppFor(picker);
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).checkActivities(true);

        chooseFromContextMenu(0, R.string.photo_context_menu_wallpaper);
        // Reset before the asserts, so a failed assert cannot leak the setting into later tests.
        WallpaperHelper.alternativeHandler = null;
        assertTrue(picker.filterEquals(shadowOf(gallery).getNextStartedActivity()));
        // With the handler taking over, the app sets no wallpaper itself.
        assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void deniedPermissionExportsAndStartsNothing() {
        // Without a grant or a rationale, the choice goes straight to a permission request.
        chooseFromContextMenu(0, R.string.photo_context_menu_wallpaper);
        gallery.onRequestPermissionsResult(shadowOf(gallery).getLastRequestedPermission().requestCode,
                new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // Consumes the permission request's started activity; after a denial nothing else may have
        // started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(gallery).getNextStartedActivity().getAction());

        // A denial also leaves no export folder and no file behind.
        assertFalse(exportFolder().exists());
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void shareOffersTheAssetThroughFileAssetProvider() throws Exception {
        // Sharing asks for no permission, because the asset is offered as it is.
        chooseFromContextMenu(1, R.string.photo_context_menu_share);

        Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The stream Uri is served by FileAssetProvider, so reading it through the content
        // resolver must give the exact bytes of the second photo's asset.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream shared = app.getContentResolver().openInputStream(stream);
             InputStream asset = app.getAssets().open("Gallery227497/gallery_0/castle_green.jpg")) {
            assertArrayEquals(asset.readAllBytes(), shared.readAllBytes());
        }
    }
}
