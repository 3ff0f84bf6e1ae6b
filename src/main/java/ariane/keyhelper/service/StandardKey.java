/*
 * Lazily creates a single KeyHelper on the first getInstance call and returns that same instance
 * afterwards.
 */
package ariane.keyhelper.service;

import ariane.keyhelper.service.impl.KeyHelper;

public class StandardKey {
    private static IKeyHelper sInstance;

    public static IKeyHelper getInstance() {
        if (sInstance == null) {
            sInstance = new KeyHelper();
        }
        return sInstance;
    }
}
