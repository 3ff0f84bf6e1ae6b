/*
 * Resolves a command instance for a CommandEnum. When a non-empty custom instruction maps, via
 * CustomProperties, to a class name, that class is loaded by reflection and instantiated. Any
 * reflective failure is printed, and the code falls back to the built-in default.
 */
package com.zenravel.client.android.mobyk.factory;

import com.zenravel.client.android.mobyk.enums.CommandEnum;
import com.zenravel.client.android.mobyk.enums.CustomType;
import com.zenravel.client.android.mobyk.services.mobyts.command.LoadMobytCommand;
import com.zenravel.client.android.mobyk.utils.CustomProperties;
import com.zenravel.plugin.proxy.SimpleCommand;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class CommandFactory {

	private static String getName(CommandEnum command) {
		return command.toString().toUpperCase();
	}
	
	private static SimpleCommand getDefaultCommand(CommandEnum command) {
		
		if (command != null) {
			// Only LOAD_MOBYT has a built-in default; every other value, and null, yields null.
			switch (command) {
			case LOAD_MOBYT:
				return new LoadMobytCommand();
			}
		}
		
		return null;
	}
	
	public static SimpleCommand getCommand(CommandEnum command,  String customClassInstruction) {
		if (customClassInstruction!=null && !customClassInstruction.isEmpty()) {
			// The instruction is resolved as a COMMAND-type entry in the custom properties.
			String customClass = CustomProperties.getInstance().getViewClassName(CustomType.COMMAND,customClassInstruction);
			
			if (customClass!=null && !customClass.equals("")) {
				
				try {
					Class<?> t = Class.forName(customClass);

					// The custom class needs a public no-argument constructor; otherwise
					// NoSuchMethodException leads to the default command.
					Constructor<?> c = t.getConstructor(); 

					// The cast to SimpleCommand is outside the caught exceptions, so a class of
					// another type throws ClassCastException to the caller.
					return (SimpleCommand) c.newInstance();

				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}

			}
		}

		return getDefaultCommand(command); 
	}
}
