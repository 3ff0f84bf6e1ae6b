/*
 * Abstract action setting that always reports its action as COLLECT and holds two mappings, an
 * incoming MappingCollect and an outgoing MappingString, each with its own getter and setter.
 * Subclasses can reach both fields directly.
 */
package com.zenravel.connector.model.action;

import com.zenravel.connector.model.mapping.MappingCollect;
import com.zenravel.connector.model.mapping.MappingString;
import com.zenravel.connector.model.settings.IActionSetting;

public abstract class ICollectActionSetting implements IActionSetting
{
	protected MappingCollect inMap;
	protected MappingString outMap;

	public String getAction()
	{
		return ActionTypeEnum.COLLECT.name();
	}

	public MappingCollect getMapping()
	{
		return inMap;
	}

	public void setMapping(MappingCollect fields)
	{
		inMap = fields;
	}

	public MappingString 	getMappingString()
	{
		return outMap;
	}

	public void 			setMappingString(MappingString agument)
	{
		outMap 	= agument;
	}

	@Override
	public String toString()
	{
		// Prints outMap before inMap, and either one prints as null until its setter has run.
		return "CollectActionSetting" +
				" [outMap=" + outMap +
				", inMap=" + inMap +
				"]";
	}
}
