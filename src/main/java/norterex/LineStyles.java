/*
 * Singleton CredentialStore that keeps nothing. It reports unlocked and disabled, returns an empty
 * password and ignores setPassword. It claims a password exists for any hunk, and it finishes
 * every request, store and clear by calling onSuccess at once.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class LineStyles implements CredentialStore {
	public static final CredentialStore INSTANCE = new LineStyles();

	private LineStyles() {
	}

	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	@NotNull
	public String getPassword() {
		return "";
	}

	@Override
	public void setPassword(String string) {
	}

	@Override
	public void requestPassword(Hunk hunk, @NotNull ChangeSink changeSink) {
		changeSink.onSuccess();
	}

	@Override
	public void storePassword(Hunk hunk, @NotNull ChangeSink changeSink) {
		changeSink.onSuccess();
	}

	@Override
	public void clearPassword(Hunk hunk, @NotNull ChangeSink changeSink) {
		changeSink.onSuccess();
	}

	@Override
	public boolean hasPassword(Hunk hunk) {
		return true;
	}
}
