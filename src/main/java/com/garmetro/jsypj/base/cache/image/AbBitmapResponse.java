/*
 * Pairs a request URL with the bitmap fetched for it; the URL is given at construction and the
 * bitmap stays null until setBitmap is called.
 */
package com.garmetro.jsypj.base.cache.image;

import android.graphics.Bitmap;

public class AbBitmapResponse {

    private Bitmap bitmap;
    private String requestURL;

    public AbBitmapResponse(String url) {
        super();
        requestURL = url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getRequestURL() {
        return requestURL;
    }

    public void setRequestURL(String requestURL) {
        this.requestURL = requestURL;
    }

}
