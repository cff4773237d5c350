/*
 * Decides whether photo-plus-video and continuous shot are enabled: each needs its setting's
 * selected value above zero and no camera blacklist filter blocking its operation.
 */
package com.torterex.wsdk.domain.camera;

import com.torterex.wsdk.domain.camera.setting.model.SettingBlackList;

import java.util.HashMap;
import java.util.List;

public class SettingHelper {

    public static boolean isPhotoPlusVideoEnabled(GoProCamera camera) {
        return camera.getSettingSelectedValue("7") > 0 && isFeatureAllowed(camera, "camera/PN");
    }
    public static boolean isContinuousShotEnabled(GoProCamera camera) {
        return camera.getSettingSelectedValue("18") > 0 && isFeatureAllowed(camera, "camera/CS");
    }

    /**
     * Returns false at the first filter that affects the operation and is valid for the current
     * extended settings and statuses; with no such filter, or an empty list, returns true.
     */
    private static boolean isFeatureAllowed(GoProCamera camera, String cameraOperation) {
        HashMap<String, Number> settingValues = camera.getExtendedSettings();
        HashMap<String, Number> statusValues = camera.getStatuses();
        List<SettingBlackList> blackLists = camera.getFilters();

        for (SettingBlackList blackList : blackLists) {
            if (blackList.isAffecting(cameraOperation)) {
                if (blackList.isValidFor(settingValues, statusValues)) {
                    return false;
                }
            }
        }
        return true;
    }
}
