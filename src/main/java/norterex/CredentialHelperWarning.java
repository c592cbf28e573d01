/*
 * Notification telling the user that credential.helper is configured, naming the defining file
 * when it is known, and giving instructions to disable it. The instructions depend on the stored
 * flags: for a system file the user config gets an empty override, for another known file the
 * helper line is commented out, and with no known file no instructions are shown. Every rendering
 * ends with remind-later, separator and never-again links.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

class CredentialHelperWarning extends Notification {
	/**
	 * Null when the defining file could not be determined.
	 */
	final File configFile;
	/**
	 * Set when the defining file's path contains /etc/.
	 */
	final boolean systemConfig;
	final File userConfigFile;
	final CredentialHelperAuthenticator owner;

	CredentialHelperWarning(CredentialHelperAuthenticator owner, String id, String groupId, String title, Severity2 severity, NotificationGroup group, boolean closable, ItemObserver observer, File configFile, boolean systemConfig, File userConfigFile) {
		super(id, groupId, title, severity, group, closable, observer);
		this.owner = owner;
		this.configFile = configFile;
		this.systemConfig = systemConfig;
		this.userConfigFile = userConfigFile;
	}

	@Override
	public void render(@NotNull TextAttributes text) {
		if (text == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else {
			text.setLinkData("NorteRex has detected that ");
			text.setText("credential.helper");
			text.setLinkData(" is configured in ");
			if (this.configFile != null) {
				text.setLinkData("config file ");
				text.setLinkData(PathPrefixMap.toDisplayPath(this.configFile));
			} else {
				text.setLinkData("one of your config files");
			}

			text.setLinkData(".");
			text.ensureTrailingNewlines(2);
			text.setLinkData("This excludes NorteRex from the authentication process what sometimes results in problems.");
			text.setLinkData(" In case you are encountering strange errors or unexpected dialog popups, try to disable this configuration and let NorteRex handle the authentication itself.");
			text.ensureTrailingNewlines(2);
			// A system file is left untouched; the user is told to put an empty helper= under
			// [credential] at the top of the user config instead.
			if (this.systemConfig) {
				text.setLinkData("To disable this configuration, open your user config at ");
				text.setLinkData(PathPrefixMap.toDisplayPath(this.userConfigFile));
				text.setLinkData(" and ");
				text.setText("prepend");
				text.setLinkData(" following lines:");
				text.ensureTrailingNewlines(2);
				text.setText("[credential]");
				text.ensureTrailingNewlines(1);
				text.setText("  helper=");
			} else if (this.configFile != null) {
				text.setLinkData("To disable this configuration, open the above config file, locate the ");
				text.setText("[credential]");
				text.setLinkData("-section and comment out the ");
				text.setText("helper=");
				text.setLinkData(" line using ");
				text.setText("#");
			}

			// Runs whether or not instructions were shown.
			text.ensureTrailingNewlines(2);
			this.renderRemindLater(text);
			this.renderSeparator(text);
			this.renderNeverAgain(text);
		}
	}

	@Override
	protected void remindLater() {
		this.scheduleReminder(1);
	}
}
