/*
 * Reads user fields by numeric id from a wrapped entity accessor, casting each value to String. It
 * also builds a MobytVo message from an IUser under the same ids, mapping the user state to a
 * reference state name.
 */
package com.telnodex.mykey.model;

import android.util.Log;

import com.telnodex.ana.model.IUser;
import com.telnodex.ana.model.enums.UserState;
import com.telnodex.mykey.definition.RefStateUserEnum;
import com.zenravel.client.android.mobyk.facade.accessor.EntityContentAccessorFacade;
import com.zenravel.client.android.mobyk.object.helper.MobytVoBuilder;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;

public class User {

	/**
	 * The same ids serve reading through getFieldById and writing through addContent. The
	 * new-password and confirmation ids are only read here, never written by buildMobytByUser.
	 */
	private static final int FIELD_LOGIN = 27642;
	private static final int FIELD_PASSWORD = 27644;
	private static final int FIELD_EMAIL = 27650;
	private static final int FIELD_STATE = 27652;
	private static final int FIELD_UID = 27656;
	private static final int FIELD_FIRSTNAME = 27648;
	private static final int FIELD_LASTNAME = 27646;
	private static final int FIELD_FULLNAME = 27754;
	private static final int FIELD_LANGUAGE = 27818;
	private static final int FIELD_TOKEN = 27996;

	private static final int FIELD_PASSWORD_NEW = 27926;
	private static final int FIELD_PASSWORD_CONFIRM = 29082;

	/**
	 * Source for every getter; set only in the constructor.
	 */
	private final EntityContentAccessorFacade user;

	private static final String TAG = "User";

	public User(EntityContentAccessorFacade user) {

		this.user = user;

	}

	/**
	 * Each getter casts to String, so a value of another type under that id throws
	 * ClassCastException.
	 */
	public String getLogin() {
		return (String) user.getFieldById(FIELD_LOGIN);
	}

	public String getPassword() {
		return (String) user.getFieldById(FIELD_PASSWORD);
	}

	public String getPasswordNew() {
		return (String) user.getFieldById(FIELD_PASSWORD_NEW);
	}

	public String getPasswordConfirm() {
		return (String) user.getFieldById(FIELD_PASSWORD_CONFIRM);
	}

	public String getEmail() {
		return (String) user.getFieldById(FIELD_EMAIL);
	}

	public String getState() {
		return (String) user.getFieldById(FIELD_STATE);
	}

	public String getUid() {
		return (String) user.getFieldById(FIELD_UID);
	}

	public String getFirstName() {
		return (String) user.getFieldById(FIELD_FIRSTNAME);
	}

	public String getLastName() {
		return (String) user.getFieldById(FIELD_LASTNAME);
	}

	public String getToken() {
		return (String) user.getFieldById(FIELD_TOKEN);
	}

	/**
	 * A null user yields null. The full name is built only when the last name is non-null, for
	 * example "Ann" and "Lee" give "Ann Lee"; otherwise it is "". The token field is added
	 * explicitly as null.
	 */
	public static MobytVo buildMobytByUser(IUser user) {
		MobytVo mobyt = null;
		if (user == null) {
			return mobyt;
		}
		MobytVoBuilder msgBuilder = new MobytVoBuilder();
		msgBuilder.addContent(FIELD_LOGIN, user.getLogin()).addContent(FIELD_PASSWORD, user.getPassword()).addContent(FIELD_EMAIL, user.getEmail())
				.addContent(FIELD_STATE, convertState(user.getUserState())).addContent(FIELD_UID, user.getUserId()).addContent(FIELD_FIRSTNAME, user.getFirstname())
				.addContent(FIELD_LASTNAME, user.getLastname()).addContent(FIELD_FULLNAME, user.getLastname() != null ? (user.getFirstname() + " " + user.getLastname()) : "")
				.addContent(FIELD_LANGUAGE, user.getLanguageCode()).addContent(FIELD_TOKEN, null);

		return msgBuilder.build();
	}

	/**
	 * ENABLE maps to ACTIVE. DISABLE, any other state and null all map to INACTIVE.
	 */
	private static String convertState(UserState userstate) {
		Log.d(TAG, "[convertState] userState:" + userstate);
		String ret;
		if (userstate != null) {
			switch (userstate) {
			case ENABLE:
				ret = RefStateUserEnum.ACTIVE.name();
				break;
			case DISABLE:
				ret = RefStateUserEnum.INACTIVE.name();
				break;
			default:
				ret = RefStateUserEnum.INACTIVE.name();
				break;
			}

		} else {
			ret = RefStateUserEnum.INACTIVE.name();
		}
		return ret;
	}
}
