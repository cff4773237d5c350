package com.torterex.wsdk.domain.camera;

/**
 * Helper class for obtaining information about the camera battery.
 * Supports Hero2 and Mavericks battery values.
 */
class CameraBatteryHelper {

    /**
     * Shared with the owning camera; every reading is taken live from it, so nothing here is
     * cached.
     */
    private final GoProCamera mCamera;

    public CameraBatteryHelper(GoProCamera camera) {
        mCamera = camera;
    }

    /**
     * Return true if the camera battery is empty.
     *
     * @return true if the camera battery is empty, false otherwise
     */
    public boolean isCameraBatteryLow() {
        return isCameraBatteryLow(getCameraBatteryLevel());
    }

    public boolean isSecondaryCameraBatteryLow() {
        return isCameraBatteryLow(mCamera.getSecondaryCameraBatteryLevel());
    }

    private boolean isCameraBatteryLow(int level) {
        // Zero or any negative value counts as low, so an empty reading and a negative raw
        // constant both report low.
        return level <= 0;
    }

    /**
     * @return a constant value where 0 = empty battery.
     */
    public int getCameraBatteryLevel() {
        //Use the battery level constant as a fallback when no percentage is available
        int cameraBatteryLevelPercent = mCamera.getCameraBatteryLevelFineGrained();
        // A negative fine-grained value means no percentage is known, so the model-specific
        // constant is used instead. For example, 55% maps to level 2. The constant can also be 4
        // (charging), which is above the 0-3 range.
        return cameraBatteryLevelPercent >= 0 ? batteryPercentToLevel(cameraBatteryLevelPercent) : getCameraBatteryLevelConstant();
    }

    /**
     * @return integer percentage, or -1 if fails.
     */
    public int getCameraBatteryLevelPercentage() {
        int cameraBatteryLevelPercent = mCamera.getCameraBatteryLevelFineGrained();
        if (cameraBatteryLevelPercent < 0) {
            final int batteryLevelConstant = getCameraBatteryLevelConstant();
            // Gives the top percent of the constant's band, so the result is an upper bound: level
            // 1 reads as 40 even when the real charge was 11%.
            cameraBatteryLevelPercent = batteryLevelConstantToPercent(batteryLevelConstant);
        }
        return cameraBatteryLevelPercent;
    }

    /**
     * @return true if the camera is charging.
     */
    public boolean isCharging() {
        // Only constant 4 means charging. A known fine-grained percentage never changes this
        // result.
        return 4 == getCameraBatteryLevelConstant();
    }

    /**
     * @return Implementation-specific battery level value.
     */
    private int getCameraBatteryLevelConstant() {
        switch (mCamera.getModel()) {
            case 1:
                return getCameraBatteryLevelHero2();
            default:
                //handle 0-4 camera battery only for non-hero 2 cameras.
                return getCameraBatteryLevelMavericks();
        }
    }

    private int getCameraBatteryLevelMavericks() {
        return mCamera.getCameraBatteryLevelRaw();
    }

    /**
     * Used for Hero2 cameras
     */
    private int getCameraBatteryLevelHero2() {
        int level = 4; //charging, or above the highest voltage threshold
        final int batteryLevelRaw = mCamera.getCameraBatteryLevelRaw();
        // With bit 0x80 set, level stays 4. Otherwise raw 30 gives 30*178/100+846 = 899, which is
        // level 1. Raw 101 or more exceeds 1024 and also stays 4.
        if ((batteryLevelRaw & 0x80) == 0) { //mask charge bit
            final int height_div=(batteryLevelRaw);
            final int height_div1=(height_div*178/100)+846;
            if (height_div1 <= 888) {
                level = 0;
            } else if (height_div1 <= 911) {
                level = 1;
            } else if (height_div1 <= 949) {
                level = 2;
            } else if (height_div1 <= 1024) {
                level = 3;
            }
        }
        return level;
    }

    /**
     * @return Convert a percentage (0-100) to an integer 0 for empty through 3 for max
     */
    private int batteryPercentToLevel(int batteryLevelPercent) {
        //battery level of 0 means the battery is empty
        //therefore it's essential that level be 0 when the battery is empty
        //otherwise the client may falsely assume a battery level is available when it isn't.
        int level;
        // Bands are 0-10 to 0, 11-40 to 1, 41-70 to 2 and above 70 to 3. This means 10% already
        // reads as empty.
        if (batteryLevelPercent <= 10) { //battery considered empty
            level = 0;
        } else if (batteryLevelPercent <= 40) {
            level = 1;
        } else if (batteryLevelPercent <= 70) {
            level = 2;
        } else {
            //we'll consider any value over 70% full
            level = 3;
        }
        return level;
    }

    /**
     * @return Reverse effects of batteryPercentToLevel
     */
    private int batteryLevelConstantToPercent(int batteryLevelConstant) {
        int percent;
        //Caution: numeric constant changes based on whether the camera is hero2 vs mavericks
        switch (batteryLevelConstant) {
            // Each level maps to the top of its band in batteryPercentToLevel, so a round trip is
            // stable: 40 gives 1, which gives 40.
            case 0:
                percent = 10;
                break;
            case 1:
                percent = 40;
                break;
            case 2:
                percent = 70;
                break;
            case 3:
            case 4:
                percent = 100;
                break;
            default:
                //bad value
                percent = -1;
                break;
        }
        return percent;
    }
}
