/*
 * Protocol field names for paging and language, each bound to the string used on the wire.
 */
package com.zenravel.connector.model.protocol;

public enum ConnectorFieldUniversel
{
	START 		( "start" ),
	MAX 		( "max" ),
	PAGE_TOKEN 	( "pageToken" ),
	LANG 		( "lang" );

	private String _v;

	ConnectorFieldUniversel( String v )
	{
		_v = v;
	}


	public String getValue()
	{
		return _v;
	}

	/**
	 * Exact, case-sensitive match on the wire string, so a null argument gives false.
	 */
	public boolean is( String v )
	{
		return ( _v != null && _v.equals(v) );
	}

	/**
	 * Returns the wire string, such as "pageToken", not the constant name.
	 */
	public String toString()
	{
		return _v;
	}
}
