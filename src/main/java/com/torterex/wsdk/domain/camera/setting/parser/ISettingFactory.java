/*
 * A generic factory that lets a parser build categories, settings and options of types the caller
 * chooses; setType passes the widget type as a raw string for the implementation to interpret.
 */
package com.torterex.wsdk.domain.camera.setting.parser;

public interface ISettingFactory<TSettingCategory, TSetting, TOption>
{
	TSettingCategory createSettingCategory(String id, String label);

	TSetting createSetting(String key, String operation, String displayName);

	void setDisplayName(TSetting setting, String displayName);

	void setType(TSetting setting, String type);

	TOption createOption(TSetting setting, int id, String displayName);
}
