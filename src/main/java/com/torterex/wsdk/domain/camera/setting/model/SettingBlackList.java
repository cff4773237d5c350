/*
 * A conditional rule that hides chosen option values of some settings while the current camera
 * setting and status values meet every listed condition. syncBlackLists applies or withdraws the
 * rule on one GoProSetting under this rule's id, so several rules can act on the same setting and
 * the setting hides the union of the active ones. Conditions are filled through
 * addSettingCondition and addStatusCondition, and targets through addAffected, before syncing.
 * Syncing must be repeated whenever the values change, since nothing here watches them.
 */
package com.torterex.wsdk.domain.camera.setting.model;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

public class SettingBlackList
{
	@SuppressWarnings("unused")
	private static final String TAG = SettingBlackList.class.getSimpleName();
	/**
	 * Key under which this rule's hidden values are stored in each setting it affects.
	 */
	private int mId = UUID.randomUUID().hashCode();
	private ArrayMap<String, HashSet<Integer>> mSettingConditions = new ArrayMap<String, HashSet<Integer>>();
	private ArrayMap<String, HashSet<Integer>> mStatusConditions = new ArrayMap<String, HashSet<Integer>>();
	private ArrayMap<String, ArrayList<Integer>> mAffected = new ArrayMap<String, ArrayList<Integer>>();

	public void syncBlackLists(GoProSetting setting, Map<String, Number> settingValues, Map<String, Number> statusValues)
	{
		// Settings not named through addAffected are left untouched.
		if (isAffecting(setting.getKey()))
		{
			if (isValidFor(settingValues, statusValues))
			{
                setting.setOptionBlackList(getId(), getBlackListFor(setting.getKey()));
			}
			else
			{
                setting.removeFromBlackList(getId());
			}
		}
	}

    public boolean isAffecting(String operation)
    {
    	return mAffected.containsKey(operation);
    }

	/**
	 * All keys must match; within one key any listed value matches. Example: conditions a∈{1,2}
	 * and b∈{5} pass for {a=2, b=5} but fail for b=6 or a missing b. A rule with no conditions is
	 * valid for any input.
	 */
	public boolean isValidFor(Map<String, Number> settingsMap, Map<String, Number> statusMap)
	{
		for (String settingCondition : mSettingConditions.keySet())
		{
			if (!settingsMap.containsKey(settingCondition))
			{
				return false;
			}
			else
			{
				HashSet<Integer> conditionHash = mSettingConditions.get(settingCondition);

				// Narrowed to int before lookup so that a Long or Double value can match the
				// Integer set.
				if (!conditionHash.contains(settingsMap.get(settingCondition).intValue()))
				{
					return false;
				}
			}
		}

		for (String statusCondition : mStatusConditions.keySet())
		{
			if (!statusMap.containsKey(statusCondition))
			{
				return false;
			}
			else
			{
				HashSet<Integer> conditionHash = mStatusConditions.get(statusCondition);

				if (!conditionHash.contains(statusMap.get(statusCondition).intValue()))
				{
					return false;
				}
			}
		}

		return true;
	}

	public ArrayList<Integer> getBlackListFor(String operation)
	{	
        // Returns the stored list itself, which the setting then holds; unknown operations get a
        // new empty list.
        return mAffected.containsKey(operation) ? mAffected.get(operation) : new ArrayList<Integer>();
	}

	public void addSettingCondition(String operation, int value)
	{
		HashSet<Integer> conditionHash = mSettingConditions.get(operation);

		if (conditionHash == null)
		{
			conditionHash = new HashSet<Integer>();
			mSettingConditions.put(operation, conditionHash);
		}

		// Repeated calls for the same operation widen the set of accepted values.
		conditionHash.add(value);
	}

	public void addStatusCondition(String operation, int value)
	{
		HashSet<Integer> conditionHash = mStatusConditions.get(operation);

		if (conditionHash == null)
		{
			conditionHash = new HashSet<Integer>();
			mStatusConditions.put(operation, conditionHash);
		}

		conditionHash.add(value);
	}

	public void addAffected(String operation, ArrayList<Integer> blackValues)
	{
		// Replaces any earlier list for the same operation.
		mAffected.put(operation, blackValues);
	}

	public int getId()
	{
		return mId;
	}

	public Map<String, HashSet<Integer>> getStatusConditions()
	{
		return mStatusConditions;
	}
}
