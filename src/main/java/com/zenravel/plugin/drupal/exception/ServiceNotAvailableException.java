/*
 * Checked exception for a service that could not be reached, with a flag that marks whether the
 * failure came from the server side.
 */
package com.zenravel.plugin.drupal.exception;

public class ServiceNotAvailableException extends Exception {

	private static final long serialVersionUID = 1L;
	
	private boolean errorServer;
	
	
	/**
	 * Leaves errorServer false, as the wrapping constructor also does.
	 */
	public ServiceNotAvailableException(String pMessage) {
		super(pMessage);
	}
	
	public ServiceNotAvailableException(String pMessage, boolean pErrorServer) {
		super(pMessage);
		errorServer = pErrorServer;
	}
	
	public ServiceNotAvailableException(Exception pEx) {
		super(pEx);
	}

	public boolean isErrorServer() {
		return errorServer;
	}

	public void setErrorServer(boolean pErrorServer) {
		this.errorServer = pErrorServer;
	}

}
