package com.garmetro.jsypj.base.cache.image;

import android.graphics.Bitmap;

public interface AbImageCache {

    /**
     * Retrieves the bitmap for the URL if it exists from the cache.
     *
     * @param url URL的唯一key
     */
    Bitmap getBitmap(String url);

    /**
     * Stores the bitmap for the specified URL in the cache.
     *
     * @param url URL的唯一key
     * @param bitmap The bitmap to cache.
     */
    void putBitmap(String url ,Bitmap bitmap);

    /**
     * 针对一个URL删除缓存
     *
     * @param url URL的唯一key
     * @param maxWidth 大图片的最大宽度
     * @param maxHeight 大图片的最大高度
     */
    void removeBitmap(String url, int maxWidth, int maxHeight);

    /**
     * 为图片创建一个key
     *
     * @param url URL的唯一key
     * @param maxWidth 大图片的最大宽度
     * @param maxHeight 大图片的最大高度
     */
    String getCacheKey(String url, int maxWidth, int maxHeight);


}
