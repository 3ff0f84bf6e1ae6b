/*
 * Checks for signs of a rooted device. isRooted returns true at the first of four tests that
 * succeeds: build tags containing test-keys, a Superuser.apk file, an installed package from
 * ROOT_PACKAGES, or an su file in a SU_PATHS directory. The nested Shell runs a fixed ShellCommand
 * argument array as a process and returns its standard output lines.
 */
package app.keystore;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class RootDetector {
    private static final String[] SU_PATHS = {
            "/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/",
            "/data/local/bin/", "/system/sd/xbin/",
            "/system/bin/failsafe/", "/data/local/"
    };
    private static final String[] ROOT_PACKAGES = {
            "com.noshufou.android.su",
            "com.thirdparty.superuser",
            "eu.chainfire.supersu",
            "com.koushikdutta.superuser",
            "com.zachspong.temprootremovejb",
            "com.ramdroid.appquarantine"
    };

    public static final boolean isRooted(Context context) {
        // The || chain short-circuits, so the package lookups and file probes run only when the
        // earlier checks find nothing.
        return hasTestKeys() ||
                hasSuperuserApk() ||
                hasRootPackages(context) ||
                hasSuBinary();
    }

    private static boolean hasRootPackages(Context context){
        boolean packageFound = false;
        for (String uri : ROOT_PACKAGES) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // which leaves the flag unchanged; the loop checks every package even after a hit.
                context.getPackageManager().getPackageInfo(uri, 0);
                packageFound = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return packageFound;
    }

    private  static boolean hasSuBinary() {
        boolean suBinaryPath = false;
        for (String path : SU_PATHS) {
            // Each directory ends in a slash, so appending su gives paths such as /system/xbin/su;
            // the first hit stops the loop.
            if ((new File(path + "su")).exists()) {
                suBinaryPath = true;
                break;
            }
        }
        return suBinaryPath;
    }

    /** Check for test keys, a build tag on custom ROMs */
    private static final boolean hasTestKeys() {
        String BuildTags = android.os.Build.TAGS;
        // Build.TAGS can be null, so it is checked before contains.
        return (BuildTags != null && BuildTags.contains("test-keys"));
    }

    /** Check for Superuser.apk */
    private static final boolean hasSuperuserApk() {
        boolean hasSUAPK = false;
        try {
            hasSUAPK = new File("/system/app/Superuser.apk").exists();
        } catch (Exception ex) {
        }
        return hasSUAPK;
    }

    /** Try executing command */
    private static final boolean checkSuBinary() {
        ArrayList<String> output = Shell.runCommand(Shell.ShellCommand.check_su_binary);
        return !(output == null || output.isEmpty());
    }

    /** Inline Classes */

    public static final class Shell {

        public static enum ShellCommand {
            check_su_binary(new String[] {"/system/xbin/which", "su"}),
            system_reboot(new String[] {"/system/bin/su", "-c", "reboot now"});

            public final String[] args;

            public static ShellCommand fromName(final String name) {
                return ShellCommand.valueOf(ShellCommand.class, name);
            }

            private ShellCommand(final String[] args) {
                this.args = args;
            }
        }

        private Shell() {}

        public static final ArrayList<String> runCommand(final ShellCommand command) {
            ArrayList<String> output = new ArrayList<>();
            Process process = null;
            try {
                // If the process cannot start, this returns null, while a later read error returns
                // the lines collected so far; so null and a short list mean different things.
                process = Runtime.getRuntime().exec(command.args);
            } catch (Exception e) {
                return null;
            }

            // Only standard output is read, and readLine blocks until the process writes a line or
            // closes that stream.
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;

            try {
                while ((line = in.readLine()) != null) {
                    output.add(line);
                }
            } catch (Exception e) {
                //Ignore error on trying to read results
            } finally {
                // The reader is closed and the process destroyed even when reading fails.
                try {
                    in.close();
                } catch (Exception e) {
                }
                process.destroy();
            }
            return output;
        }
    }
}
