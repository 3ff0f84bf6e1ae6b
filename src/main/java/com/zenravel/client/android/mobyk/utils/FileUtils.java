/*
 * Saves and loads JSON objects as files under the app's private files directory, and parses JSON
 * from any stream. Paths are joined to getFilesDir() by plain string concatenation, so they must
 * begin with a separator. Errors are printed and swallowed: a failed save does nothing further,
 * and a failed load returns null.
 */
package com.zenravel.client.android.mobyk.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {
    public static boolean fileExistMainDir(Context ctx, String path){
        path = ctx.getFilesDir() + path;
        File f = new File(path);
        return f.exists();
    }

    /**
     * Overwrites any existing file with the object's text, encoded in the platform default
     * charset. The stream is closed in finally even when the write fails.
     */
    public static void saveJsonInFile(Context ctx, String path, JSONObject obj) {
        path = ctx.getFilesDir() + path;
        File f = new File(path);
        FileOutputStream fo = null;
        try {
            fo = new FileOutputStream(f);
            fo.write(obj.toString().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fo != null) {
                try {
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static JSONObject loadJSONInFile(Context applicationContext, String path) {
        File f;
        try {
            f = new File(applicationContext.getFilesDir() + path);
            if (f.exists()){
                // The stream overload closes this stream; a missing file returns null without
                // opening anything.
                return FileUtils.loadJSONInFile(new FileInputStream(f));
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the stream to the end and closes it, whether or not the parse succeeds. The bytes are decoded
     * with the platform default charset. A null stream, a read error or a parse error gives null.
     */
    public static JSONObject loadJSONInFile(InputStream fis) {
        JSONObject obj = null;

        if (fis != null){
            try {
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                byte[] reader = new byte[1024];
                int count;
                while((count = fis.read(reader)) != -1){
                    content.write(reader, 0, count);
                }
                obj = new JSONObject(content.toString());
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return obj;
    }
}
