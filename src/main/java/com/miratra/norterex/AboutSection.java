package com.miratra.norterex;

import norterex.SystemProps;

/**
 * Feature switch for the macOS URL handler: the handler is registered at launch unless the system
 * property "osx.urlHandler" is set to false.
 */
public class AboutSection {

	/** @return whether the URL handler is registered on macOS */
	public boolean isEnabled() {
		return SystemProps.getBooleanProperty("osx.urlHandler", true);
	}
}
