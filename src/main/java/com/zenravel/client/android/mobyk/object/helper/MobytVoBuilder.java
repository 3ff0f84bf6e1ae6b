/*
 * Collects optional header values and numbered content fields through chained setters, then build
 * assembles them into a JSON object shaped {"mobyt": {..., "mobytFields": [...]}} and wraps it in
 * a MobytVo. Only values that were set appear as keys, and a missing uid is generated at build
 * time. The builder keeps its state after build, so a second build reuses everything set so far.
 */
package com.zenravel.client.android.mobyk.object.helper;

import android.util.Log;

import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobytVoBuilder {

    private static final String TAG = "MobytVoBuilder";

    private String uid = null;
    private String title = null;
    private String userUid = null;
    private String email = null;
    private String login = null;
    private String publishDate = null;
    private String unpublishDate = null;
    private String createdDate = null;
    private String updatedDate = null;
    private String state = null;
    private String score = null;
    private String distance = null;
    private String language = null;

    /**
     * Keyed by field uid, so adding the same uid twice keeps only the last value.
     */
    private Map<Integer, Object> contentFields = new HashMap<Integer, Object>();

    public static MobytVoBuilder create() {
        return new MobytVoBuilder();
    }

    public static MobytVoBuilder create(String uid) {
        return new MobytVoBuilder().withUid(uid);
    }

    public MobytVoBuilder addContent(Integer fieldUid, Object value) {
        contentFields.put(fieldUid, value);
        return this;
    }

    public MobytVoBuilder withUid(String uid) {
        this.uid = uid;
        return this;
    }

    public MobytVoBuilder withTitle(String title) {
        this.title = title;
        return this;
    }

    public MobytVoBuilder withUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public MobytVoBuilder withEmail(String email) {
        this.email = email;
        return this;
    }

    public MobytVoBuilder withLogin(String login) {
        this.login = login;
        return this;
    }

    public MobytVoBuilder withPublishDate(String publishDate) {
        this.publishDate = publishDate;
        return this;
    }

    public MobytVoBuilder withUnpublishDate(String unpublishDate) {
        this.unpublishDate = unpublishDate;
        return this;
    }

    public MobytVoBuilder withCreatedDate(String createdDate) {
        this.createdDate = createdDate;
        return this;
    }

    public MobytVoBuilder withUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
        return this;
    }

    public MobytVoBuilder withState(String state) {
        this.state = state;
        return this;
    }

    public MobytVoBuilder withScore(String score) {
        this.score = score;
        return this;
    }

    public MobytVoBuilder withDistance(String distance) {
        this.distance = distance;
        return this;
    }

    public MobytVoBuilder withLanguage(String language) {
        this.language = language;
        return this;
    }

    public MobytVo build() {
        JSONObject json = new JSONObject();

        // The generated uid is stored in the builder, so a second build returns the same uid
        // rather than a new one.
        if (uid == null) {
            this.uid = UUID.randomUUID().toString().toLowerCase();
        }

        // A JSONException is only logged; the MobytVo is then made from the outer object, which at
        // that point is still empty because its single put comes last.
        try {
            JSONObject jsonMobyt = new JSONObject();
            JSONArray mobytFields = new JSONArray();

            putValueSetted(jsonMobyt, "@uid", uid);
            putValueSetted(jsonMobyt, "title", title);
            putValueSetted(jsonMobyt, "@userUid", userUid);
            putValueSetted(jsonMobyt, "email", email);
            putValueSetted(jsonMobyt, "login", login);
            // Builder names map to other JSON keys: publishDate to "start", unpublishDate to
            // "end", createdDate to "created" and updatedDate to "lastModified"; the strings are
            // put as given, with no date parsing.
            putValueSetted(jsonMobyt, "start", publishDate);
            putValueSetted(jsonMobyt, "end", unpublishDate);
            putValueSetted(jsonMobyt, "created", createdDate);
            putValueSetted(jsonMobyt, "lastModified", updatedDate);
            putValueSetted(jsonMobyt, "state", state);
            putValueSetted(jsonMobyt, "score", score);
            putValueSetted(jsonMobyt, "distance", distance);
            putValueSetted(jsonMobyt, "language", language);

            // The array follows HashMap iteration order, not the order addContent was called in.
            for (Map.Entry<Integer, Object> entry : contentFields.entrySet()) {
                mobytFields.put(putMobytfieldContent(entry.getKey(), entry.getValue()));
            }

            jsonMobyt.put("mobytFields", mobytFields);

            json.put("mobyt", jsonMobyt);
        } catch (JSONException e) {
            Log.e(TAG, "[build] failed to build MobytVo", e);
        }

        return new MobytVo(json);
    }

    /**
     * Skipping null means an unset value leaves the key out instead of writing a JSON null.
     */
    private void putValueSetted(JSONObject parent, String key, Object value) throws JSONException {
        if (value != null) {
            parent.put(key, value);
        }
    }

    private JSONObject putMobytfieldContent(Integer key, Object value) throws JSONException {
        JSONObject fieldContent = new JSONObject();
        JSONObject content = new JSONObject();

        putValueSetted(content, "@uid", key);
        putValueSetted(content, "value", value);

        putValueSetted(fieldContent, "mobytField", content);

        return fieldContent;
    }
}
