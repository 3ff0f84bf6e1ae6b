/*
 * Reports whether the app holds a named permission, using checkSelfPermission on API 23 and later
 * and checkCallingOrSelfPermission on older releases.
 */
package app.keystore;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionChecker {

    @TargetApi(Build.VERSION_CODES.M)
    public static final boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(permission) ==
                    PackageManager.PERMISSION_GRANTED;
        } else {
            // On older releases, the check also passes if the calling process holds the
            // permission.
            return context.checkCallingOrSelfPermission(permission) ==
                    PackageManager.PERMISSION_GRANTED;
        }
    }
}
