/*
 * Converts email entries in both directions between objects and the Mobyt form. Instances wrap an
 * EntityContentAccessorFacade and read fields by the numeric FIELD_ ids. The static methods go the
 * other way, turning IEmail objects into MobytVo entries under the same ids, so both directions
 * share one field map. buildMobytByEmails handles whole lists and adds a blank template under the
 * key "NEW".
 */
package com.telnodex.mykey.model;

import android.util.Log;

import com.telnodex.ana.model.IEmail;
import com.telnodex.ana.model.enums.EmailState;
import com.telnodex.mykey.definition.RefStateEmailEnum;
import com.telnodex.mykey.utils.EntityUtil;
import com.zenravel.client.android.mobyk.facade.accessor.EntityContentAccessorFacade;
import com.zenravel.client.android.mobyk.object.helper.MobytVoBuilder;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.parser.utils.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Une email
 */
public class Email {

    private final static String TAG = "Email";

    /**
     * These field ids are shared by the getters and by buildMobytByEmail. If one side changes an
     * id, values written by one side are read from the wrong field by the other.
     */
    private final static int FIELD_EMAIL          = 27848;
    private final static int FIELD_STATUS         = 27850;
    private final static int FIELD_PRIMARY        = 27852;
    private final static int FIELD_CREATED        = 27854;
    private final static int FIELD_UPDATED        = 27856;

    private final EntityContentAccessorFacade email;


    /**
     * Constructeur
     *
     * @param emailAccessorFacade email
     */
    public Email(EntityContentAccessorFacade emailAccessorFacade) {
        this.email = emailAccessorFacade;
    }

    /**
     * Getter email
     *
     * @return email
     */
    public String getEmail() {
        return (String) this.email.getFieldById(FIELD_EMAIL);
    }

    /**
     * Getter de la date de création
     *
     * @return date de création
     */
    public Date getDateCreated() {
        return (Date) this.email.getFieldById(FIELD_CREATED);
    }

    /**
     * Getter de la date de dernière modification
     *
     * @return date de dernière modification
     */
    public Date getDateUpdated() {
        return (Date) this.email.getFieldById(FIELD_UPDATED);
    }

    /**
     * Getter du statut d'email, valeur du référenciel
     *
     * @return statut
     */
    public String getState() {
        // The status is read through EntityUtil as a reference value, not by casting the raw
        // field.
        return EntityUtil.getValueForReferenciel(this.email, FIELD_STATUS);
    }

    /**
     * Getter du flag email primaire
     *
     * @return vrai si c'est l'email primaire, sinon faux
     */
    public Boolean getPrimary() {
        // Boolean.parseBoolean gives true only for the text "true" in any letter case. A null or
        // any other value gives false.
        return Boolean.parseBoolean((String) this.email.getFieldById(FIELD_PRIMARY));
    }

    private static String convertState(EmailState emailState) {

        Log.d(TAG, "[convertState] emailState:" + emailState);
        // Maps each listed status to the matching RefStateEmailEnum name, for example CONFIRMED to
        // "Confirmed". A null status, or one not listed, yields null.
        if (emailState != null) {
            switch (emailState) {
                case PENDING:
                    return RefStateEmailEnum.Pending.name();
                case CONFIRMED:
                    return RefStateEmailEnum.Confirmed.name();
                case BLOCKED:
                    return RefStateEmailEnum.Blocked.name();
            }
        }
        return null;
    }

    /**
     * Transforme la liste des emails en MapParams Mobyt
     *
     * @param emails liste des emails
     * @return map d'email au format Mobyt
     */
    public static HashMap<String, MobytVo> buildMobytByEmails(List<? extends IEmail> emails) {
        HashMap<String, MobytVo> mobytVoHashMap = null;
        // A null list returns null rather than an empty map. Entries are keyed by address, so when
        // two emails share an address only the later one is kept. Emails for which
        // buildMobytByEmail returns null are skipped.
        if (emails != null) {
            mobytVoHashMap = new HashMap<>();
            for (IEmail email : emails) {
                MobytVo vo = buildMobytByEmail(email);
                if (vo != null) {
                    Log.d(TAG, "json:" + vo.getJSON().toString());
                    mobytVoHashMap.put(email.getEmail(), vo);
                }
            }
            // The "NEW" template is added for every non-null list, even an empty one, so an empty
            // list gives a map with exactly one entry. An email whose address is "NEW" is replaced
            // by the template.
            MobytVo vo = defaultEmail();
            mobytVoHashMap.put("NEW", vo);
        }
        return mobytVoHashMap;
    }

    private static MobytVo buildMobytByEmail(IEmail email) {

        MobytVo mobytVo = null;

        if (email != null) {
            MobytVoBuilder builder = new MobytVoBuilder();


            mobytVo = builder.addContent(Email.FIELD_EMAIL, email.getEmail())
                    .addContent(Email.FIELD_STATUS, convertState(email.getStatus()))
                    .addContent(Email.FIELD_CREATED, DateUtil.formatDate(email.getCreatedAt()))
                    .addContent(Email.FIELD_UPDATED, DateUtil.formatDate(email.getModifiedAt()))
                    .addContent(Email.FIELD_PRIMARY, email.isPrimary())
                    .build();

        }
        return mobytVo;
    }

    /**
     * Modèle par défaut d'email
     *
     * @return modèle d'email au format Mobyt
     */
    public static MobytVo defaultEmail() {
        // The blank email has an empty address and no status, so convertState gives null for the
        // status field. It also has false for primary and null for both dates.
        return buildMobytByEmail(new IEmail() {
            @Override
            public String getEmail() {
                return "";
            }

            @Override
            public EmailState getStatus() {
                return null;
            }

            @Override
            public boolean isPrimary() {
                return false;
            }

            @Override
            public Date getCreatedAt() {
                return null;
            }

            @Override
            public Date getModifiedAt() {
                return null;
            }
        });
    }

}
