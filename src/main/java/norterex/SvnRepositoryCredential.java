package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The user name and password store for a Subversion authentication realm. Only credentials the
 * user trusted in this session, or that were loaded complete, are saved.
 */
public final class SvnRepositoryCredential implements Persistable, RealmCredential {

	private static final String REALM_KEY = "realm";
	private static final String USER_KEY = "user";
	private static final String PASSWORD_KEY = "password";

	@NotNull
	private final AppContext2 context;
	@Nullable
	private String realm;
	@Nullable
	private String userName;
	@NotNull
	private CredentialStore password;
	private boolean trusted;

	/**
	 * Creates a credential without realm and user, to be filled by {@link #readFrom(ValueReader)}.
	 */
	@NotNull
	public static SvnRepositoryCredential create(@NotNull AppContext2 context) {
		return new SvnRepositoryCredential(context);
	}

	private SvnRepositoryCredential(@NotNull AppContext2 context) {
		this.context = context;
		this.password = context.getStoredPassphrase();
	}

	@Nullable
	public synchronized String getRealm() {
		return realm;
	}

	@Nullable
	public synchronized String getUserName() {
		return userName;
	}

	/**
	 * @return whether both the realm and the user name are known
	 */
	public synchronized boolean isComplete() {
		return realm != null && userName != null;
	}

	public synchronized boolean isTrusted() {
		return trusted;
	}

	public synchronized void setTrusted(boolean trusted) {
		this.trusted = trusted;
	}

	/**
	 * The trusted flag is not written.
	 */
	@Override
	public synchronized void writeTo(@NotNull ValueWriter writer) throws DataException {
		writer.putString(REALM_KEY, realm);
		writer.putString(USER_KEY, userName);
		context.savePassphrase(writer, PASSWORD_KEY, password);
	}

	@Override
	public synchronized void readFrom(@NotNull ValueReader reader) throws DataException {
		realm = reader.getString(REALM_KEY, realm);
		userName = reader.getString(USER_KEY, userName);
		final CredentialStore stored = context.loadPassphrase(reader, PASSWORD_KEY);
		if (stored != null) {
			password = stored;
		}
	}

	@Override
	public String toString() {
		return userName + "@" + realm;
	}
}
