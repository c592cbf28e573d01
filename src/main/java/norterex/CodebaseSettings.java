package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The stored account of a Codebase-like hosting service (Assembla, Beanstalk, Codebase,
 * Unfuddle): the account's domain where the service has own domains, its user name and its
 * password. One class serves all these services; the label is the key of the service the account
 * belongs to, set when the account is created or read back.
 */
public final class CodebaseSettings extends NamedRemoteOptions {

	private String label;
	private String domain;
	private String userName;
	private CredentialStore password;

	public CodebaseSettings(@NotNull AppContext2 context) {
		super(context);
	}

	@Override
	@NotNull
	public String getTypeName() {
		return label;
	}

	public void setLabel(@Nullable String label) {
		this.label = label;
	}

	@Nullable
	public String getDomain() {
		return domain;
	}

	public void setDomain(@Nullable String domain) {
		this.domain = domain;
	}

	@Nullable
	public String getUserName() {
		return userName;
	}

	public void setUserName(@Nullable String userName) {
		this.userName = userName;
	}

	@Override
	public boolean isEnabled() {
		return userName != null && password != null && password.isEnabled();
	}

	/** Whether a password is held in memory or in the password store. */
	public boolean hasPassword() {
		return password != null && (password.isEnabled() || password.isLocked());
	}

	@Override
	public CredentialStore getConnection() {
		password = nonNull(password);
		return password;
	}

	@Override
	public void writeTo(@NotNull ValueWriter writer) {
		super.writeTo(writer);

		writer.putString("domain", domain);
		writer.putString("userName", userName);
		applyStyle(writer, "password", password);
	}

	@Override
	public void readFrom(@NotNull ValueReader reader) throws DataException {
		super.readFrom(reader);

		domain = reader.getString("domain", domain);
		userName = reader.getString("userName", userName);
		password = resolveStyle(reader, "password");
	}
}
