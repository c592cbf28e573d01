/*
 * Checked exception with a fixed message for cancelled password-store access.
 */
package norterex;

public class PasswordAccessCancelledException extends Exception {
	public PasswordAccessCancelledException() {
		super("Access to password store cancelled.");
	}
}
