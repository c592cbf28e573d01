/*
 * Static source of the update feature's user-visible texts. The two label getters add an ellipsis
 * to the base check texts through DialogStrings.
 */
package norterex;

import java.text.DateFormat;
import java.util.Date;

public class UpdateStrings {
    public static String getCheckNewVersionLabel() {
        return DialogStrings.appendEllipsis(checkNewVersionText());
    }




    public static String getCheckLatestBuildLabel() {
        return DialogStrings.appendEllipsis(checkLatestBuildText());
    }




    public static String checkNewVersionText() {
        return "Check for New Version";
    }




    public static String checkLatestBuildText() {
        return "Check for Latest Build";
    }




	/**
	 * Same text as checkNewVersionText but a separate method, so changing one leaves the other
	 * unchanged.
	 */
	public static String checkNewVersionTitle() {
		return "Check for New Version";
	}




    /**
     * The update check as running text names it.
     */
    public static String getUpdateCheckName() {
        return "update check";
    }




    /**
     * Date style and locale come entirely from the caller's DateFormat; this method adds only the
     * surrounding sentence.
     */
    public static String formatLastCheckMessage(Date lastCheck, DateFormat format) {
        return "The last check was performed on " + format.format(lastCheck) + ".";
    }




	public static String autoDownloadLabel() {
		return "Automatically download program updates";
	}




	public static String confirmLatestBuildMessage() {
		return "Are you sure to download the latest build?";
	}




	public static String latestBuildWarning() {
		return "Only use the latest build if requested by the support team.";
	}




	public static String getLatestBuildButtonLabel() {
		return "Get Latest Build";
	}




	public static String upgradeButtonLabel() {
		return "Upgrade";
	}
}
