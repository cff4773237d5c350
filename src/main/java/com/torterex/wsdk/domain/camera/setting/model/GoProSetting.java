/*
 * A camera setting that holds its selectable options and one selected option, hides the option
 * values named by any active blacklist, and tells observers when the selection, the visibility or
 * the visible options change. Blacklists are stored by id, so each SettingBlackList can add or
 * withdraw its own values without touching the others; getOptions filters against the union of all
 * of them. checkVisibility derives visibility from that filtered list. setSelectedValue looks up a
 * value in the full, unfiltered list, so a blacklisted option can still become the selection.
 */
package com.torterex.wsdk.domain.camera.setting.model;

import android.util.SparseArray;

import com.torterex.wsdk.domain.camera.setting.ISettingObserver;

import java.util.ArrayList;
import java.util.List;

public class GoProSetting extends GpCommandBase
{
	protected SettingOption mSelected;
	/**
	 * Keyed by blacklist id; each entry lists the option values that one blacklist hides.
	 */
	private SparseArray<ArrayList<Integer>> mBlackList = new SparseArray<ArrayList<Integer>>();
	protected ArrayList<SettingOption> mOptions = new ArrayList<SettingOption>();
    protected String mOperation;

	private final String mKey;

	public GoProSetting(String key, String displayName, String operation, int precedence)
	{
		super(displayName);
        mOperation = operation;

		mKey = key;
		mPrecedence = precedence;
	}

	public void notifySelectedChanged()
	{
		for (ISettingObserver observer : mObservers)
			observer.onSelectedValueChanged(mKey, mSelected);
	}

    @Override
	public void notifyVisibilityChanged()
	{
		for (ISettingObserver observer : mObservers)
			observer.onEnabledChanged(mKey, mVisible);
	}

	public void notifyOptionsChanged()
	{
		List<SettingOption> options = getOptions();
		for (ISettingObserver observer : mObservers)
			observer.onSettingOptionsChanged(mKey, options);
	}

	public String getKey()
	{
		return mKey;
	}

	public int getSelectedValue()
	{
		// -1 means nothing is selected yet.
		return mSelected == null ? -1 : mSelected.getValue();
	}

	public void setSelectedValue(int value)
	{
		// Returns early when the value is already selected. A value that matches no option leaves
		// the selection unchanged.
		if(mSelected != null && mSelected.getValue() == value)
			return;
		SettingOption newSelectedValue = null;
		for (SettingOption option : mOptions)
		{
			if (option.getValue() == value)
			{
				newSelectedValue = option;
				break;
			}
		}
		if (newSelectedValue != null)
		{
			setSelected(newSelectedValue);
		}
		else if(mOptions.isEmpty())
		{
			notifySelectedChanged();
		}
	}

	private void setSelected(SettingOption selected)
	{
		if (selected != mSelected)
		{
			mSelected = selected;
			notifySelectedChanged();
		}
	}

	public ArrayList<SettingOption> getOptions()
	{
		ArrayList<SettingOption> result = new ArrayList<SettingOption>();
		// A value hidden by two blacklists appears twice here, which the contains check below
		// handles without trouble.
		ArrayList<Integer> blackValues = getOptionBlackList();

		for (SettingOption option : mOptions)
		{
			if (!blackValues.contains(option.getValue()))
				result.add(option);
		}
		return result;
	}
	
	public void addOption(SettingOption option)
	{
		mOptions.add(option);
	}

	public ArrayList<Integer> getOptionBlackList()
	{
		ArrayList<Integer> result = new ArrayList<Integer>();

		for (int index = 0; index < mBlackList.size(); index++)
		{
			result.addAll(mBlackList.valueAt(index));
		}

		return result;
	}

	void removeFromBlackList(int blackListId)
	{
		mBlackList.remove(blackListId);
	}

	void setOptionBlackList(int blackListId, ArrayList<Integer> optionBlackList)
	{
		// put replaces any earlier list under the same id, so repeated syncs from one blacklist do
		// not stack.
		mBlackList.put(blackListId, optionBlackList);
	}

	public void checkVisibility()
	{
        boolean webview = mType == WidgetType.Webview;
		// Webview settings stay visible even with no options; other types hide when every option
		// is blacklisted or none was added.
		setVisibility(webview || getOptions().size() > 0);
	}

    @Override
    public String toString()
    {
        return mDisplayName;
    }

    public String getOperation()
    {
        return mOperation;
    }

}
