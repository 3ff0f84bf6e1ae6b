package com.zenravel.plugin.drupal.vo;

import com.zenravel.appconnector.task.generic.FieldTypeUtils;
import com.zenravel.plugin.drupal.enums.DrupalRole;
import com.zenravel.plugin.drupal.helper.JsonHelper;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 
 *         Drupal user response (json): "uid", "status", "name", "mail",
 *         "language", ...
 * 
 */
public class DrupalUser {

	/**
	 * Getters read this object on every call. toJson returns the same reference, so changes made
	 * through it show in the getters.
	 */
	private JSONObject json;

	public DrupalUser(final JSONObject json) {
		this.json = json;
	}

	/** @return String uid. */
	public String getUid() {
		return JsonHelper.getString(this.json, "uid");
	}

	/** @return String name. */
	public String getName() {
		return JsonHelper.getString(this.json, "name");
	}

	/** @return String mail. */
	public String getMail() {
		return JsonHelper.getString(this.json, "mail");
	}

	/** @return String url profil. */
	public String getUrlProfil() {
		return JsonHelper.getString(this.json, "url");
	}

	/** @return String language. */
	public String getLanguage() {
		return JsonHelper.getString(this.json, "language");
	}

	/** @return String status. */
	public String getStatus() {
		return JsonHelper.getString(this.json, "status");
	}

	/** @return Date created. */
	public Date getCreated() {
		// Null when "created" is absent. Parsing the value is left to FieldTypeUtils.getDate.
		Date result = null;
		final String d = JsonHelper.getString(this.json, "created");
		if (d != null) {
			result = FieldTypeUtils.getDate(d);
		}

		return result;
	}

	/** @return Date last access. */
	public Date getLastAccess() {
		Date result = null;
		final String d = JsonHelper.getString(this.json, "last_access");
		if (d != null) {
			result = FieldTypeUtils.getDate(d);
		}

		return result;
	}

	/** @return Date last login. */
	public Date getLastLogin() {
		Date result = null;
		final String d = JsonHelper.getString(this.json, "last_login");
		if (d != null) {
			result = FieldTypeUtils.getDate(d);
		}

		return result;
	}

	/**
	 * @return JSONArray of string roles.
	 */
	private JSONArray getRoles() {
		return JsonHelper.getJsonArray(this.json, "roles");
	}

	/** @return JSONObject json. */
	public JSONObject toJson() {
		return this.json;
	}

	@Override
	public String toString() {
		// Null when no json was given. Only uid, name and language are shown, not the whole
		// object.
		return (this.json != null) ? "uid: " + getUid() + ", name: " + getName() + ", language: " + getLanguage() : null;
	}

	// Custom method

	/**
	 * if the user connected to drupal is a adminstrator.
	 * 
	 * @return boolean true if user is an adminstrator, false otherwise.
	 */
	public boolean isAdmin() {
		return hasRoleByCode(DrupalRole.ADMIN.getCode());
	}

	/**
	 * return true if user have the role identified by its code.
	 * 
	 * @param String
	 *            roleCode.
	 * @return boolean.
	 */
	public boolean hasRoleByCode(final String roleCode) {
		final JSONArray roles = getRoles();
		// Roles are compared as text through optString. A missing "roles" array or a null code
		// gives false.
		if (roles != null && roleCode != null) {
			for (int i = 0; i < roles.length(); i++) {
				if (roleCode.equals(roles.optString(i))) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * @return String[] of roles.
	 */
	public String[] getCodeRoles() {
		// Returns null rather than an empty array when there is no "roles" array. Each entry is
		// converted with optString.
		String[] codes = null;

		final JSONArray roles = getRoles();
		if (roles != null) {
			codes = new String[roles.length()];
			for (int i = 0; i < roles.length(); i++) {
				codes[i] = roles.optString(i);
			}
		}

		return codes;
	}

}
