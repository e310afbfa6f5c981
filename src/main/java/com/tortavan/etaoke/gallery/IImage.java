package com.tortavan.etaoke.gallery;

/**
 * One image of an IImageList.
 */
public interface IImage {
}
