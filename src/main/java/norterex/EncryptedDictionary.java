/*
 * Wraps a PasswordStore, either loaded from a file or created for one, and exposes it through the
 * AppContext2 operations plus lock, unlock and listener helpers. Most calls delegate straight to
 * the store. Saving passphrases hands over a pending set that beginPending creates, and
 * commitPending writes that set into the store, so saves are expected to run between those two
 * calls.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EncryptedDictionary implements AppContext2 {

	private final PasswordStore store;
	/**
	 * Null until beginPending runs; the same set is passed to every savePassphrase call and then
	 * written by commitPending.
	 */
	private Set pendingWords;

	public static EncryptedDictionary load(@NotNull File file) throws IOException {
		return new EncryptedDictionary(PasswordStore.load(file));
	}

	public static EncryptedDictionary create(@NotNull File file) {
		return new EncryptedDictionary(PasswordStore.create(file));
	}

	private EncryptedDictionary(@NotNull PasswordStore base) {
		store = base;
	}

	@Override
	public CredentialStore getStoredPassphrase() {
		return store.addPhrase();
	}

	@Override
	public void savePassphrase(@NotNull ValueWriter writer, @NotNull String prefix, CredentialStore dictionary) {
		// The passed credential must be a StoredPassphrase, or the cast throws ClassCastException.
		StoredPassphrase.saveReference(writer, prefix, (StoredPassphrase) dictionary, pendingWords);
	}

	@Override
	@Nullable
	public CredentialStore loadPassphrase(@NotNull ValueReader reader, @NotNull String prefix) throws DataException {
		return StoredPassphrase.load(prefix, reader, store);
	}

	@Override
	public boolean ensureUnlocked(Hunk config) {
		return store.canApply(config);
	}

	public void addListener(@NotNull MasterPasswordListener listener) {
		store.addListener(listener);
	}

	public boolean isLocked() throws IOException, GeneralSecurityException {
		// True only when the store holds data and the store's own isLocked returns false, so an
		// empty store yields false.
		return store.hasData() && !store.isLocked();
	}

	public void unlock(@Nullable Hunk config, @NotNull ChangeSink listener) {
		store.apply(config, false, listener);
	}

	public void beginPending() {
		pendingWords = new HashSet();
	}

	public void commitPending() throws IOException, GeneralSecurityException {
		store.writePhrases(pendingWords);
	}

	@NotNull
	public UiAction createDictionary(@NotNull DialogParent owner) {
		return new ChangeMasterPasswordAction(store, owner);
	}
}
