/*
 * Static helpers for an Android app: permission checks, reading text assets, lazy raw-property
 * lookups, device and user identifiers, connectivity, resource lookups, and reading or writing
 * plugin context variables. The context methods share one path: they fetch the ContextProxy from
 * CustomContextApiFacade, resolve a variable definition by name, and then read or write through
 * the caller's content accessor. The entity and list getters build on getValueInContext and check
 * which facade type comes back. The dialog helper reports button presses through the nested
 * Callback interface.
 */
package com.zenravel.client.android.mobyk.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.zenravel.client.android.mobyk.enums.ScreenFormat;
import com.zenravel.client.android.mobyk.exception.ContextOperationException;
import com.zenravel.client.android.mobyk.facade.accessor.EntitiesContentAccessorFacade;
import com.zenravel.client.android.mobyk.facade.accessor.EntityContentAccessorFacade;
import com.zenravel.client.android.mobyk.facade.accessor.MapEntitiesContentAccessorFacade;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.plugin.context.ContextProxy;
import com.zenravel.plugin.context.accessor.IContentAccessor;
import com.zenravel.plugin.context.accessor.IContextContentAccessor;
import com.zenravel.plugin.context.model.VariableDefinitionVo;
import com.zenravel.plugin.proxy.CustomContextApiFacade;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

public class ApplicationUtils {

    private static final String TAG = "ApplicationUtils";

    // ########################
    // # TOOLS
    // ########################
    public static boolean shouldShowRequestPermissionsRationale(@NonNull Activity activity, @NonNull String[] permissions) {
        // Starts true and turns false once any permission is both not granted and not one the
        // system says a rationale should be shown for. Granted permissions never change the
        // result, the loop does not stop early, and an empty array gives true.
        boolean result = true;
        for (String permission : permissions) {
            if (!ApplicationUtils.hasPermission(activity, permission) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Checks the permissions the package declares as requested, not the ones granted, for an exact
     * string match. Gives false when none are declared or the package lookup throws; the exception
     * is printed, not rethrown.
     */
    public static boolean containPermission(@NonNull Context ctx, @NonNull String permission){
        boolean  result =false;


        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS);
            if(info.requestedPermissions != null) {

                for (String p : info.requestedPermissions) {
                    if (p.equals(permission)) {
                        return true;
                    }
                }
            }


       }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }
    
    /**
     * Asks the package manager whether this app's own package name holds the permission.
     */
    public static boolean hasPermission(@NonNull Context ctx, @NonNull String permission) {
        return ctx.getPackageManager().checkPermission(permission, ctx.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True only when every permission in the array is granted; an empty array gives true.
     */
    public static boolean hasPermissions(@NonNull Context ctx, @NonNull String[] permissions) {
        boolean result = true;
        for (String permission : permissions) {
            if (!ApplicationUtils.hasPermission(ctx, permission)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Reads an asset as UTF-8 text; see the three-argument form for how lines and errors are
     * handled.
     */
    public static String getContentOfFile(Context context, String path) {
        return getContentOfFile(context, path, "UTF-8");
    }

    /**
     * Joins the lines read with '\n', so CRLF endings become LF and each line ends with a newline,
     * e.g. "a\r\nb" becomes "a\nb\n". A missing asset, an unsupported encoding or a read error is
     * logged and gives null; an empty asset gives an empty string.
     */
    public static String getContentOfFile(Context context, String path, String encodage) {
        AssetManager manager = context.getAssets();

        String content = null;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(manager.open(path), encodage));
            StringBuilder total = new StringBuilder();
            for (String line; (line = in.readLine()) != null; ) {
                total.append(line).append('\n');
            }
            content = total.toString();
        } catch (IOException e) {

            Log.e(TAG, e.getMessage(), e);
        } finally {
            // Closing in finally releases the asset stream on success and failure alike; in is
            // still null when open threw.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }

        return content;
    }

    @Deprecated
    public static String getProperties(Context context, String propertiesName) {
        // Loads the raw properties on the first call through any of these three getters; later
        // calls reuse the loaded singleton.
        if (!RawFileProperties.getInstance().isInit()) {
            RawFileProperties.getInstance().loadRawProperties(context);
        }
        return RawFileProperties.getInstance().getProperties(propertiesName);
    }

    @Deprecated
    public static JSONObject getJSONProperties(Context context, String propertiesName) {
        if (!RawFileProperties.getInstance().isInit()) {
            RawFileProperties.getInstance().loadRawProperties(context);
        }
        return RawFileProperties.getInstance().getJsonProperties(propertiesName);
    }

    @Deprecated
    public static int getIntProperties(Context context, String propertiesName) {
        if (!RawFileProperties.getInstance().isInit()) {
            RawFileProperties.getInstance().loadRawProperties(context);
        }
        return RawFileProperties.getInstance().getIntProperties(propertiesName);
    }


    /**
     * Gives e.g. "Android_Api_28" on API level 28.
     */
    public static String getCurrentOs() {
        return "Android_Api_" + Build.VERSION.SDK_INT;
    }

    public static String getCurrentDate() {
        // A fixed US locale keeps the digits and format the same whatever the device language is.
        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        return sdf.format(new Date());
    }

    public static int getRandomInt() {
        // A new Random is made on each call; nextInt(100000) gives 0 to 99999, so the result
        // ranges from 1 to 100000.
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        return rand.nextInt(100000) + 1;
    }

    /**
     * Joins date, OS tag and random number with spaces. Two keys made in the same second on the
     * same API level differ only by the random part, which can repeat.
     */
    public static String generateUserKey() {
        return getCurrentDate() + " " + getCurrentOs() + " " + getRandomInt();
    }

    private static String getDeviceId(ContentResolver resolver) {
        // Uses the system ANDROID_ID and falls back to a random UUID when it is null or empty.
        String id = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
        if (id == null || id.isEmpty())
            id = generateDeviceId();
        return id;
    }

    private static String generateDeviceId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Returns the id stored under "mobyk.deviceId". On the first call it derives one through
     * getDeviceId and stores it, so later calls return the same value even when the random UUID
     * fallback was used.
     */
    public static String loadDeviceId(SharedPreferences prefs, ContentResolver resolver) {

        String id = prefs.getString("mobyk.deviceId", null);

        if (id == null) {
            id = getDeviceId(resolver);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("mobyk.deviceId", id);
            // apply writes in the background; the id is returned without waiting for the write to
            // finish.
            editor.apply();
        }

        return id;
    }

    public static int getScreenFormatId(Context ctx) {
        // Maps the display density from SizeUtils to a ScreenFormat and returns that format's id.
        return ScreenFormat.getScreenFormat(SizeUtils.getDensity(ctx)).getId();
    }

    public static boolean isConnected(Context context) {
        // No active network counts as disconnected, and only the CONNECTED state gives true, so a
        // CONNECTING network gives false.
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null) {
            NetworkInfo.State networkState = networkInfo.getState();
            if (networkState.compareTo(NetworkInfo.State.CONNECTED) == 0) {
                return true;
            } else {
                return false;

            }

        } else {
            return false;
        }

    }


    public static int getDrawableRessources(Context context, String name) {
        // Looks the drawable up by name at runtime in this app's package; getIdentifier returns 0
        // when no drawable has that name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static Bitmap getBitmapRessource(Context context, String name) {
        return BitmapFactory.decodeResource(context.getResources(), getDrawableRessources(context, name));
    }


    public static String getAppVersionName(Context context) {
        // Returns the versionName of this app's package, or an empty string when the lookup
        // throws.
        String versionName = "";
        PackageInfo packageInfo = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName=packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }



    public static String getLocalIpAddress() {
        try {
            // Returns the first non-loopback address in interface and address enumeration order,
            // which may be IPv4 or IPv6. Gives an empty string when there is none or when listing
            // the interfaces throws SocketException.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Throws ContextOperationException when the context proxy is missing or no variable definition
     * has the name varDef. A defined variable returns whatever the accessor holds for it, which
     * may be null.
     */
    public static Object getValueInContext(IContentAccessor contentAccessor, String varDef) throws ContextOperationException {

        // The proxy is looked up by its class name in the facade registry; null means the context
        // plugin is not set up.
        ContextProxy proxy = (ContextProxy) CustomContextApiFacade.getInstance().retrieveProxy("com.zenravel.plugin.context.ContextProxy");

        if (proxy == null) {
            Log.e(TAG, "[getValueInContext] Error : MBVContextProxy not init");
            throw new ContextOperationException("ApplicationUtils [getValueInContext] Error : MBVContextProxy not init");
        } else {

            VariableDefinitionVo vDef = proxy.getVariableDefinitionByName(varDef);
            if (vDef == null) {

                throw new ContextOperationException("ApplicationUtils [getEntityInContextByName] Error : " + varDef + " not init");

            } else {

                IContextContentAccessor content = contentAccessor.getContextContentAccessor();

                return content.getValueInVariable(vDef);
            }
        }

    }

    public static MobytVo getEntityInContextByName(IContentAccessor contentAccessor, String varDef) throws ContextOperationException {


        Object obj = getValueInContext(contentAccessor, varDef);


        // A null value is accepted and gives null. Any type other than an entity facade throws,
        // and the message names the actual class.
        if(obj == null || obj instanceof EntityContentAccessorFacade) {
            MobytVo result = null;
            EntityContentAccessorFacade fac = (EntityContentAccessorFacade) obj;
            if(fac != null) {
                result = (MobytVo) fac.getData();
            }

            return result;

        }else{
            throw new ContextOperationException("ApplicationUtils [getEntityInContextByName] Error : " + varDef + " is not an entity. Real type : "+obj.getClass());
        }

    }

    /**
     * Uses the same proxy and definition lookup as getValueInContext. A null vo clears the
     * variable instead of storing null, and a put that the accessor rejects throws.
     */
    public static void putInContext(IContentAccessor contentAccessor, String varDef, Object vo) throws ContextOperationException {

        ContextProxy proxy = (ContextProxy) CustomContextApiFacade.getInstance().retrieveProxy("com.zenravel.plugin.context.ContextProxy");

        if (proxy == null) {
            Log.e(TAG, "[getValueInContext] Error : MBVContextProxy not init");
            throw new ContextOperationException("ApplicationUtils [getValueInContext] Error : MBVContextProxy not init");
        } else {

            VariableDefinitionVo vDef = proxy.getVariableDefinitionByName(varDef);
            if (vDef == null) {

                throw new ContextOperationException("ApplicationUtils [getEntityInContextByName] Error : " + varDef + " not init");

            } else {

                IContextContentAccessor content = contentAccessor.getContextContentAccessor();

                if(vo == null){
                    content.clearValueInVariable(vDef);
                }else{
                    if (!content.putValueInVariable(vo, vDef)) {
                        throw new ContextOperationException("ApplicationUtils [getEntityInContextByName] Error : " + varDef + " insertion failed");
                    }
                }


            }
        }
    }



    /**
     * Accepts three shapes of value: null, a list facade whose data is returned as it is, or a map
     * facade whose values are copied into a new list. Anything else throws.
     */
    public static MobytListVo getListEntitiesInContextByName(IContentAccessor contentAccessor, String varDef) throws ContextOperationException {
        Object obj = getValueInContext(contentAccessor, varDef);



        if(obj == null || obj instanceof EntitiesContentAccessorFacade || obj instanceof MapEntitiesContentAccessorFacade) {

            if(obj != null && (obj instanceof EntitiesContentAccessorFacade)) {
                EntitiesContentAccessorFacade fac = (EntitiesContentAccessorFacade) obj;
                return (MobytListVo) fac.getData();
            }else{
                // Map values are sorted by MobytVo's natural order, so the result does not depend
                // on the map's iteration order. Null or an empty map gives an empty MobytListVo,
                // not null.
                ArrayList<MobytVo> result = new ArrayList<MobytVo>();
                if(obj != null) {
                    MapEntitiesContentAccessorFacade fac = (MapEntitiesContentAccessorFacade) obj;
                    Map<String, MobytVo> all = fac.getAll();
                    if (all != null) {
                        result.addAll(all.values());
                    }


                }
                Collections.sort(result);
                return new MobytListVo(result);

            }

        }else{
            throw new ContextOperationException("ApplicationUtils [getEntityInContextByName] Error : " + varDef + " is not a collection of entities. Real type : "+obj.getClass());
        }


    }

    /**
     * Title, message and button labels are string resource ids. The negative button is added only
     * when ko is above 0, so pass 0 to leave it out. With a null callback both buttons just close
     * the dialog.
     */
    public static void showExplanationDialog(Context ctx, int title, int message, int ok, int ko, Callback callback){

        AlertDialog.Builder alert = new AlertDialog.Builder(ctx)
                .setTitle(title).setMessage(message).setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        if(callback != null){
                            callback.onYes();
                        }
                    }
                });
        if(ko>0) {
            alert.setNegativeButton(ko, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if(callback != null){
                        callback.onNo();
                    }
                }
            });
        }

        AlertDialog d = alert.create();
        d.show();
    }

    /**
     * onYes answers the positive button and onNo the negative one; onNo is never called when the
     * dialog was shown without a negative button.
     */
    public interface Callback{
        public void onYes();
        public void onNo();
    }

    }
