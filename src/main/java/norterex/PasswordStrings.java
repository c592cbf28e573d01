/*
 * Static user-facing texts for the password settings. They cover names, master-password titles,
 * help and option labels, plus a warning built around the password file's location.
 */
package norterex;

import java.io.File;

public class PasswordStrings {
	public static String getPasswordsName() {
		return "Passwords";
	}

	public static String getPasswordsLabel() {
		return "Passwords";
	}

	public static String getMasterPasswordTitle() {
		return "Master Password";
	}

	public static String getMasterPasswordDescription() {
		return "Configure the master password for the encrypted password store";
	}

	public static String getMasterPasswordInfo() {
		return "The master password is used to protect passwords and passphrases which are used to authenticate with servers.";
	}

	public static String getChangeMasterPasswordTitle() {
		return "Change Master Password";
	}

	public static String getChangeMasterPasswordLabel() {
		// Built from the title so the two stay in step, with the ellipsis added by DialogStrings.
		return DialogStrings.appendEllipsis(getChangeMasterPasswordTitle());
	}

	public static String getChangeMasterPasswordHelp() {
		return "Change or reset the master password for the password store.";
	}

	public static String getUseMasterPasswordLabel() {
		return "Use the following master password";
	}

	public static String getMasterPasswordLabel() {
		return "Master Password";
	}

	public static String getRetypeAgainLabel() {
		return "Retype Again";
	}

	public static String getNoMasterPasswordLabel() {
		return "Don't use a master password";
	}

	public static String getNoMasterPasswordWarning(File file) {
		// The file is joined in by string concatenation, so its toString form appears in the text,
		// and a null file prints as "null".
		return "Not using a master password makes your passwords and passphrases readable for everyone who has access to the password file located at " + file + ". Use this option only if you are sure that this file is safe.";
	}
}
