/*
 * A key-value store of Entry records holding response bytes, an etag and a server date, plus two
 * absolute deadlines in epoch milliseconds: past softTtl an entry needs a refresh, and past ttl it
 * has expired.
 */
package com.android.avolley;

import java.util.Collections;
import java.util.Map;

/**
 * interface for caches
 */
public interface Cache {

    class Entry{
        public byte[] data;
        public String etag;
        public long serverDate;
        public long ttl;
        public long softTtl;
        /**
         * The default is an immutable empty map, so assign a new map rather than adding to it.
         */
        public Map<String, String> responseHeaders = Collections.emptyMap();

        public boolean isExpired(){
            return this.ttl < System.currentTimeMillis();
        }

        public boolean refreshNeeded(){
            return this.softTtl < System.currentTimeMillis();
        }
    }

    Entry get(String key);

    void put(String key, Entry entry);

    void initialize();

    void invalidate(String key, boolean fullExpire);

    void remove(String key);

    void clear();
}
