/*
 * One selectable value of a setting: a display label, an integer value, an optional operation
 * string and a widget type that defaults to Select. Equality and hash use only the operation and
 * the value, so options with different labels but the same operation and value are equal. The
 * no-argument constructor gives an empty label and value -1.
 */
package com.torterex.wsdk.domain.camera.setting.model;

public class SettingOption
{
	private String mDisplayName;
	private int mValue;
	private WidgetType mType;
    private String mOperation;

	public SettingOption()
	{
		this("", -1);
	}

	public SettingOption(String displayName, int value)
	{
		this(displayName, value, null);
	}

    public SettingOption(String displayName, int value, String operation)
    {
        mDisplayName = displayName;
        mValue = value;
        mOperation = operation;

        mType = WidgetType.Select;
    }

	public int getValue()
	{
		return mValue;
	}

    public void setType(WidgetType type)
    {
        mType = type;
    }

    public String getOperation()
    {
        return mOperation;
    }

    public void setOperation(String operation)
    {
        mOperation = operation;
    }

	@Override
	public String toString()
	{
		return mDisplayName;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// A null operation hashes as 0, consistent with equals treating two null operations as
		// equal.
		result = prime * result + ((mOperation == null) ? 0 : mOperation.hashCode());
		result = prime * result + mValue;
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
		SettingOption other = (SettingOption) obj;
		if (mOperation == null)
        {
			if (other.mOperation != null)
				return false;
		}
        else if (!mOperation.equals(other.mOperation))
            return false;
		if (mValue != other.mValue)
			return false;
		return true;
	}
}
