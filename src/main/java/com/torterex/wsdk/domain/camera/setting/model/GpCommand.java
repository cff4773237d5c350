/*
 * A command entry identified by a key. Its input constraints are a validation pattern, a minimum
 * and maximum length and the network types it applies to, and they are all assigned through
 * setters after construction. Its display text comes from the shared base.
 */
package com.torterex.wsdk.domain.camera.setting.model;

import com.torterex.wsdk.domain.camera.GpNetworkType;
import com.torterex.wsdk.domain.camera.setting.ISettingObserver;

public class GpCommand extends GpCommandBase
{
    private final String mKey;

    private String mValidationRegex;
    /**
     * Starts as an empty array, so an unset value is an empty array rather than null.
     */
    private GpNetworkType[] mNetworkTypes = new GpNetworkType[0];
    private int mMinLength;
    private int mMaxLength;

    public GpCommand(String key, String displayName)
    {
        super(displayName);

        mKey = key;
    }

    @Override
    public String toString()
    {
        // Reads the base display name, so a later setDisplayName is reflected here.
        return getDisplayName();
    }

    @Override
    public void notifyVisibilityChanged()
    {
        for (ISettingObserver observer : mObservers)
            ;
    }

    public String getKey()
    {
        return mKey;
    }

    public void setMinLength(int minLength)
    {
        mMinLength = minLength;
    }

    public void setMaxLength(int maxLength)
    {
        mMaxLength = maxLength;
    }

    public void setValidationRegex(String validationRegex)
    {
        mValidationRegex = validationRegex;
    }

    public void setNetworkTypes(GpNetworkType[] networkTypes)
    {
        mNetworkTypes = networkTypes;
    }
}
