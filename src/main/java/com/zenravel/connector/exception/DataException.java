/*
 * Checked exception carrying a message with an integer code, or wrapping another exception.
 */
package com.zenravel.connector.exception;

public class DataException extends Exception {

	private static final long serialVersionUID = 1L;
	
	private int code;
	
	public DataException(String msg,int code) { 
        super(msg);
        this.code = code;
	}
	
	/**
	 * Leaves code at 0.
	 */
	public DataException(Exception ex) { 
        super(ex);
	}

	public int getCode() {
		return code;
	}
	
	

}
