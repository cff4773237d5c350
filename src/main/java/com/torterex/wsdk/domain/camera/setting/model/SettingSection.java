/*
 * A named group of settings and commands, identified by id and label, that collects their keys in
 * insertion order without checking for duplicates. Equality and hash use only the id and label, so
 * sections with the same id and label are equal even when their key lists differ. toString returns
 * the label.
 */
package com.torterex.wsdk.domain.camera.setting.model;

import java.util.ArrayList;
import java.util.List;

public class SettingSection
{
	private final String mId;
	private final String mLabel;
	
	/**
	 * Command keys and setting keys are kept in separate lists.
	 */
	private final List<String> mCommandKeys = new ArrayList<String>();
	private final List<String> mSettingKeys = new ArrayList<String>();	

	public SettingSection(String id, String label)
	{
		mId = id;
		mLabel = label;
	}
	
	@Override
	public String toString()
	{
		return mLabel;
	}

	public void addCommandKey(String commandKey)
	{
		mCommandKeys.add(commandKey);
	}

	public void addSettingKey(String settingKey)
	{
		mSettingKeys.add(settingKey);		
	}
	
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mId == null) ? 0 : mId.hashCode());
		result = prime * result + ((mLabel == null) ? 0 : mLabel.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SettingSection other = (SettingSection) obj;
		if (mId == null)
        {
			if (other.mId != null)
				return false;
		}
        else if (!mId.equals(other.mId))
            return false;
		if (mLabel == null)
        {
			if (other.mLabel != null)
				return false;
		}
        else if (!mLabel.equals(other.mLabel))
            return false;
		return true;
	}	
}
