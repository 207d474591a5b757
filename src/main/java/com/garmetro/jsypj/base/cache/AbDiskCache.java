/*
 * Declares a key-value disk cache contract whose entries carry raw bytes, an etag, server and
 * expiry timestamps and response headers.
 */
package com.garmetro.jsypj.base.cache;

import java.util.Collections;
import java.util.Map;

public interface AbDiskCache {
    void initialize();
    Entry get(String key);
    void put(String key,Entry entry);
    void remove(String key);
    void clear();

    public static class Entry{
        public byte[] data;
        public String etag;
        public long serverTimeMillis;
        public long expiredTimeMillis;
        public Map<String,String> responseHeaders = Collections.emptyMap();

        /**
         * Expired once the expiry time is before the current clock; an entry left at the default 0
         * always reads as expired.
         */
        public boolean isExpired(){
            return this.expiredTimeMillis<System.currentTimeMillis();
        }
    }
}
