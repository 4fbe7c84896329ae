package LanleRex;

import android.os.Build;

/** The device's build facts the root checks read. */
public final class BuildInfo {
	private BuildInfo() {
	}

	/** The tags the system image was built with (Build.TAGS), "" when the device reports none. */
	public static String getBuildTags() {
		return Build.TAGS != null ? Build.TAGS : "";
	}
}
