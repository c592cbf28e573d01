/*
 * Contract for a password store: lock and enable flags, the current password (never null), and
 * request, store, clear and presence checks per hunk. The request, store and clear operations
 * report their outcome to a ChangeSink.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CredentialStore {
	boolean isLocked();

	boolean isEnabled();

	@NotNull
	String getPassword();

	void setPassword(@Nullable String string);

	void requestPassword(@Nullable Hunk hunk, @NotNull ChangeSink changeSink);

	void storePassword(@Nullable Hunk hunk, @NotNull ChangeSink changeSink);

	void clearPassword(@Nullable Hunk hunk, @NotNull ChangeSink changeSink);

	boolean hasPassword(@Nullable Hunk hunk);
}
