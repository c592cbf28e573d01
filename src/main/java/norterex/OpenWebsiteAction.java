/*
 * Menu action that opens a fixed product website in the browser; create sets its name and tooltip,
 * both built from the secondary application path.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class OpenWebsiteAction extends OpenUrlAction {

	/**
	 * Computed once, when the class is loaded.
	 */
	public static final String siteName = AppLocations.getSecondaryPath() + " Website";
	public static final String siteDescription = "Open the " + AppLocations.getSecondaryPath() + " website.";

	public static UiAction create(DialogParent node) {
		UiAction action = new OpenWebsiteAction(node);

		action.setName(siteName);
		action.setToolTip(siteDescription);

		return action;
	}

	public OpenWebsiteAction(@NotNull DialogParent node) {
		super(null, "http://www.vendor.example/product", "Open Browser", node);
	}
}
