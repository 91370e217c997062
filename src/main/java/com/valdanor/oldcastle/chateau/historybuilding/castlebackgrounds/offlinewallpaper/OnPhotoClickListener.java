package com.valdanor.oldcastle.chateau.historybuilding.castlebackgrounds.offlinewallpaper;

/**
 * Told of a tap on a photo thumbnail, with its adapter position.
 */
public interface OnPhotoClickListener {

    void openPhotoDetail(int index);
}
