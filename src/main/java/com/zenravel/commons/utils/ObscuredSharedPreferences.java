package com.zenravel.commons.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences wrapper that keeps every value, whatever its type, as an obscured string: the
 * value's text XOR-ed with a key derived from the application's package name, then Base64. This
 * keeps values from being read at a glance in the preferences file; it is not encryption. As all
 * types are stored as text, a value written with one type can be read with another whose parser
 * accepts the text (a long written by putLong reads back with getString as its decimal text).
 * A value that cannot be decoded or parsed reads as the default.
 */
public class ObscuredSharedPreferences implements SharedPreferences {

    private final SharedPreferences delegate;
    private final byte[] key;

    public ObscuredSharedPreferences(Context context, SharedPreferences delegate) {
        this.delegate = delegate;
        String seed = context != null && context.getPackageName() != null ? context.getPackageName() : "";
        byte[] k = seed.getBytes(StandardCharsets.UTF_8);
        this.key = k.length > 0 ? k : new byte[] {0x5A};
    }

    protected String encode(String value) {
        if (value == null)
            return null;
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        xor(bytes);
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    protected String decode(String value) {
        if (value == null)
            return null;
        try {
            byte[] bytes = Base64.decode(value, Base64.NO_WRAP);
            xor(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private void xor(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++)
            bytes[i] ^= key[i % key.length];
    }

    /** The decoded text under the key, or null when absent, not a string or not decodable. */
    private String read(String k) {
        Object raw = delegate.getAll().get(k);
        return raw instanceof String ? decode((String) raw) : null;
    }

    @Override
    public Map<String, ?> getAll() {
        Map<String, Object> all = new HashMap<String, Object>();
        for (Map.Entry<String, ?> e : delegate.getAll().entrySet()) {
            Object v = e.getValue();
            if (v instanceof String)
                all.put(e.getKey(), decode((String) v));
            else if (v instanceof Set)
                all.put(e.getKey(), getStringSet(e.getKey(), null));
        }
        return all;
    }

    @Override
    public String getString(String k, String defValue) {
        String v = read(k);
        return v != null ? v : defValue;
    }

    @Override
    public Set<String> getStringSet(String k, Set<String> defValues) {
        Set<String> raw = delegate.getStringSet(k, null);
        if (raw == null)
            return defValues;
        Set<String> out = new HashSet<String>();
        for (String s : raw)
            out.add(decode(s));
        return out;
    }

    @Override
    public int getInt(String k, int defValue) {
        String v = read(k);
        try {
            return v != null ? Integer.parseInt(v) : defValue;
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public long getLong(String k, long defValue) {
        String v = read(k);
        try {
            return v != null ? Long.parseLong(v) : defValue;
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public float getFloat(String k, float defValue) {
        String v = read(k);
        try {
            return v != null ? Float.parseFloat(v) : defValue;
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    @Override
    public boolean getBoolean(String k, boolean defValue) {
        String v = read(k);
        return v != null ? Boolean.parseBoolean(v) : defValue;
    }

    @Override
    public boolean contains(String k) {
        return delegate.contains(k);
    }

    @Override
    public Editor edit() {
        return new ObscuredEditor(delegate.edit());
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        delegate.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        delegate.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Writes every value as its obscured text.
     */
    public class ObscuredEditor implements Editor {

        private final Editor editor;

        ObscuredEditor(Editor editor) {
            this.editor = editor;
        }

        @Override
        public Editor putString(String k, String value) {
            if (value == null)
                editor.remove(k);
            else
                editor.putString(k, encode(value));
            return this;
        }

        @Override
        public Editor putStringSet(String k, Set<String> values) {
            if (values == null) {
                editor.remove(k);
            } else {
                Set<String> enc = new HashSet<String>();
                for (String s : values)
                    enc.add(encode(s));
                editor.putStringSet(k, enc);
            }
            return this;
        }

        @Override
        public Editor putInt(String k, int value) {
            editor.putString(k, encode(Integer.toString(value)));
            return this;
        }

        @Override
        public Editor putLong(String k, long value) {
            editor.putString(k, encode(Long.toString(value)));
            return this;
        }

        @Override
        public Editor putFloat(String k, float value) {
            editor.putString(k, encode(Float.toString(value)));
            return this;
        }

        @Override
        public Editor putBoolean(String k, boolean value) {
            editor.putString(k, encode(Boolean.toString(value)));
            return this;
        }

        @Override
        public Editor remove(String k) {
            editor.remove(k);
            return this;
        }

        @Override
        public Editor clear() {
            editor.clear();
            return this;
        }

        @Override
        public boolean commit() {
            return editor.commit();
        }

        @Override
        public void apply() {
            editor.apply();
        }
    }
}
