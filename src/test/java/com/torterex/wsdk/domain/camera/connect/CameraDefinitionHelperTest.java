/*
 * Feeds a camera description JSON through CameraDefinitionHelper.createCameraDefinition with a
 * label lookup and checks the resulting CameraDefinition. The checks cover settings version,
 * camera info, sections, one setting's labels, options and operation path, a capability and a
 * command path. The JSON declares version 5.0 with a single video section, while the result has
 * version 5.1 and four sections. So the settings come from the bundled resource, while the info
 * still comes from the camera. The lookup names only a few keys, which shows where the app's
 * labels replace the resource's.
 */
package com.torterex.wsdk.domain.camera.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torterex.wsdk.domain.camera.CameraCapability;
import com.torterex.wsdk.domain.camera.connect.model.CameraDefinition;
import com.torterex.wsdk.domain.camera.setting.ILabelLookup;
import com.torterex.wsdk.domain.camera.setting.model.GoProSetting;
import com.torterex.wsdk.domain.camera.setting.model.SettingSection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/** The settings model a camera's settings.json gives, with the app's labels. */
@RunWith(RobolectricTestRunner.class)
public class CameraDefinitionHelperTest {

    /** A HERO4 Black whose settings.json (5.0) is older than the bundled R.raw.hd4_02_5_settings (5.1). */
    private static final String CAMERA_JSON = "{\"version\": 5.0, \"info\": {\"model_number\": 13,"
            + " \"firmware_version\": \"HD4.02.05.00.00\", \"ap_ssid\": \"GP-cam\"},"
            + " \"settings\": [{\"id\": 2, \"display_name\": \"Resolution\", \"options\": [{\"value\": 9, \"display_name\": \"1080\"}]}],"
            + " \"sections\": [{\"key\": \"GPCAMERA_GROUP_VIDEO\", \"display_name\": \"Video\", \"setting_ids\": [2]}]}";

    /** Names what the app names, like CustomCameraSettingStrings. */
    private final ILabelLookup mLabels = new ILabelLookup() {
        @Override
        public String getLabel(String key) {
            // Null for every other key leaves the bundled name in place, as "Photo Settings" and
            // the other sections show; only key 7 and the video section key get the app's names.
            return "7".equals(key) ? "Colour" : "GPCAMERA_GROUP_VIDEO".equals(key) ? "Video (app)" : null;
        }

        @Override
        public String getOptionLabel(String optionKey) {
            // 7_2 is the only option key named; the options assertion shows one option of setting
            // 7 relabelled and the other keeping its bundled name.
            return "7_2".equals(optionKey) ? "Flat colour" : null;
        }
    };

    @Test
    public void olderCameraSettingsAreReplacedByTheBundledOnesWithTheAppsLabels() throws Exception {
        // The JSON is handed over as a UTF-8 byte stream, read as if it came from the camera.
        CameraDefinition camera = new CameraDefinitionHelper().createCameraDefinition(RuntimeEnvironment.getApplication(),
                new ByteArrayInputStream(CAMERA_JSON.getBytes(Charset.forName("UTF-8"))), mLabels);

        // A delta of 0 demands exactly 5.1f, the bundled version, not the camera's 5.0.
        assertEquals(5.1f, camera.Settings.Version, 0f);
        assertEquals("the camera's own info stays", "GP-cam", camera.getCameraInfo().getSsid());
        List<String> sections = new ArrayList<>();
        for (SettingSection section : camera.Settings.SettingSections) {
            sections.add(section.toString());
        }
        // Sections keep the bundled order; only the first takes the lookup's name.
        assertEquals("[Video (app), Photo Settings, Multi-Shot Settings, Setup]", sections.toString());

        // color stays null if no setting has key 7, and getDisplayName then throws; if several
        // matched, the last would win.
        GoProSetting color = null;
        for (GoProSetting setting : camera.Settings.SettingsFlatList) {
            if ("7".equals(setting.getKey())) {
                color = setting;
            }
        }
        assertEquals("Colour", color.getDisplayName());
        assertEquals("[GoPro Color, Flat colour]", color.getOptions().toString());
        assertEquals("/setting/7", color.getOperation());
        assertTrue(camera.getCapabilities().contains(CameraCapability.VARIABLE_LENGTH_LTP));
        assertEquals("/command/shutter", camera.getCommandMap().get("GPCAMERA_SHUTTER"));
    }
}
