package com.telnodex.ana.intern;

import java.util.Collection;

import okhttp3.Cookie;

/**
 * A cookie cache
 */
public interface CookieCache extends Iterable<Cookie> {

    /**
     * Add new cookies to cache
     * @param cookies Cookies to store
     */
    void addAll(Collection<Cookie> cookies);

    /**
     * Remove all cookies of the cache
     */
    void clear();
}
