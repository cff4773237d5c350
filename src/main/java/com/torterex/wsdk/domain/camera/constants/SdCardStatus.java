/*
 * Maps integer SD card status codes to named states; lookup by code falls back to Unknown.
 */
package com.torterex.wsdk.domain.camera.constants;

public enum SdCardStatus
{
    Unknown(-1),
    OK(0),
    Full(1),
    Missing(2),
    Error(3),
    Busy(4);

    private final int mValue;

    SdCardStatus(final int newValue)
    {
        mValue = newValue;
    }

    /**
     * Linear scan over values(); a code with no match, e.g. 5, returns Unknown, the same as -1.
     */
    public static SdCardStatus fromValue(final int value)
    {
        for (SdCardStatus type : SdCardStatus.values())
        {
            if (type.getValue() == value)
            {
                return type;
            }
        }
        return Unknown;
    }

    int getValue()
    {
        return mValue;
    }
}
