/*
 * Holds the users parsed from a JSON array together with the search parameters that produced them.
 */
package com.zenravel.plugin.drupal.vo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DrupalUsers {
	private List<DrupalUser> users = new ArrayList<DrupalUser>();
	private DrupalSearchUser params;

	public DrupalUsers() {

	}

	public DrupalUsers(final DrupalSearchUser params, final JSONArray jsonUsers) {
		// Entries that are not JSON objects are skipped, so getCount can be lower than the array
		// length.
		for (int i = 0; i < jsonUsers.length(); i++) {
			try {
				this.users.add(new DrupalUser(jsonUsers.getJSONObject(i)));
			} catch (final JSONException e) {
			}
		}

		this.params = params;
	}

	public List<DrupalUser> getUsers() {
		return this.users;
	}

	public Integer getCount() {
		return this.users.size();
	}

	public DrupalSearchUser getParams() {
		return this.params;
	}
}
