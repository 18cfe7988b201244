// Stand-in for Nokia's device API (com.nokia.mid.ui.DeviceControl), which no package registry serves.
// The emulated phone has no backlight or vibrator to drive, so both calls do nothing.
package com.nokia.mid.ui;

public class DeviceControl {
	/**
	 * Does nothing here; Nokia's class sets the backlight level.
	 */
	public static void setLights(int light, int level) {
	}

	public static void startVibra(int frequency, long duration) {
	}
}
