/*
 * Stash server settings stored in an encrypted dictionary: account, password, root URL, client
 * certificate with its password, and an SSH flag. readFrom and writeTo use the same keys, and the
 * two credential getters replace a null store with the result of nonNull and keep it.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StashSettings extends NamedRemoteOptions {

	private String account;
	private CredentialStore password;
	private RemoteLocation rootUrl;
	private File sslClientCertificate;
	private CredentialStore sslClientCertificatePassword;
	private boolean useSshUrl;


	public StashSettings(@NotNull EncryptedDictionary parent) {

		super(parent);
	}

	@Override
	@NotNull
	public String getTypeName() {
		return "stash";
	}

	@Override
	public boolean isEnabled() {
		// Needs an account, a password store, and that store reporting enabled; a stored but
		// locked password alone doesn't count, unlike in hasPassword.
		return account != null && password != null && password.isEnabled();
	}

	@Override
	public CredentialStore getConnection() {
		// Assigns the result back so later calls and writeTo see the same store.
		password = nonNull(password);
		return password;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(@Nullable String account) {
		this.account = account;
	}

	public boolean hasPassword() {
		// Counts a password as present if it is either set in memory or stored, unlike isEnabled.
		return password != null && (password.isEnabled() || password.isLocked());
	}

	@NotNull
	public RemoteLocation getRootUrl() {
		return rootUrl;
	}

	/**
	 * Returns the same field as getRootUrl but is declared nullable, since setRootUrl and
	 * readRootUrl can leave it null.
	 */
	@Nullable
	public RemoteLocation findRootUrl() {
		return rootUrl;
	}

	public void setRootUrl(@Nullable RemoteLocation rootUrl) {
		this.rootUrl = rootUrl;
	}

	public File getSslClientCertificate() {
		return sslClientCertificate;
	}

	public void setSslClientCertificate(@Nullable File sslClientCertificate) {
		this.sslClientCertificate = sslClientCertificate;
	}

	public CredentialStore getSslClientCertificatePassword() {
		sslClientCertificatePassword = nonNull(sslClientCertificatePassword);
		return sslClientCertificatePassword;
	}

	public boolean isUseSshUrl() {
		return useSshUrl;
	}

	public void setUseSshUrl(boolean useSshUrl) {
		this.useSshUrl = useSshUrl;
	}

	
	/**
	 * Reads the key with the fallback's string form as default and parses it; gives null when
	 * neither the key nor a fallback is present.
	 */
	@Nullable
	private static RemoteLocation readRootUrl(ValueReader original, String key, RemoteLocation fallback)
			throws DataException {

		String url = original
				.getString(key, fallback != null ? fallback.toString() : null);

		return url != null ? RemoteLocation.parse(url) : null;
	}

	@Override
	public void writeTo(@NotNull ValueWriter writer) {

		super.writeTo(writer);

		writer.putString("account", account);
		applyStyle(writer, "password", password);
		writer.putString("rootUrl", rootUrl != null ? rootUrl.toString() : null);
		SettingsCodec.writeFile(writer, "sslClientCertificate", sslClientCertificate);
		applyStyle(writer, "sslClientCertificatePassword", sslClientCertificatePassword);
		writer.putBoolean("useSshUrl", useSshUrl);
	}

	@Override
	public void readFrom(@NotNull ValueReader reader) throws DataException {

		super.readFrom(reader);

		// falls back to the "domain" key
		account = reader.getString("account", reader.getString("domain", account));

		// Unlike the other fields, the credential stores are read without the current value as a
		// default.
		password= resolveStyle(reader, "password");
		rootUrl = readRootUrl(reader, "rootUrl", rootUrl);
		sslClientCertificate = SettingsCodec.readFile(reader, "sslClientCertificate", sslClientCertificate);
		sslClientCertificatePassword= resolveStyle(reader, "sslClientCertificatePassword");
		// Missing keys keep the current values for root URL, certificate and SSH flag.
		useSshUrl = reader.getBoolean("useSshUrl", useSshUrl);
	}

}
