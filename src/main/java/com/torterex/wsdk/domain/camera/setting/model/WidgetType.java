package com.torterex.wsdk.domain.camera.setting.model;

/**
 * How a setting or command is shown: a choice among options, or a web page.
 */
public enum WidgetType {
    Select,
    Webview
}
