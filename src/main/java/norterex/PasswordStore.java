package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The file that keeps stored passwords and passphrases, encrypted with a key derived from the
 * master password. Without a master password the empty password is used, so the file is as good
 * as plain text. The entries are only read after the store was unlocked with the master password;
 * until then the passphrases handed out by {@link #findPhrase(int)} know only their id.
 * <p>
 * File layout: magic, version, whether a master password is set, the number of entries, the
 * salt, the nonce and the encrypted entries (id and text of each).
 */
public final class PasswordStore implements ChangeListener2 {
	private static final Logger2 LOG = LoggerFactory.getLogger("sc.password.store");

	private static final int MAGIC = 0x4e525053;
	private static final int VERSION = 1;
	private static final int SALT_LENGTH = 16;
	private static final int NONCE_LENGTH = 12;
	private static final int KEY_ITERATIONS = 100000;
	private static final int KEY_BITS = 256;
	private static final int TAG_BITS = 128;

	private final File file;
	private final Map<Integer, StoredPassphrase> phrases = new HashMap<>();
	private final List<MasterPasswordListener> listeners = new ArrayList<>();
	private final SecureRandom random = new SecureRandom();

	/**
	 * What the file held when last read or written; null while there is no file.
	 */
	@Nullable
	private Header header;
	/**
	 * The master password once known ("" for none); null while the store is locked, or while a new
	 * store has no master password chosen yet.
	 */
	@Nullable
	private String masterPassword;
	private int nextId = 1;

	/**
	 * Opens the store kept in the file; its entries stay locked until the master password is
	 * given.
	 */
	@NotNull
	public static PasswordStore load(@NotNull File file) throws IOException {
		final PasswordStore store = new PasswordStore(file);
		store.header = readHeader(file);
		return store;
	}

	/**
	 * A new store that will be written to the file once it holds a password.
	 */
	@NotNull
	public static PasswordStore create(@NotNull File file) {
		return new PasswordStore(file);
	}

	private PasswordStore(@NotNull File file) {
		this.file = file;
	}

	@NotNull
	public File getFile() {
		return file;
	}

	/**
	 * Whether the password file exists.
	 */
	public synchronized boolean exists() {
		return header != null;
	}

	/**
	 * Whether the file holds at least one password.
	 */
	public synchronized boolean hasData() throws IOException, GeneralSecurityException {
		if (masterPassword != null && header == null) {
			return hasStoredText();
		}
		return header != null && header.entryCount > 0;
	}

	/**
	 * Whether a master password protects the stored passwords.
	 */
	public synchronized boolean isLocked() throws IOException, GeneralSecurityException {
		if (header != null) {
			return header.masterPasswordSet;
		}
		return masterPassword != null && !masterPassword.isEmpty();
	}

	public synchronized void addListener(@NotNull MasterPasswordListener listener) {
		listeners.add(listener);
	}

	/**
	 * A new passphrase of this store, not stored yet.
	 */
	@NotNull
	public synchronized CredentialStore addPhrase() {
		final StoredPassphrase phrase = new StoredPassphrase(nextId++, false, this);
		phrases.put(phrase.getPassphraseId(), phrase);
		return phrase;
	}

	/**
	 * The passphrase stored under the id; its text is known once the store is unlocked.
	 */
	@NotNull
	public synchronized CredentialStore findPhrase(int id) {
		StoredPassphrase phrase = phrases.get(id);
		if (phrase == null) {
			phrase = new StoredPassphrase(id, true, this);
			phrases.put(id, phrase);
			nextId = Math.max(nextId, id + 1);
		}
		return phrase;
	}

	/**
	 * Fails when no key can be made from the password, so it cannot become the master password.
	 */
	public void validatePassword(@NotNull String password) throws GeneralSecurityException {
		final byte[] salt = new byte[SALT_LENGTH];
		random.nextBytes(salt);
		deriveKey(password, salt);
	}

	/**
	 * Whether the password opens the stored passwords; without a file only the empty password
	 * does.
	 */
	public boolean checkPassword(@NotNull String password) throws IOException, GeneralSecurityException {
		final Header current;
		synchronized (this) {
			current = header;
		}
		if (current == null) {
			return password.isEmpty();
		}
		return decrypt(current, password) != null;
	}

	/**
	 * Encrypts the stored passwords with the new master password; the old one must open them.
	 */
	public synchronized void changePassword(@NotNull String oldPassword, @NotNull String newPassword) throws IOException, GeneralSecurityException {
		if (header != null) {
			final Map<Integer, String> entries = decrypt(header, oldPassword);
			if (entries == null) {
				throw new GeneralSecurityException("The current master password is wrong.");
			}
			takeEntries(entries);
		}
		masterPassword = newPassword;
		write(collectStoredText());
	}

	/**
	 * Drops every stored password and starts the store again with the new master password.
	 */
	public synchronized void resetWithPassword(@NotNull String newPassword) throws IOException, GeneralSecurityException {
		for (StoredPassphrase phrase : phrases.values()) {
			if (phrase.isLocked()) {
				phrase.setPassphrase(null);
				phrase.setStored(false);
			}
		}
		masterPassword = newPassword;
		write(new HashMap<>());
	}

	/**
	 * Writes the passphrases with the given ids that have a text. A locked store is left as it is:
	 * no password can have been stored or dropped without unlocking it first.
	 */
	public synchronized void writePhrases(@Nullable Set ids) throws IOException, GeneralSecurityException {
		if (masterPassword == null) {
			if (header != null) {
				LOG.debug("Password store is locked, nothing written.");
				return;
			}
			// A new store without a chosen master password can hold no password yet.
			if (!hasStoredText()) {
				return;
			}
			masterPassword = "";
		}

		final Map<Integer, String> entries = new HashMap<>();
		if (ids != null) {
			for (Object id : ids) {
				final StoredPassphrase phrase = phrases.get(id);
				if (phrase != null && phrase.getPassphrase() != null) {
					entries.put(phrase.getPassphraseId(), phrase.getPassphrase());
				}
			}
		}
		if (header == null && entries.isEmpty()) {
			return;
		}
		write(entries);
	}

	/**
	 * Makes the stored passwords available, asking through the operations for the master password
	 * (or, for a new store, for the master password to use), and tells the sink whether that
	 * worked. With forRemoval set, a new store is not asked for a master password, because
	 * dropping a password needs none.
	 */
	@Override
	public void apply(@Nullable Hunk hunk, boolean forRemoval, @NotNull ChangeSink sink) {
		final Hunk operations = hunk != null ? hunk : Hunk.NO_OP;
		final boolean locked;
		final boolean isNew;
		synchronized (this) {
			locked = masterPassword == null && header != null;
			isNew = masterPassword == null && header == null;
			if (!locked && !isNew) {
				sink.onSuccess();
				return;
			}
			if (isNew && forRemoval) {
				sink.onSuccess();
				return;
			}
			if (locked && !header.masterPasswordSet) {
				// Without a master password the entries open with the empty password.
				if (unlock("")) {
					sink.onSuccess();
				}
				else {
					sink.onFailure();
				}
				return;
			}
		}

		if (locked) {
			operations.ensureAccess(this, new PasswordConsumer(sink) {
				@Override
				boolean accept(@NotNull String password) {
					if (!unlock(password)) {
						return false;
					}
					fireMasterPasswordEntered();
					return true;
				}
			});
		}
		else {
			operations.requestAccess(this, new PasswordConsumer(sink) {
				@Override
				boolean accept(@NotNull String password) {
					synchronized (PasswordStore.this) {
						masterPassword = password;
					}
					return true;
				}
			});
		}
	}

	/**
	 * Unlocks the store if it is not yet, waiting for the operations' answer; must not run on the
	 * UI thread, which the operations use to ask.
	 */
	@Override
	public boolean canApply(@Nullable Hunk hunk) {
		UiThread.checkNoSwtThread();
		synchronized (this) {
			if (masterPassword != null || header == null) {
				return true;
			}
			if (!header.masterPasswordSet) {
				return unlock("");
			}
		}

		final AtomicBoolean result = new AtomicBoolean();
		final CountDownLatch done = new CountDownLatch(1);
		UiThread.asyncExec(() -> apply(hunk, false, new ChangeSink() {
			@Override
			public void onSuccess() {
				result.set(true);
				done.countDown();
			}

			@Override
			public void onFailure() {
				done.countDown();
			}
		}));
		try {
			done.await();
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
		return result.get();
	}

	@Override
	public synchronized String toString() {
		return file + " (locked=" + (masterPassword == null) + ", phrases=" + phrases.size() + ")";
	}

	private synchronized boolean unlock(@NotNull String password) {
		if (header == null) {
			masterPassword = password;
			return true;
		}
		try {
			final Map<Integer, String> entries = decrypt(header, password);
			if (entries == null) {
				return false;
			}
			takeEntries(entries);
			masterPassword = password;
			return true;
		}
		catch (IOException | GeneralSecurityException e) {
			LOG.error("Could not read password store " + file, e);
			return false;
		}
	}

	private void fireMasterPasswordEntered() {
		final List<MasterPasswordListener> copy;
		synchronized (this) {
			copy = new ArrayList<>(listeners);
		}
		for (MasterPasswordListener listener : copy) {
			listener.masterPasswordEntered();
		}
	}

	/**
	 * Gives the read texts to their passphrases; texts set in this session are kept.
	 */
	private void takeEntries(@NotNull Map<Integer, String> entries) {
		for (Map.Entry<Integer, String> entry : entries.entrySet()) {
			final StoredPassphrase phrase = (StoredPassphrase) findPhrase(entry.getKey());
			if (phrase.getPassphrase() == null) {
				phrase.setPassphrase(entry.getValue());
			}
		}
	}

	private boolean hasStoredText() {
		return !collectStoredText().isEmpty();
	}

	@NotNull
	private Map<Integer, String> collectStoredText() {
		final Map<Integer, String> entries = new HashMap<>();
		for (StoredPassphrase phrase : phrases.values()) {
			if (phrase.isLocked() && phrase.getPassphrase() != null) {
				entries.put(phrase.getPassphraseId(), phrase.getPassphrase());
			}
		}
		return entries;
	}

	private void write(@NotNull Map<Integer, String> entries) throws IOException, GeneralSecurityException {
		final String password = masterPassword != null ? masterPassword : "";
		final byte[] salt = new byte[SALT_LENGTH];
		final byte[] nonce = new byte[NONCE_LENGTH];
		random.nextBytes(salt);
		random.nextBytes(nonce);

		final ByteArrayOutputStream plain = new ByteArrayOutputStream();
		final DataOutputStream plainOut = new DataOutputStream(plain);
		plainOut.writeInt(entries.size());
		for (Map.Entry<Integer, String> entry : entries.entrySet()) {
			plainOut.writeInt(entry.getKey());
			plainOut.writeUTF(entry.getValue());
		}
		plainOut.flush();

		final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, deriveKey(password, salt), new GCMParameterSpec(TAG_BITS, nonce));
		final byte[] encrypted = cipher.doFinal(plain.toByteArray());

		final Header written = new Header(!password.isEmpty(), entries.size(), salt, nonce, encrypted);
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(MAGIC);
		out.writeInt(VERSION);
		out.writeBoolean(written.masterPasswordSet);
		out.writeInt(written.entryCount);
		out.write(salt);
		out.write(nonce);
		out.writeInt(encrypted.length);
		out.write(encrypted);
		out.flush();

		final File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null) {
			Files.createDirectories(dir.toPath());
		}
		final File temp = new File(dir, file.getName() + ".tmp");
		Files.write(temp.toPath(), bytes.toByteArray());
		try {
			Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		}
		catch (AtomicMoveNotSupportedException e) {
			Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		header = written;
	}

	/**
	 * The entries of the file, or null when the password does not open them.
	 */
	@Nullable
	private static Map<Integer, String> decrypt(@NotNull Header header, @NotNull String password) throws IOException, GeneralSecurityException {
		final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, deriveKey(password, header.salt), new GCMParameterSpec(TAG_BITS, header.nonce));
		final byte[] plain;
		try {
			plain = cipher.doFinal(header.encrypted);
		}
		catch (AEADBadTagException e) {
			return null;
		}

		final DataInputStream in = new DataInputStream(new ByteArrayInputStream(plain));
		final int count = in.readInt();
		final Map<Integer, String> entries = new HashMap<>();
		for (int i = 0; i < count; i++) {
			final int id = in.readInt();
			entries.put(id, in.readUTF());
		}
		return entries;
	}

	@Nullable
	private static Header readHeader(@NotNull File file) throws IOException {
		if (!file.isFile()) {
			return null;
		}
		try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(file.toPath())))) {
			if (in.readInt() != MAGIC) {
				throw new IOException("'" + file + "' is no password store.");
			}
			final int version = in.readInt();
			if (version != VERSION) {
				throw new IOException("The password store '" + file + "' has the unknown version " + version + ".");
			}
			final boolean masterPasswordSet = in.readBoolean();
			final int entryCount = in.readInt();
			final byte[] salt = new byte[SALT_LENGTH];
			in.readFully(salt);
			final byte[] nonce = new byte[NONCE_LENGTH];
			in.readFully(nonce);
			final int length = in.readInt();
			if (length < 0 || length > in.available()) {
				throw new IOException("The password store '" + file + "' is damaged.");
			}
			final byte[] encrypted = new byte[length];
			in.readFully(encrypted);
			return new Header(masterPasswordSet, entryCount, salt, nonce, encrypted);
		}
	}

	@NotNull
	private static SecretKeySpec deriveKey(@NotNull String password, @NotNull byte[] salt) throws GeneralSecurityException {
		final PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, KEY_ITERATIONS, KEY_BITS);
		try {
			final byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
			return new SecretKeySpec(key, "AES");
		}
		finally {
			spec.clearPassword();
		}
	}

	/**
	 * The content of the password file as read or last written.
	 */
	private static final class Header {
		final boolean masterPasswordSet;
		final int entryCount;
		final byte[] salt;
		final byte[] nonce;
		final byte[] encrypted;

		Header(boolean masterPasswordSet, int entryCount, byte[] salt, byte[] nonce, byte[] encrypted) {
			this.masterPasswordSet = masterPasswordSet;
			this.entryCount = entryCount;
			this.salt = salt;
			this.nonce = nonce;
			this.encrypted = encrypted;
		}
	}

	/**
	 * Receives the password the user gave: success when it is accepted, failure when the user
	 * cancelled or it is not accepted.
	 */
	private abstract static class PasswordConsumer implements FlushingConsumer {
		private final ChangeSink sink;
		private boolean answered;

		PasswordConsumer(@NotNull ChangeSink sink) {
			this.sink = sink;
		}

		abstract boolean accept(@NotNull String password);

		@Override
		public void consume(@NotNull Object password) {
			if (answered) {
				return;
			}
			answered = true;
			if (accept((String) password)) {
				sink.onSuccess();
			}
			else {
				sink.onFailure();
			}
		}

		@Override
		public void flush() {
			if (answered) {
				return;
			}
			answered = true;
			sink.onFailure();
		}
	}
}
