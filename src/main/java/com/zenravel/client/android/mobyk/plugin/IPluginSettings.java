/*
 * Typed lookup of one setting by plugin id and key. PluginManager, the implementation shown here,
 * throws SettingsException for a missing key or for a value of the wrong type.
 */
package com.zenravel.client.android.mobyk.plugin;

import com.zenravel.client.android.mobyk.exception.SettingsException;

public interface IPluginSettings {
  int getCustomSettingsInt(String pluginId,String key) throws SettingsException;
  float getCustomSettingsFloat(String pluginId,String key) throws SettingsException;
  Object getCustomSettingsObject(String pluginId,String key) throws SettingsException;
  boolean getCustomSettingsBool(String pluginId,String key) throws SettingsException;
  String getCustomSettingsString(String pluginId,String key) throws SettingsException;

}
