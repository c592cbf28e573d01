/*
 * Fallback AppContext2 whose default and loaded value is LineStyles.INSTANCE in every case; it
 * persists nothing and reports ensureUnlocked as false for any hunk.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class DefaultStyleResolver implements AppContext2 {
    @Override
    public CredentialStore getStoredPassphrase() {
        return LineStyles.INSTANCE;
    }

    @Override
    public boolean ensureUnlocked(Hunk hunk) {
        return false;
    }

    @Override
    public void savePassphrase(@NotNull ValueWriter writer, @NotNull String key, CredentialStore value) {
        // Only rejects a null writer or key; nothing is written.
        if (writer == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (key == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
    }

    @Override
    public CredentialStore loadPassphrase(@NotNull ValueReader reader, @NotNull String key) {
        // The reader is never consulted, and any non-null key yields LineStyles.INSTANCE.
        if (reader == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (key == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            return LineStyles.INSTANCE;
        }
    }
}
