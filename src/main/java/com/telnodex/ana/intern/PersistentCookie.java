package com.telnodex.ana.intern;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Cookie jar of the API clients: keeps the cookies the server sets (in a CookieCache held by the
 * jar) and sends back those that match each request's URL. Expired cookies are dropped when met.
 */
public class PersistentCookie implements CookieJar {

    private final CookieCache mCache = new MapCookieCache();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        mCache.addAll(cookies);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> valid = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Iterator<Cookie> it = mCache.iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            if (cookie.expiresAt() < now) {
                it.remove();
            }
            else if (cookie.matches(url)) {
                valid.add(cookie);
            }
        }
        return valid;
    }

    /**
     * Cache keyed by cookie name, domain, path and secure/host-only flags: a new cookie with the
     * same identity replaces the old one.
     */
    private static class MapCookieCache implements CookieCache {

        private final Map<String, Cookie> mCookies = new LinkedHashMap<>();

        private static String identity(Cookie cookie) {
            return cookie.name() + ";" + cookie.domain() + ";" + cookie.path() + ";"
                    + cookie.secure() + ";" + cookie.hostOnly();
        }

        @Override
        public void addAll(Collection<Cookie> cookies) {
            for (Cookie cookie : cookies) {
                mCookies.put(identity(cookie), cookie);
            }
        }

        @Override
        public void clear() {
            mCookies.clear();
        }

        @Override
        public Iterator<Cookie> iterator() {
            return mCookies.values().iterator();
        }
    }
}
