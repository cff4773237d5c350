/*
 * Shared base for settings and commands. It holds the display name, widget type, precedence and
 * visibility, and is an Android Observable of ISettingObserver, so subclasses can report changes
 * to registered observers. setVisibility calls the subclass's notifyVisibilityChanged only when
 * the flag actually changes.
 */
package com.torterex.wsdk.domain.camera.setting.model;

import android.database.Observable;

import com.torterex.wsdk.domain.camera.setting.ISettingObserver;

public abstract class GpCommandBase extends Observable<ISettingObserver>
{
    /**
     * Defaults to Select; GoProSetting.checkVisibility treats Webview as always visible.
     */
    protected WidgetType mType = WidgetType.Select;
    protected String mDisplayName;
    protected int mPrecedence;
    /**
     * Entries start visible until setVisibility turns them off.
     */
    protected boolean mVisible = true;

    public GpCommandBase(String displayName)
    {
        mDisplayName = displayName;
    }

    public WidgetType getType()
    {
        return mType;
    }

    public void setType(WidgetType type)
    {
        mType = type;
    }

    public String getDisplayName()
    {
        return mDisplayName;
    }

    public void setDisplayName(String displayName)
    {
        mDisplayName = displayName;
    }

    public void setPrecedence(int precedence)
    {
        mPrecedence = precedence;
    }

    public boolean isVisible()
    {
        return mVisible;
    }

    public void setVisibility(boolean visibilityOverride)
    {
        if(mVisible != visibilityOverride)
        {
            mVisible = visibilityOverride;
            notifyVisibilityChanged();
        }
    }

    abstract public void notifyVisibilityChanged();
}
