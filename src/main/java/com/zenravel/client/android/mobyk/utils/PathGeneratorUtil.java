/*
 * Builds an image path from the folder, the app id as two hex directory levels, a uid directory,
 * then the uid with the wished size. For example, folder f, appid 255, uid u at 100 by 50 gives
 * f/00/ff/u/u_100x50-2; the -2 suffix only appears when both sizes are positive.
 */
package com.zenravel.client.android.mobyk.utils;

public class PathGeneratorUtil {

    /**
     * Method use to generate uri for display image on ImageView. The size of the image is optional.
     */
    public static String buildCroppedMediaPath(String sourceFolder, Integer appid, String uid, long wish_width, long wish_height) {
        StringBuilder builder = new StringBuilder(sourceFolder);
        if ( !sourceFolder.endsWith("/") ) {
            builder.append("/");
        }
        String appidEncoded = appIdEncoder(appid);
        builder.append(appidEncoded).append("/").append(uid).append("/");

        builder.append(uid);
        final int CLIP_MODE=2;

        builder.append("_").append(wish_width)
                .append("x").append(wish_height);
        if ( wish_width > 0 && wish_height > 0 ) {
                builder.append("-").append(CLIP_MODE)
                ;
        }
        return builder.toString();
    }

    /**
     * Pads the hex id to four digits and splits it two and two, so 0x1a3 becomes 01/a3; ids
     * needing more than four hex digits, including negatives, stay unsplit.
     */
    public static String appIdEncoder(Integer appid) {
        String appidEncoded = Integer.toHexString(appid);
        switch ( appidEncoded.length() ) {
            case 1: {
                appidEncoded = "00/0"+appidEncoded;
            } break;
            case 2: {
                appidEncoded = "00/"+appidEncoded;
            } break;
            case 3: {
                appidEncoded = "0"+appidEncoded.substring(0, 1)+"/"+appidEncoded.substring(1);
            } break;
            case 4: {
                appidEncoded = appidEncoded.substring(0, 2)+"/"+appidEncoded.substring(2);
            } break;

        }
        return appidEncoded;
    }
}
