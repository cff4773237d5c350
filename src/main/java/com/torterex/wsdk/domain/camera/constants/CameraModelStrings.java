/*
 * Holds the model strings a camera reports and maps each one to a readable display name through
 * toDisplayString; the constants double as the switch labels, so a value added to the class also
 * needs its own case to be recognized.
 */
package com.torterex.wsdk.domain.camera.constants;

public class CameraModelStrings
{
    public static final String HD2_01 = "HD2.01";
    public static final String HD2_08 = "HD2.08";
    public static final String HD3_01 = "HD3.01";
    public static final String HD3_02 = "HD3.02";
    public static final String HD3_03 = "HD3.03";
    public static final String HD3_09 = "HD3.09";
    public static final String HD3_10 = "HD3.10";
    public static final String HD3_11 = "HD3.11";
    public static final String HD4_01 = "HD4.01";
    public static final String HD4_02 = "HD4.02";
    public static final String HD3_20 = "HD3.20";
    public static final String HD3_21 = "HD3.21";
    public static final String HX1_01 = "HX1.01";
    public static final String HD3_22 = "HD3.22";
    public static final String HD5_02 = "HD5.02";
    public static final String HD5_03 = "HD5.03";

    /**
     * Matching is an exact, case-sensitive String.equals on the constants. Anything unmatched,
     * including an empty string, returns the default, and a null argument throws
     * NullPointerException because a switch on a String dereferences it.
     */
    public static final String toDisplayString(String modelString)
    {
        // Default kept when no case matches, e.g. lower-case "hd2.01" misses HD2_01 because
        // matching is case-sensitive.
        String result = "Unknown";

        switch (modelString)
        {
            case HD2_01:
                result = "Hero2";
                break;
            case HD2_08:
                result = "Hero2 Plus";
                break;
            case HD3_01:
                result = "Hero3 White";
                break;
            // HD3_09 returns the same name as HD3_01, so two model strings share one display name
            // and a name can't be mapped back to a single model string.
            case HD3_09:
                result = "Hero3 White";
                break;
            case HD3_02:
                result = "Hero3 Silver";
                break;
            case HD3_03:
                result = "Hero3 Black";
                break;
            case HD3_10:
                result = "Hero3+ Silver";
                break;
            case HD3_11:
                result = "Hero3+ Black";
                break;
            case HD4_01:
                result = "Hero4 Silver";
                break;
            case HD4_02:
                result = "Hero4 Black";
                break;
            // Case order differs from declaration order here, which has no effect because every
            // label is a distinct constant and each case ends in a break.
            case HX1_01:
                result = "Hero4 Session";
                break;
            case HD3_20:
                result = "Hero";
                break;
            case HD3_21:
                result = "Hero+ LCD";
                break;
            case HD3_22:
                result = "Hero+";
                break;
            case HD5_02:
                result = "Hero5 Black";
                break;
            case HD5_03:
                result = "Hero5 Session";
                break;
        }

        return result;
    }
}
