/*
 * Picks a scanner by platform level: LollipopScanner from API 21 upward, ScreenAwareBleScanner for
 * API 18 to 20, and an IllegalStateException below 18.
 */
package app.keystore;

import android.content.Context;
import android.os.Build;

public class ScannerFactory {
    public AbstractScanner createScanner(
            Context context, TaskExecutor taskExecutor, ScanListener scanListener, ScanOptions scanOptions) {
        AbstractScanner scanner;
        // This branch and the next build the same LollipopScanner, so splitting at M changes
        // nothing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            scanner = new LollipopScanner(
                    context, taskExecutor, scanListener, scanOptions);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scanner = new LollipopScanner(
                    context, taskExecutor, scanListener, scanOptions);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            scanner = new ScreenAwareBleScanner(
                    context, taskExecutor, scanListener, scanOptions);
        } else {
            throw new IllegalStateException("Bluetooth LE not supported");
        }
        return scanner;
    }
}
