/*
 * Checked exception for a failed authentication, carrying a numeric code alongside the message.
 */
package com.zenravel.plugin.drupal.exception;

public class AuthentificationException extends Exception {

	private static final long serialVersionUID = 1L;
	
	private int code;
	
	
	public AuthentificationException(String pMessage, int pCode) {
		super(pMessage);
		this.code = pCode;
	}
	
	/**
	 * Wraps another exception, so the code keeps its default of 0.
	 */
	public AuthentificationException(Exception pEx) {
		super(pEx);
	}
	
	public int getCode() {
		return code;
	}

}
