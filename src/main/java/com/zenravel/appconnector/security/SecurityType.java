/*
 * Associates each supported security scheme with the type string its security class reports, so a
 * string can be mapped back to a constant.
 */
package com.zenravel.appconnector.security;

/**
 * Security Type available.
 *
 */
public enum SecurityType {

	NONE(""),
	AUTHORIZE(BasicSecurity.NAME),
	WSSE(WSSESecurity.NAME),
	DRUPAL("Drupal-Session");
	
	private String type;

	private SecurityType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
	
	/**
	 * Matching is exact and case-sensitive: "WSSE" gives WSSE, while "wsse", null or any unknown
	 * string gives NONE.
	 */
	public static SecurityType is(String p_type){
		if(p_type != null){
			for (SecurityType type : SecurityType.values()) {
				if(type.getType().equals(p_type)){
					return type;
				}
			}
		}	
		return SecurityType.NONE;
	}
	
}
