package com.tortavan.etaoke.gallery;

import android.net.Uri;

import java.util.HashMap;

/**
 * This is an interface for an ordered list of all the images.
 */
public interface IImageList {
    void close();

    int getCount();

    IImage getImageAt(int index);

    IImage getImageForUri(Uri uri);

    int getImageIndex(IImage image);

    HashMap<String, String> getBucketIds();

    boolean removeImage(IImage image);

    /**
     * Index-based form of removeImage; both report through their boolean result whether an image
     * was removed.
     */
    boolean removeImageAt(int i);

    boolean isEmpty();
}
