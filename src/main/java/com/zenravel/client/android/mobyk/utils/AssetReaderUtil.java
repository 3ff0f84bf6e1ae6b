/*
 * Reads text from app assets or from any input stream, decoding with a given charset, UTF-8 by
 * default. The asset variant opens the stream, hands line reading to the stream variant, and
 * closes the stream itself.
 */
package com.zenravel.client.android.mobyk.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetReaderUtil {

    public static String getContentOfFile(Context context,
                                          String path) {
        return getContentOfFile(context, path, "UTF-8");
    }

    /**
     * Gives null when the asset cannot be opened or read; the error is logged with the path.
     */
    public static String getContentOfFile(Context pContext, String pFilePath,  String encoding)  {
        AssetManager manager = pContext.getAssets();
        String content = null;
        InputStream is = null;
        try {
            is = manager.open(pFilePath);
            content = getContentOfFile(is, encoding);
        } catch (IOException e) {
            Log.e("AssetReaderUtil","[getContentOfFile] Failed to read file, path: "+pFilePath, e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }

        return content;
    }

    /**
     * Does not close the stream, so the caller must close it. Lines are joined with '\n' and each
     * ends with one, so "a\r\nb" becomes "a\nb\n" and an empty stream gives an empty string.
     */
    public static String getContentOfFile(InputStream is, String encoding) throws IOException {
        BufferedReader in;
        String content = null;

        in = new BufferedReader(new InputStreamReader(is, encoding));
        StringBuilder total = new StringBuilder();
        for (String line; (line = in.readLine()) != null; ) {
            total.append(line).append('\n');
        }
        content = total.toString();

        return content;
    }
}
