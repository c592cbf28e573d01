package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A private key file, for SSH or an SSL client certificate, together with the store of its
 * passphrase. The credential store keeps one of these per key file and the credentials that use
 * the key refer to it.
 */
public final class KeyFileCredential implements Persistable {

	private static final String FILE_KEY = "file";
	private static final String PASSPHRASE_KEY = "passphrase";

	@NotNull
	private final AppContext2 context;

	@Nullable
	private File file;

	@NotNull
	private CredentialStore passphrase;

	/**
	 * Creates a credential without a file, to be filled by {@link #readFrom(ValueReader)}.
	 */
	@NotNull
	public static KeyFileCredential create(@NotNull AppContext2 context) {
		return new KeyFileCredential(context, null);
	}

	@NotNull
	public static KeyFileCredential create(@NotNull AppContext2 context, @NotNull File file) {
		return new KeyFileCredential(context, file);
	}

	private KeyFileCredential(@NotNull AppContext2 context, @Nullable File file) {
		this.context = context;
		this.file = file;
		this.passphrase = context.getStoredPassphrase();
	}

	/**
	 * The key file.
	 */
	@Nullable
	public synchronized File getValue() {
		return file;
	}

	/**
	 * The store of the key's passphrase.
	 */
	@NotNull
	public synchronized CredentialStore getPassphrase() {
		return passphrase;
	}

	/**
	 * Whether the credential names a key file; one read without a file is dropped.
	 */
	public synchronized boolean isValid() {
		return file != null;
	}

	/**
	 * Whether the key can be used: its file exists.
	 */
	public synchronized boolean getIcon() {
		return file != null && file.isFile();
	}

	public synchronized boolean matchesFile(@NotNull File other) {
		return file != null && file.getAbsoluteFile().equals(other.getAbsoluteFile());
	}

	@Override
	public synchronized void writeTo(@NotNull ValueWriter writer) throws DataException {
		writer.putString(FILE_KEY, file != null ? file.getPath() : null);
		context.savePassphrase(writer, PASSPHRASE_KEY, passphrase);
	}

	@Override
	public synchronized void readFrom(@NotNull ValueReader reader) throws DataException {
		final String path = reader.getString(FILE_KEY, null);
		file = path != null ? new File(path) : null;
		final CredentialStore stored = context.loadPassphrase(reader, PASSPHRASE_KEY);
		if (stored != null) {
			passphrase = stored;
		}
	}

	@Override
	public String toString() {
		return String.valueOf(file);
	}
}
