/*
 * Lists the instruction kinds, each paired with a parser name; PLUGIN has none, so its getParser
 * returns null.
 */
package com.zenravel.client.android.mobyk.object.action.instruction;

public enum InstructionTypeEnum {

	CONTEXT("context"),
	VIEW("view"),
	ACTION("action"),
	PLUGIN(null);
	
	private final String mParser;
	
private InstructionTypeEnum(String parser){
	mParser = parser;
}

		public String getParser(){
			return mParser;
		}


}
