/*
 * Turns a Drupal connector configuration JSON into the settings object the Drupal plugin reads
 * through IMurSettings. The superclass constructor runs first and sets the source type from
 * "settings.sourceMur". The named arguments are then read through JsonSettings, merged with the
 * app's custom settings, into plain fields. After that come the search mapping family, the setting
 * and application ids under "connectorProfil.common", and the family description. Once built,
 * every getter returns a stored field, with two exceptions: getCommonSetting builds a fresh object
 * on each call, and isMultiLanguageEnabled is computed from the language list.
 */
package com.zenravel.client.android.mobyk.object.auth;

import android.util.Base64;

import com.zenravel.appconnector.model.mobyt.family.MobytFamilyVo;
import com.zenravel.appconnector.settings.JsonSettings;
import com.zenravel.appconnector.util.MappingFamilyUtils;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.utils.CustomProperties;
import com.zenravel.connector.model.ArgumentValue;
import com.zenravel.connector.model.Parameter;
import com.zenravel.connector.model.mapping.MappingFamily;
import com.zenravel.connector.model.settings.ICommonSetting;
import com.zenravel.plugin.drupal.settings.IMurSettings;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DrupalConfigVo extends MurConfigVo implements IMurSettings {

    protected String urlEndpoint;
    protected String userMethod;
    /**
     * Set only from the "authentification" argument; it stays null when that argument is absent.
     */
    protected String authentification;
    protected String versionService;
    /**
     * login and password are both filled from the single "apiCredential" argument, never from
     * arguments of their own.
     */
    protected String login;
    protected String password;
    protected String pushMethod;
    protected boolean pushEnabled;
    protected MappingFamily mappingFamily;
    protected MobytFamilyVo family;
    /**
     * Stays 0 when "connectorProfil.common.settingId" is missing or JSON null.
     */
    protected int settingsId;
    protected int appId;
    protected String mediaMethod;
    protected String defaultLanguage;
    /**
     * Null until a "languages" argument is seen, which lets isMultiLanguageEnabled tell "never
     * configured" apart from an empty list.
     */
    protected List<String> languages;
    protected String _profil_;
    protected String beaconMethod;
    protected String fbConnectMethod;

    /**
     * Throws JSONException if "settings", "connectorProfil.common", the
     * "action.search.mappingFamily" path, "appId" or "family" is missing. The "arguments" block is
     * the only optional part.
     */
    public DrupalConfigVo(JSONObject config) throws JSONException {
        super(config);

        if (config.getJSONObject("settings").has("arguments")) {
            JsonSettings settings = new JsonSettings(config, CustomProperties.getInstance().getCustomSettings());
            // Every argument is tested against every known name, and unknown names are ignored. If
            // a name repeats, the later value overwrites the earlier one. Each value is cast to
            // String, so a non-string value throws ClassCastException.
            for(ArgumentValue arg : settings.getArguments()) {
                if(arg.getName().equals("urlEndpoint")) {
                    urlEndpoint = (String)arg.getValue();
                }
                if(arg.getName().equals("userMethod")) {
                    userMethod = (String)arg.getValue();
                }
                if(arg.getName().equals("authentification")) {
                    authentification = (String)arg.getValue();
                }
                if(arg.getName().equals("beacon")) {
                    beaconMethod = (String)arg.getValue();
                }
                if(arg.getName().equals("fbConnect")) {
                    fbConnectMethod = (String)arg.getValue();
                }
                if(arg.getName().equals("languages")) {
                    // A fresh list replaces any earlier one each time a "languages" argument
                    // appears.
                    languages = new ArrayList<>();
                    String langLine = (String)arg.getValue();
                    if(langLine.length() > 0) {
                        if (langLine.contains(",")) {
                            // For example, "fr,en,de" becomes [fr, en, de], with no trimming of
                            // spaces around the commas.
                            String[] langArray = langLine.split(",");
                            languages.addAll(Arrays.asList(langArray));
                        }
                    }
                }
                if(arg.getName().equals("defaultLanguage")) {
                    defaultLanguage = (String)arg.getValue();
                }
                if(arg.getName().equals("apiCredential")) {
                    String cred = (String)arg.getValue();
                    // decode base64 "login:password"
                    byte[] data = new byte[0];
                    try {
                        // The value is base64-decoded into a "login:password" text.
                        // UnsupportedEncodingException can only come from getBytes; if it is
                        // thrown, login and password keep their previous values.
                        data = Base64.decode(cred.getBytes("UTF-8"), Base64.DEFAULT);
                        String decodeUidPwd = new String(data);
                        // The limit of 2 keeps any further colons inside the password. For
                        // example, "user:pa:ss" gives login "user" and password "pa:ss", while
                        // text without a colon gives password null.
                        String[] uidPwd = decodeUidPwd.split(":", 2);
                        login = uidPwd[0];
                        password = uidPwd.length > 1 ? uidPwd[1] : null;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if(arg.getName().equals("versionService")) {
                    versionService = (String)arg.getValue();
                }
                if(arg.getName().equals("_profil_")) {
                    _profil_ = (String)arg.getValue();
                }
                // Any non-null "push" value switches pushEnabled on. Nothing here switches it back
                // off.
                if(arg.getName().equals("push")) {
                    pushMethod = (String)arg.getValue();
                    if(pushMethod != null) {
                        pushEnabled = true;
                    }
                }
                // Set to "file" on each loop pass, so it is "file" whenever at least one argument
                // exists and null otherwise.
                mediaMethod = "file";
            }
        }

        // mapping family
        mappingFamily = MappingFamilyUtils.mappingBuilder(config.getJSONObject("connectorProfil").getJSONObject("action").getJSONObject("search").getJSONObject("mappingFamily"));

        // settings info
        if(config.getJSONObject("connectorProfil").getJSONObject("common").isNull("settingId") == false)
            settingsId = config.getJSONObject("connectorProfil").getJSONObject("common").getInt("settingId");
        // Unlike settingId, appId is mandatory; getInt throws when it is absent.
        appId = config.getJSONObject("connectorProfil").getJSONObject("common").getInt("appId");

        // mobyFamily
        family = new MobytFamilyVo(config.getJSONObject("family"));
    }

    @Override
    public String getUrlEndpoint() {
        return urlEndpoint;
    }

    public void setUrlEndpoint(String urlEndpoint) {
        this.urlEndpoint = urlEndpoint;
    }

    @Override
    public String getUserMethod() {
        return userMethod;
    }

    @Override
    public String getAuthentification() {
        return authentification;
    }

    @Override
    public String getVersionService() {return versionService;}

    @Override
    public String getLogin() {
        return login;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public String getPushMethod() {
        return pushMethod;
    }

    public String getFBConnectMethod() { return fbConnectMethod;}

    public MobytFamilyVo getFamily() {
        return family;
    }

    public MappingFamily getMappingFamily() {
        return mappingFamily;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    /**
     * Returns a new anonymous object on every call. Its app id is read from
     * MobyKActivity.currentApplicationId at call time, not from this object's appId field, and the
     * other members return fixed values.
     */
    public ICommonSetting getCommonSetting() {
        return new ICommonSetting() {
            @Override
            public String getUid() {
                return "test";
            }

            @Override
            public String getName() {
                return null;
            }

            @Override
            public String getEncoding() {
                return null;
            }

            @Override
            public Date getUpdated() {
                return null;
            }

            @Override
            public Date getCreated() {
                return null;
            }

            @Override
            public Boolean getUseDefaultValue() {
                return false;
            }

            @Override
            public Boolean getUseAddReferentiel() {
                return false;
            }

            @Override
            public Integer getSettingId() {
                return null;
            }

            @Override
            public Integer getAppId() {
                return MobyKActivity.currentApplicationId;
            }

            @Override
            public List<Parameter> getParameters() {
                return null;
            }
        };
    }

    @Override
    public String getMediaMethod() {
        return mediaMethod;
    }

    @Override
    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    @Override
    public boolean isMultiLanguageEnabled() {
        // True only when a "languages" argument produced at least one entry.
        return languages!=null && languages.size()>0;
    }

    @Override
    public List<String> getLanguageAvailable() {
        return languages;
    }

    public int getSettingsId() {
        return settingsId;
    }

    public int getAppId() {
        return appId;
    }

    public String getBeaconMethod() {
        return beaconMethod;
    }

    public void setBeaconMethod(String beaconMethod) {
        this.beaconMethod = beaconMethod;
    }

    @Override
    public String toString() {
        // Prints a fixed subset of fields; the password is not among them.
        return "DrupalConfigVo{" +
                "urlEndpoint='" + urlEndpoint + '\'' +
                ", login='" + login + '\'' +
                ", appId=" + appId +
                ", settingsId=" + settingsId +
                ", defaultLanguage='" + defaultLanguage + '\'' +
                ", versionService='" + versionService + '\'' +
                '}';
    }
}
