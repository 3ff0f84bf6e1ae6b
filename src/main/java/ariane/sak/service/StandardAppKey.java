/*
 * Hands out one SakHelper as ISakHelper: it is created on the first getInstance call and returned
 * on every later one.
 */
package ariane.sak.service;

import ariane.sak.service.impl.SakHelper;

public class StandardAppKey
{
        private static ISakHelper sInstance;

        /* ================= GETTERS ================= */
        public static ISakHelper getInstance()
        {
                if (sInstance == null)
                {
                        sInstance = new SakHelper();
                }
                return sInstance;
        }

}
