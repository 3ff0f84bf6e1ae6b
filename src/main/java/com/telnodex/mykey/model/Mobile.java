/*
 * Converts mobile device entries in both directions between objects and the Mobyt form. Instances
 * wrap an EntityContentAccessorFacade and read device fields by the numeric FIELD_ ids. The static
 * builders turn IMobile objects into MobytVo entries under the same ids. buildMobytByMobiles
 * returns a map keyed by mobile id, and unlike the email builder it adds no blank template entry.
 * The status is written as the MobileStatus constant's own name, with no mapping to a reference
 * enum.
 */
package com.telnodex.mykey.model;

import android.util.Log;

import com.telnodex.ana.model.enums.MobileStatus;
import com.telnodex.mykey.utils.EntityUtil;
import com.telnodex.profile.model.impl.IMobile;
import com.zenravel.client.android.mobyk.facade.accessor.EntityContentAccessorFacade;
import com.zenravel.client.android.mobyk.object.helper.MobytVoBuilder;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;

import java.util.HashMap;
import java.util.List;

/**
 * Un mobile
 */
public class Mobile {

    private final static String TAG = "Mobile";

    /**
     * Each getter and buildMobytByMobile must use the same id for a field. Otherwise a value
     * written by one is read as a different field by the other.
     */
    private final static int FIELD_MOBILE_ID = 27868;
    private final static int FIELD_MOBILE_STATUS = 27874;
    private final static int FIELD_MOBILE_NAME = 27872;

    private final static int FIELD_DEVICE_ID = 27870;
    private final static int FIELD_DEVICE_MODEL = 27876;
    private final static int FIELD_DEVICE_MANUFACTURER = 27878;
    private final static int FIELD_DEVICE_OS = 27880;
    private final static int FIELD_DEVICE_PUSH_TOKEN = 27882;
    private final static int FIELD_MOBILE_CURRENT = 27884;


    private final EntityContentAccessorFacade mobile;


    /**
     * Constructeur
     *
     * @param mobileAccessorFacade mobile
     */
    public Mobile(EntityContentAccessorFacade mobileAccessorFacade) {
        this.mobile = mobileAccessorFacade;
    }

    /**
     * Getter MobileId
     *
     * @return MobileId
     */
    public String getMobileId() {
        return (String) this.mobile.getFieldById(FIELD_MOBILE_ID);
    }

    /**
     * Getter nom
     *
     * @return nom
     */
    public String getMobileName() {
        return (String) this.mobile.getFieldById(FIELD_MOBILE_NAME);
    }

    /**
     * Getter device id
     *
     * @return device id
     */
    public String getDeviceId() {
        return (String) this.mobile.getFieldById(FIELD_DEVICE_ID);
    }

    /**
     * Getter du fabricant
     *
     * @return fabricant
     */
    public String getDeviceManufacturer() {
        return (String) this.mobile.getFieldById(FIELD_DEVICE_MANUFACTURER);
    }

    /**
     * Getter modèle
     *
     * @return modèle
     */
    public String getDeviceModel() {
        return (String) this.mobile.getFieldById(FIELD_DEVICE_MODEL);
    }

    /**
     * Getter os version
     *
     * @return os version
     */
    public String getDeviceOs() {
        return (String) this.mobile.getFieldById(FIELD_DEVICE_OS);
    }

    /**
     * Getter push token
     *
     * @return push token
     */
    public String getPushToken() {
        return (String) this.mobile.getFieldById(FIELD_DEVICE_PUSH_TOKEN);
    }

    /**
     * Getter du statut du mobile, valeur du référenciel
     *
     * @return statut
     */
    public String getMobileStatus() {
        // The status is read through EntityUtil as a reference value, while convertState writes
        // the raw enum name.
        return EntityUtil.getValueForReferenciel(this.mobile, FIELD_MOBILE_STATUS);
    }

    /**
     * Getter flag sur le poste courant
     *
     * @return vrai si c'est le poste courant, sinon faux
     */
    public Boolean isMine() {
        // Boolean.parseBoolean returns true only for "true" in any letter case. A null or any
        // other text reads as false, so a missing flag means this is not the current device.
        return Boolean.parseBoolean((String) this.mobile.getFieldById(FIELD_MOBILE_CURRENT));
    }

    private static String convertState(MobileStatus mobileStatus) {

        Log.d(TAG, "[convertState] mobileStatus:" + mobileStatus);
        // The Mobyt status is the MobileStatus constant name unchanged, for example a constant
        // named ACTIVE is stored as "ACTIVE". A null status stays null.
        if (mobileStatus != null) {
            return mobileStatus.name();
        }
        return null;
    }

    /**
     * Transforme la liste des mobiles en MapParams Mobyt
     *
     * @param mobiles liste des mobiles
     * @return liste de mobiles au format Mobyt
     */
    public static HashMap<String, MobytVo> buildMobytByMobiles(List<? extends IMobile> mobiles) {
        HashMap<String, MobytVo> mobytVoHashMap = null;
        // A null list gives null, and a non-null list gives a map keyed by mobile id. When two
        // mobiles share an id the later one is kept, and entries that build to null are skipped.
        // An empty list therefore yields an empty map.
        if (mobiles != null) {
            mobytVoHashMap = new HashMap<>();
            for (IMobile mobile : mobiles) {
                MobytVo vo = buildMobytByMobile(mobile);
                if (vo != null) {
                    Log.d(TAG, "json:" + vo.getJSON().toString());
                    mobytVoHashMap.put(mobile.getMobileId(), vo);
                }
            }
        }
        return mobytVoHashMap;

    }

    private static MobytVo buildMobytByMobile(IMobile mobile) {

        MobytVo mobytVo = null;

        if (mobile != null) {
            // Every device field is copied straight from the IMobile getters. Only the status
            // passes through convertState.
            Log.d(TAG, "mobile current:" + mobile.isCurrentMobile());
            MobytVoBuilder builder = new MobytVoBuilder();
            mobytVo = builder.addContent(Mobile.FIELD_MOBILE_ID, mobile.getMobileId())
                    .addContent(Mobile.FIELD_DEVICE_ID, mobile.getDeviceId())
                    .addContent(Mobile.FIELD_DEVICE_MANUFACTURER, mobile.getDeviceManufacturer())
                    .addContent(Mobile.FIELD_DEVICE_MODEL, mobile.getDeviceModel())
                    .addContent(Mobile.FIELD_DEVICE_OS, mobile.getOsVersion())
                    .addContent(Mobile.FIELD_DEVICE_PUSH_TOKEN, mobile.getPushToken())
                    .addContent(Mobile.FIELD_MOBILE_NAME, mobile.getMobileName())
                    .addContent(Mobile.FIELD_MOBILE_STATUS, convertState(mobile.getMobileStatus()))
                    .addContent(Mobile.FIELD_MOBILE_CURRENT, mobile.isCurrentMobile())
                    .build();

        }
        return mobytVo;
    }
}
