package com.zenravel.plugin.drupal.enums;

/**
 * Drupal roles enumeration
 */
public enum DrupalRole {
	
	/**
	 * The role for admin user
	 */
	ADMIN("3"),
	/**
	 * The role for simple user
	 */
	AUTHENTICATED("2"),
	/**
	 * The role for no user
	 */
	ANONYMOUS("1");
	
	private String code;
	
	private DrupalRole (String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
	
	/**
	 * Returns the role whose code equals pCode, or null when pCode is null or matches no role.
	 */
	public static DrupalRole is(String pCode) {
		if (pCode != null) {
			for (DrupalRole r : DrupalRole.values()) {
				if (r.getCode().equals(pCode)) {
					return r;
				}
			}
		}
		return null;
	}
    
}
