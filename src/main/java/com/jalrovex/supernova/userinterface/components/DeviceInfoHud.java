/*
 * An empty HudWindow subclass that adds no fields or methods.
 */
package com.jalrovex.supernova.userinterface.components;

import com.explodingpixels.macwidgets.HudWindow;

public class DeviceInfoHud extends HudWindow {
}
