/*
 * Separate entry point for the updater: it sets the system-property prefix and the application
 * identity, then hands the arguments to AppFrameworkBridge to run the update.
 */
package com.miratra.norterex;

import norterex.AppLocations;
import norterex.BuildInfo5;
import norterex.SystemProps;

public class NorteRexUpdater {

	public static void main(final String[] args) {
		SystemProps.setPrefix("norterex");
		AppLocations.initialize("NorteRex", "NorteRex", "support@vendor.example", "sales@vendor.example", "examplevendor", "examplevendor");
		new AppFrameworkBridge(BuildInfo5.getInstance()).runUpdate(args);
	}
}
